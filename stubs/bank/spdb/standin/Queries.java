// Stand-in for SPDB's front machine and BiSafe signing service: balance and detail queries (4402 4403 FB20 FT20 8924 FB21).
package spdb.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

final class Queries {
    private Queries() {
    }

    static void register(SpdbBank bank) {
        bank.register("4402", Queries::todayBalance);
        bank.register("4403", Queries::historyBalance);
        bank.register("FB20", req -> depositBalances(req, "notice", "noticeAcctNo"));
        bank.register("FT20", req -> depositBalances(req, "fixed", "acctNo"));
        bank.register("8924", req -> details(req, false));
        bank.register("FB21", req -> details(req, true));
    }

    private static Element todayBalance(Request req) {
        Element lists = new Element("lists").setAttribute("name", "acctList");
        Element reqLists = req.body.getChild("lists");
        if (reqLists != null) {
            for (Element l : reqLists.getChildren("list")) {
                for (Element no : l.getChildren("acctNo")) {
                    Ledger.Account a = req.ledger.customerAccount(req.transMasterID(), no.getText());
                    String bal = money(a.balance());
                    String zero = money(BigDecimal.ZERO);
                    lists.addContent(SpdbBank.add(new Element("list"), "acctNo", a.accNo, "masterID", a.masterID,
                            "balance", bal, "reserveBalance", zero, "freezeBalance", zero, "cortrolBalance", zero,
                            "canUseBalance", bal, "overdraftBalance", zero));
                }
            }
        }
        if (lists.getChildren().isEmpty()) {
            throw new Refusal("EPRM002", "no acctNo in lists/list");
        }
        return new Element("body").addContent(lists);
    }

    private static Element historyBalance(Request req) {
        Ledger.Account a = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        LocalDate begin = date(req, "beginDate"), end = date(req, "endDate");
        if (begin.isAfter(end)) {
            throw new Refusal("EPRM003", "beginDate is after endDate");
        }
        LocalDate last = LocalDate.now().minusDays(1);
        Element lists = new Element("lists");
        for (LocalDate d = begin.isBefore(a.openDate) ? a.openDate : begin; !d.isAfter(end) && !d.isAfter(last);
             d = d.plusDays(1)) {
            lists.addContent(SpdbBank.add(new Element("list"), "transDate", d.format(Ledger.DAY),
                    "balance", money(a.balanceAt(d))));
        }
        return SpdbBank.add(new Element("body"), "acctNo", a.accNo, "currency", a.currency).addContent(lists);
    }

    /** FB20 (notice) and FT20 (fixed): the customer's accounts of that type, paged. */
    private static Element depositBalances(Request req, String type, String accNoField) {
        List<Ledger.Account> all = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        List<Ledger.Account> mine = req.ledger.accountsOf(req.transMasterID());
        if (mine.isEmpty()) {
            throw new Refusal("ECUS001", "unknown transMasterID: " + req.transMasterID());
        }
        for (Ledger.Account a : mine) {
            if (type.equals(a.type)) {
                all.add(a);
                total = total.add(a.balance());
            }
        }
        Element lists = new Element("lists");
        for (Ledger.Account a : page(all, req)) {
            lists.addContent(SpdbBank.add(new Element("list"), accNoField, a.accNo, "balance", money(a.balance()),
                    "currency", a.currency));
        }
        Element body = SpdbBank.add(new Element("body"), "totalCount", String.valueOf(all.size()));
        if ("notice".equals(type)) {
            SpdbBank.add(body, "amount", money(total));
        }
        return body.addContent(lists);
    }

    /** 8924 (any account) and FB21 (notice accounts): entries of the date range, paged; EGG0521 when none. */
    private static Element details(Request req, boolean notice) {
        Ledger.Account a = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        if (notice && !"notice".equals(a.type)) {
            throw new Refusal("EACC003", "account " + a.accNo + " is not a notice-deposit account");
        }
        LocalDate begin = date(req, "beginDate"), end = date(req, "endDate");
        if (begin.isAfter(end)) {
            throw new Refusal("EPRM003", "beginDate is after endDate");
        }
        List<Ledger.Entry> all = new ArrayList<>();
        for (Ledger.Entry e : a.entries) {
            if (!e.date.isBefore(begin) && !e.date.isAfter(end)) {
                all.add(e);
            }
        }
        List<Ledger.Entry> page = page(all, req);
        if (page.isEmpty()) {
            throw new Refusal("EGG0521", "no records");
        }
        Element lists = new Element("lists");
        for (Ledger.Entry e : page) {
            String flag = e.amount.signum() < 0 ? "0" : "1";
            String amount = money(e.amount.abs()), day = e.date.format(Ledger.DAY);
            if (notice) {
                lists.addContent(SpdbBank.add(new Element("list"), "crDtFlag", flag, "amount", amount,
                        "transDate", day, "balance", money(e.balanceAfter), "subSeqNo", e.seqNo));
            } else {
                lists.addContent(SpdbBank.add(new Element("list"), "voucherNo", "V" + e.seqNo, "seqNo", e.seqNo,
                        "txAmount", amount, "balance", money(e.balanceAfter), "tranFlag", flag, "transDate", day,
                        "transTime", e.time, "note", e.note, "remark", "", "payeeBankNo", "",
                        "payeeBankName", e.oppBankName, "payeeAcctNo", e.oppAccNo, "payeeName", e.oppName));
            }
        }
        Element body = SpdbBank.add(new Element("body"), notice ? "totalNumber" : "totalCount",
                String.valueOf(all.size()), "acctNo", a.accNo, "currency", a.currency);
        return body.addContent(lists);
    }

    // ---- helpers shared with Statements ----

    static LocalDate date(Request req, String field) {
        try {
            return LocalDate.parse(req.text(field), Ledger.DAY);
        } catch (DateTimeParseException e) {
            throw new Refusal("EPRM001", field + " is not a yyyyMMdd date: '" + req.text(field) + "'");
        }
    }

    static int number(Request req, String field, int dflt) {
        String t = req.text(field);
        if (t.isEmpty()) {
            return dflt;
        }
        if (!t.matches("\\d{1,6}")) {
            throw new Refusal("EPRM001", field + " is not a number: '" + t + "'");
        }
        return Integer.parseInt(t);
    }

    /** The records from beginNumber (1-based) on, at most queryNumber of them. */
    static <T> List<T> page(List<T> all, Request req) {
        int from = Math.max(1, number(req, "beginNumber", 1)) - 1;
        int n = number(req, "queryNumber", 20);
        if (from >= all.size() || n <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

// Stand-in for SPDB's front machine and BiSafe signing service: monthly balance statements (FW47 FP99 ER43).
package spdb.standin;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

final class Statements {
    private Statements() {
    }

    static void register(SpdbBank bank) {
        bank.register("FW47", Statements::periods);
        bank.register("FP99", Statements::statement);
        bank.register("ER43", Statements::feedback);
    }

    /** A statement exists for each month that has ended and in which the account was open, dated its last day. */
    static boolean hasStatement(Ledger.Account a, LocalDate checkDate) {
        return checkDate.getDayOfMonth() == checkDate.lengthOfMonth() && checkDate.isBefore(LocalDate.now())
                && !a.openDate.isAfter(checkDate);
    }

    static String checkNo(Ledger.Account a, LocalDate checkDate) {
        return "DZ" + checkDate.format(DateTimeFormatter.ofPattern("yyyyMM")) + "-" + a.accNo;
    }

    private static Element periods(Request req) {
        Ledger.Account a = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        LocalDate begin = Queries.date(req, "beginDate"), end = Queries.date(req, "endDate");
        List<LocalDate> all = new ArrayList<>();
        for (YearMonth m = YearMonth.from(begin); !m.isAfter(YearMonth.from(end)); m = m.plusMonths(1)) {
            LocalDate last = m.atEndOfMonth();
            if (!m.atDay(1).isBefore(begin) && !last.isAfter(end) && hasStatement(a, last)) {
                all.add(last);
            }
        }
        List<LocalDate> page = Queries.page(all, req);
        if (page.isEmpty()) {
            throw new Refusal("ESTM001", "no statement of account " + a.accNo + " from " + req.text("beginDate")
                    + " to " + req.text("endDate"));
        }
        Element lists = new Element("lists");
        for (LocalDate d : page) {
            lists.addContent(SpdbBank.add(new Element("list"), "acctNo", a.accNo, "checkDate", d.format(Ledger.DAY),
                    "checkNo", checkNo(a, d)));
        }
        return SpdbBank.add(new Element("body"), "totalCount", String.valueOf(all.size())).addContent(lists);
    }

    private static Element statement(Request req) {
        Ledger.Account a = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        LocalDate checkDate = Queries.date(req, "checkDate");
        if (!hasStatement(a, checkDate)) {
            throw new Refusal("ESTM002", "no statement of account " + a.accNo + " dated " + req.text("checkDate"));
        }
        List<Ledger.Account> one = new ArrayList<>();
        one.add(a);
        Element lists = new Element("lists");
        for (Ledger.Account x : Queries.page(one, req)) {
            lists.addContent(SpdbBank.add(new Element("list"), "acctNo", x.accNo,
                    "currency", "01".equals(x.currency) ? "RMB" : x.currency,
                    "bankBalance", Queries.money(x.balanceAt(checkDate)), "checkNo", checkNo(x, checkDate)));
        }
        return SpdbBank.add(new Element("body"), "checkDate", checkDate.format(Ledger.DAY), "totalCount", "1")
                .addContent(lists);
    }

    private static Element feedback(Request req) {
        Ledger.Account a = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        LocalDate checkDate = Queries.date(req, "checkDate");
        String status = "-1";
        if (hasStatement(a, checkDate)) {
            req.ledger.records.put("ER43|" + a.accNo + "|" + checkDate.format(Ledger.DAY), req.text("isSame"));
            status = "0";
        }
        return SpdbBank.add(new Element("body"), "dealStatus", status);
    }
}

// Stand-in for SPDB's front machine and BiSafe signing service: the payment codes 8801 8804 8931 8932 4605 5652 5630 5626 8802 8805 AQ52 AQ54.
package spdb.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom2.Element;

final class Payments {
    static final String UNKNOWN = "ESTD001";   // unknown reference (elecChequeNo, acceptNo, entrustSeqNo)
    static final String BAD = "ESTD002";       // a missing or ill-formed field
    static final String REPEATED = "ESTD003";  // an elecChequeNo that was used before
    static final String TOTALS = "ESTD004";    // totalNumber / totalAmount do not match the items
    static final String SWEEP = "ESTD005";     // 4605 transfer that cannot be made
    static final String CURRENCY = "ESTD006";  // payer account not in the payment's currency / none to pay from

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final String SPDB = "\u4e0a\u6d77\u6d66\u4e1c\u53d1\u5c55\u94f6\u884c";

    private Payments() {
    }

    static void register(SpdbBank bank) {
        bank.register("8801", Payments::pay8801);
        bank.register("8804", Payments::query8804);
        bank.register("8931", Payments::pay8931);
        bank.register("8932", Payments::query8932);
        bank.register("4605", Payments::sweep4605);
        bank.register("5652", Payments::salary5652);
        bank.register("5630", Payments::salary5630);
        bank.register("5626", Payments::salary5626);
        bank.register("8802", Payments::batch8802);
        bank.register("8805", Payments::query8805);
        bank.register("AQ52", Payments::agent52);
        bank.register("AQ54", Payments::agent54);
    }

    /** One payment (a single payment or one item of a batch): what was asked and how it ended. */
    private static final class Item {
        String owner, ref = "", acceptNo = "", acctNo = "", acctName = "", payeeAcctNo = "", payeeName = "";
        String payeeBankName = "", payeeBankNo = "", payeeType = "", sysFlag = "", remitLocation = "", note = "";
        String content = "";            // AQ52: the item's submitted detailedContent
        BigDecimal amount;
        LocalDate date;
        boolean paid;
        String failNote = "", seqNo = "";
    }

    /** A batch (8802 under acceptNo, 5652 under entrustSeqNo, AQ52 under elecChequeNo). */
    private static final class Batch {
        String key, owner, acctNo, unitNo = "", packageNo = "", project = "", costItem = "";
        LocalDate date;
        final List<Item> items = new ArrayList<>();
    }

    // ---- the one transfer every code uses ----

    /**
     * Pays it.amount from payer to it.payeeAcctNo. sameBank: the payee must be an account of this bank.
     * A payee the bank holds must carry its name and currency and is credited; another bank's payee only
     * gets the debit booked. On failure nothing moves and it.failNote says why.
     */
    private static void transfer(Ledger ledger, Ledger.Account payer, Item it, boolean sameBank) {
        Ledger.Account payee = ledger.account(it.payeeAcctNo);
        String why = null;
        if (payee == null && sameBank) {
            why = "no such account: " + it.payeeAcctNo;
        } else if (payee != null && !payee.name.equals(it.payeeName.trim())) {
            why = "payee name '" + it.payeeName.trim() + "' does not match account " + payee.accNo;
        } else if (payee != null && !iso(payee.currency).equals(iso(payer.currency))) {
            why = "payee account " + payee.accNo + " is not in currency " + payer.currency;
        } else if (payee == payer) {
            why = "payer and payee are the same account";
        } else if (payer.balance().compareTo(it.amount) < 0) {
            why = "not enough balance on " + payer.accNo + ": " + payer.balance().toPlainString()
                    + " available, " + it.amount.toPlainString() + " needed";
        }
        it.date = LocalDate.now();
        if (why != null) {
            it.paid = false;
            it.failNote = why;
            return;
        }
        Ledger.Entry debit = ledger.book(payer, it.amount.negate(), payee == null ? it.payeeAcctNo : payee.accNo,
                it.payeeName.trim(), payee == null ? it.payeeBankName : SPDB, it.note);
        if (payee != null) {
            ledger.book(payee, it.amount, payer.accNo, payer.name, SPDB, it.note);
        }
        it.paid = true;
        it.seqNo = debit.seqNo;
    }

    // ---- 8801 / 8804: single payment and its status ----

    private static Element pay8801(Request req) {
        Ledger.Account payer = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        Item it = new Item();
        it.owner = req.transMasterID();
        it.ref = fresh(req.ledger, req.text("elecChequeNo"));
        it.acctNo = payer.accNo;
        it.acctName = req.text("acctName");
        it.payeeAcctNo = req.text("payeeAcctNo");
        it.payeeName = req.text("payeeName");
        it.payeeType = req.text("payeeType");
        it.payeeBankName = req.text("payeeBankName");
        it.payeeBankNo = req.text("payeeBankNo");
        it.sysFlag = flag(req.text("sysFlag"), "sysFlag");
        it.remitLocation = req.text("remitLocation");
        it.amount = money(req.text("amount"), "amount");
        it.note = req.text("note");
        transfer(req.ledger, payer, it, "0".equals(it.sysFlag));
        it.acceptNo = req.ledger.newNumber("AC");
        table(req.ledger, "8801").put(it.ref, it);
        table(req.ledger, "cheques").put(it.ref, "8801");
        Element body = new Element("body");
        add(body, "transStatus", it.paid ? "4" : "9");
        add(body, "acceptNo", it.acceptNo);
        add(body, "note", it.failNote);
        return body;
    }

    private static Element query8804(Request req) {
        Ledger.Account acc = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        LocalDate from = day(req.text("beginDate"), "beginDate");
        LocalDate to = day(req.text("endDate"), "endDate");
        String cheque = req.text("elecChequeNo");
        Map<String, Item> pays = table(req.ledger, "8801");
        Item known = pays.get(cheque);
        if (!cheque.isEmpty() && (known == null || !known.acctNo.equals(acc.accNo))) {
            throw new Refusal(UNKNOWN, "no 8801 payment with elecChequeNo " + cheque + " from account " + acc.accNo);
        }
        List<Item> found = new ArrayList<>();
        for (Item it : pays.values()) {
            if (it.acctNo.equals(acc.accNo) && (cheque.isEmpty() || cheque.equals(it.ref))
                    && (from == null || !it.date.isBefore(from)) && (to == null || !it.date.isAfter(to))) {
                found.add(it);
            }
        }
        Element body = new Element("body");
        add(body, "totalCount", String.valueOf(found.size()));
        Element lists = add(body, "lists", null);
        for (Item it : page(found, req)) {
            Element list = add(lists, "list", null);
            add(list, "elecChequeNo", it.ref);
            add(list, "acceptNo", it.acceptNo);
            add(list, "transDate", DAY.format(it.date));
            add(list, "amount", plain(it.amount));
            add(list, "payeeAcctNo", it.payeeAcctNo);
            add(list, "payeeName", it.payeeName);
            add(list, "transStatus", it.paid ? "4" : "9");
            add(list, "note", it.failNote);
        }
        return body;
    }

    // ---- 8931 / 8932: foreign-currency payment and its status ----

    private static Element pay8931(Request req) {
        Ledger.Account payer = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        String currency = req.text("currency");
        if (!iso(payer.currency).equals(iso(currency))) {
            throw new Refusal(CURRENCY, "account " + payer.accNo + " is in " + payer.currency + ", not in " + currency);
        }
        Item it = new Item();
        it.owner = req.transMasterID();
        String number = req.text("electronNumber");
        it.ref = number.isEmpty() ? "" : fresh(req.ledger, number);
        it.acctNo = payer.accNo;
        it.acctName = req.text("payerName");
        it.payeeAcctNo = req.text("payeeAcctNo");
        it.payeeName = req.text("payeeAcctName");
        it.payeeBankName = req.text("receiveBankName");
        it.payeeBankNo = req.text("receiveBankNo");
        it.sysFlag = flag(req.text("ownItBankFlag"), "ownItBankFlag");
        it.amount = money(req.text("amount"), "amount");
        it.note = req.text("note");
        transfer(req.ledger, payer, it, "0".equals(it.sysFlag));
        it.acceptNo = req.ledger.newNumber("WT");
        table(req.ledger, "8931").put(it.acceptNo, it);
        if (!it.ref.isEmpty()) {
            table(req.ledger, "cheques").put(it.ref, "8931");
        }
        Element body = new Element("body");
        add(body, "entrustSeqNo", it.acceptNo);
        add(body, "backhostStatus", it.paid ? "4" : "9");
        add(body, "note", it.failNote);
        return body;
    }

    private static Element query8932(Request req) {
        String seq = req.text("entrustSeqNo");
        String number = req.text("electronNumber");
        if (seq.isEmpty() && number.isEmpty()) {
            throw new Refusal(BAD, "entrustSeqNo and electronNumber are both empty");
        }
        Map<String, Item> pays = table(req.ledger, "8931");
        Item found = pays.get(seq);
        if (seq.isEmpty()) {
            for (Item it : pays.values()) {
                if (number.equals(it.ref)) {
                    found = it;
                }
            }
        }
        if (found == null || !found.owner.equals(req.transMasterID())) {
            throw new Refusal(UNKNOWN, "no 8931 payment with entrustSeqNo '" + seq + "' / electronNumber '" + number + "'");
        }
        Element body = new Element("body");
        add(body, "entrustSeqNo", found.acceptNo);
        add(body, "electronNumber", found.ref);
        add(body, "backhostStatus", found.paid ? "4" : "9");
        add(body, "note", found.failNote);
        return body;
    }

    // ---- 4605: group sweep between two of the customer's accounts ----

    private static Element sweep4605(Request req) {
        Ledger.Account payer = req.ledger.customerAccount(req.transMasterID(), req.text("payerAcctNo"));
        Ledger.Account payee = req.ledger.customerAccount(req.transMasterID(), req.text("payeeAcctNo"));
        String type = req.text("transferType");
        if (!"0007".equals(type) && !"0008".equals(type)) {
            throw new Refusal(BAD, "transferType must be 0007 (up) or 0008 (down), not '" + type + "'");
        }
        Item it = new Item();
        it.acctNo = payer.accNo;
        it.payeeAcctNo = payee.accNo;
        it.payeeName = req.text("payeeName");
        it.amount = money(req.text("amount"), "amount");
        it.note = req.text("remarkNo");
        transfer(req.ledger, payer, it, true);
        if (!it.paid) {
            throw new Refusal(SWEEP, "transfer not made: " + it.failNote);
        }
        Element body = new Element("body");
        add(body, "seqNo", it.seqNo);
        add(body, "hintMsg", ("0007".equals(type) ? "swept up " : "allocated down ") + plain(it.amount)
                + " from " + payer.accNo + " to " + payee.accNo);
        return body;
    }

    // ---- 5652 / 5630 / 5626: salary file, its result, the unit's batches ----

    private static Element salary5652(Request req) {
        Ledger.Account payer = req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        String cheque = fresh(req.ledger, req.text("elecChequeNo"));
        Batch b = new Batch();
        b.owner = req.transMasterID();
        b.acctNo = payer.accNo;
        b.unitNo = req.text("unitNo");
        if (b.unitNo.isEmpty()) {
            throw new Refusal(BAD, "unitNo is empty");
        }
        for (Element list : lists(req)) {
            Item it = new Item();
            it.acctNo = payer.accNo;
            it.payeeAcctNo = text(list, "payeeAcctNo");
            it.payeeName = text(list, "payeeName");
            it.amount = money(text(list, "amount"), "item amount");
            String note = list.getChildText("note");
            it.note = note == null ? "" : note;
            b.items.add(it);
        }
        totals(req, b.items);
        for (Item it : b.items) {
            transfer(req.ledger, payer, it, true);
        }
        b.key = req.ledger.newNumber("WT");
        b.date = LocalDate.now();
        table(req.ledger, "5652").put(b.key, b);
        table(req.ledger, "cheques").put(cheque, "5652");
        Element body = new Element("body");
        add(body, "entrustSeqNo", b.key);
        return body;
    }

    private static Element salary5630(Request req) {
        Batch b = batch(req, "5652", req.text("entrustSeqNo"), "entrustSeqNo");
        boolean anyPaid = false;
        for (Item it : b.items) {
            anyPaid |= it.paid;
        }
        Element body = new Element("body");
        add(body, "entrustSeqNo", b.key);
        add(body, "acctNo", b.acctNo);
        add(body, "transStatus", anyPaid ? "5" : "6");
        add(body, "totalNumber", String.valueOf(b.items.size()));
        add(body, "totalAmount", plain(sum(b.items)));
        Element lists = add(body, "lists", null);
        for (Item it : b.items) {
            Element list = add(lists, "list", null);
            add(list, "payeeAcctNo", it.payeeAcctNo);
            add(list, "payeeName", it.payeeName);
            add(list, "amount", plain(it.amount));
            add(list, "note", it.note);
            add(list, "message", it.paid ? "" : it.failNote);
        }
        return body;
    }

    private static Element salary5626(Request req) {
        String unit = req.text("unitNo");
        LocalDate date = day(req.text("transDate"), "transDate");
        if (unit.isEmpty()) {
            throw new Refusal(BAD, "unitNo is empty");
        }
        List<Batch> found = new ArrayList<>();
        for (Object o : table(req.ledger, "5652").values()) {
            Batch b = (Batch) o;
            if (b.owner.equals(req.transMasterID()) && b.unitNo.equals(unit) && (date == null || date.equals(b.date))) {
                found.add(b);
            }
        }
        Element body = new Element("body");
        add(body, "totalCount", String.valueOf(found.size()));
        Element lists = add(body, "lists", null);
        for (Batch b : page(found, req)) {
            Element list = add(lists, "list", null);
            add(list, "entrustSeqNo", b.key);
            add(list, "acctNo", b.acctNo);
            add(list, "totalNumber", String.valueOf(b.items.size()));
            add(list, "totalAmount", plain(sum(b.items)));
            add(list, "transDate", DAY.format(b.date));
        }
        return body;
    }

    // ---- 8802 / 8805: batch payment and its items' status ----

    private static Element batch8802(Request req) {
        Batch b = new Batch();
        b.owner = req.transMasterID();
        b.packageNo = req.text("packageNo");
        List<Ledger.Account> payers = new ArrayList<>();
        Set<String> refs = new HashSet<>();
        for (Element list : lists(req)) {
            String[] f = fields(text(list, "detailedContent"), 16, "8802 detailedContent");
            Item it = new Item();
            it.ref = fresh(req.ledger, f[0]);
            if (!refs.add(it.ref)) {
                throw new Refusal(REPEATED, "elecChequeNo " + it.ref + " appears twice in the batch");
            }
            payers.add(req.ledger.customerAccount(b.owner, f[1]));
            it.acctNo = f[1].trim();
            it.acctName = f[2];
            it.payeeAcctNo = f[4].trim();
            it.payeeName = f[5];
            it.payeeType = f[6];
            it.payeeBankName = f[7];
            it.amount = money(f[9], "item amount");
            it.sysFlag = flag(f[10], "sysFlag");
            it.remitLocation = f[11];
            it.note = f[12];
            it.payeeBankNo = f[14];
            b.items.add(it);
        }
        totals(req, b.items);
        b.key = req.ledger.newNumber("AC");
        b.acctNo = b.items.get(0).acctNo;
        b.date = LocalDate.now();
        for (int i = 0; i < b.items.size(); i++) {
            Item it = b.items.get(i);
            it.acceptNo = b.key;
            transfer(req.ledger, payers.get(i), it, "0".equals(it.sysFlag));
            table(req.ledger, "cheques").put(it.ref, "8802");
        }
        table(req.ledger, "8802").put(b.key, b);
        Element body = new Element("body");
        add(body, "acceptNo", b.key);
        return body;
    }

    private static Element query8805(Request req) {
        if (!req.text("acctNo").isEmpty()) {
            req.ledger.customerAccount(req.transMasterID(), req.text("acctNo"));
        }
        Batch b = batch(req, "8802", req.text("acceptNo"), "acceptNo");
        List<Item> page = page(b.items, req);
        Element body = new Element("body");
        add(body, "totalCount", String.valueOf(b.items.size()));
        add(body, "count", String.valueOf(page.size()));
        Element lists = add(body, "lists", null);
        for (Item it : page) {
            String[] f = {it.ref, it.acctNo, it.acctName, b.key, DAY.format(b.date), plain(it.amount), it.sysFlag,
                it.payeeName, it.payeeAcctNo, it.payeeBankName, it.payeeBankNo, it.remitLocation, it.payeeType,
                it.note, it.seqNo, it.failNote, it.paid ? "4" : "9"};
            StringBuilder sb = new StringBuilder();
            for (String s : f) {
                sb.append(s.replace('|', ' ')).append('|');
            }
            add(add(lists, "list", null), "detailedContent", sb.toString());
        }
        return body;
    }

    // ---- AQ52 / AQ54: agent payment batch and its result ----

    private static Element agent52(Request req) {
        String owner = req.transMasterID();
        Ledger.Account payer = null;
        for (Ledger.Account a : req.ledger.accountsOf(owner)) {
            if (payer == null && "normal".equals(a.type) && "CNY".equals(iso(a.currency))) {
                payer = a;
            }
        }
        if (payer == null) {
            throw new Refusal(CURRENCY, "customer " + owner + " has no normal RMB account to pay from");
        }
        Batch b = new Batch();
        b.owner = owner;
        b.acctNo = payer.accNo;
        b.key = fresh(req.ledger, req.text("elecChequeNo"));
        b.project = req.text("projectNumber");
        b.costItem = req.text("costItemCode");
        if (b.project.isEmpty() || b.costItem.isEmpty()) {
            throw new Refusal(BAD, "projectNumber and costItemCode are required");
        }
        Set<String> employees = new HashSet<>();
        for (Element list : lists(req)) {
            String content = text(list, "detailedContent");
            String[] f = fields(content, 22, "AQ52 detailedContent");
            if (f.length != 23) {
                throw new Refusal(BAD, "AQ52 detailedContent must have exactly 22 fields: '" + content + "'");
            }
            Item it = new Item();
            it.content = content;
            it.acctNo = payer.accNo;
            it.sysFlag = flag(f[1], "same-bank flag (field 1)");
            it.payeeAcctNo = f[4].trim();
            it.payeeName = f[5];
            it.amount = money(f[12], "item amount (field 12)");
            it.ref = f[14].trim();
            it.note = f[17];
            if (it.ref.isEmpty() || !employees.add(it.ref)) {
                throw new Refusal(BAD, "employee number (field 14) empty or repeated: '" + it.ref + "'");
            }
            b.items.add(it);
        }
        totals(req, b.items);
        for (Item it : b.items) {
            transfer(req.ledger, payer, it, "0".equals(it.sysFlag));
        }
        b.date = LocalDate.now();
        table(req.ledger, "AQ52").put(b.key, b);
        table(req.ledger, "cheques").put(b.key, "AQ52");
        return new Element("body");
    }

    private static Element agent54(Request req) {
        String number = req.text("electronNumber");
        String project = req.text("projectNumber");
        String costItem = req.text("costItemCode");
        List<Batch> found = new ArrayList<>();
        if (!number.isEmpty()) {
            Batch b = batch(req, "AQ52", number, "electronNumber");
            if ((!project.isEmpty() && !project.equals(b.project)) || (!costItem.isEmpty() && !costItem.equals(b.costItem))) {
                throw new Refusal(UNKNOWN, "batch " + number + " is of project " + b.project + " / cost item " + b.costItem);
            }
            found.add(b);
        } else {
            LocalDate date = day(req.text("transDate"), "transDate");
            for (Object o : table(req.ledger, "AQ52").values()) {
                Batch b = (Batch) o;
                if (b.owner.equals(req.transMasterID()) && b.project.equals(project) && b.costItem.equals(costItem)
                        && (date == null || date.equals(b.date))) {
                    found.add(b);
                }
            }
        }
        Element body = new Element("body");
        Element lists = add(body, "lists", null);
        lists.setAttribute("name", "LoopResult");
        for (Batch b : found) {
            for (Item it : b.items) {
                String result = it.content + (it.paid ? "0" : "1") + "|" + (it.paid ? "" : it.failNote.replace('|', ' ')) + "|";
                add(add(lists, "list", null), "detailedContent", result);
            }
        }
        return body;
    }

    // ---- small helpers ----

    /** The stand-in's tables in ledger.records (the front calls every handler under the ledger's lock). */
    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> table(Ledger ledger, String name) {
        Object t = ledger.records.get("payments." + name);
        if (t == null) {
            t = new LinkedHashMap<String, T>();
            ledger.records.put("payments." + name, t);
        }
        return (Map<String, T>) t;
    }

    /** The batch kept under key in table name, refused when unknown or another customer's. */
    private static Batch batch(Request req, String name, String key, String what) {
        Batch b = Payments.<Batch>table(req.ledger, name).get(key);
        if (key.isEmpty() || b == null || !b.owner.equals(req.transMasterID())) {
            throw new Refusal(UNKNOWN, "no " + name + " batch with " + what + " '" + key + "'");
        }
        return b;
    }

    /** Returns cheque after checking that it is given and was never used before. */
    private static String fresh(Ledger ledger, String cheque) {
        String c = cheque.trim();
        if (c.isEmpty()) {
            throw new Refusal(BAD, "elecChequeNo is empty");
        }
        Object before = table(ledger, "cheques").get(c);
        if (before != null) {
            throw new Refusal(REPEATED, "elecChequeNo " + c + " was already used (" + before + ")");
        }
        return c;
    }

    private static void totals(Request req, List<Item> items) {
        if (items.isEmpty()) {
            throw new Refusal(BAD, "the request has no items");
        }
        String number = req.text("totalNumber");
        if (!number.matches("\\d+") || Integer.parseInt(number) != items.size()) {
            throw new Refusal(TOTALS, "totalNumber '" + number + "' but " + items.size() + " items");
        }
        BigDecimal total = money(req.text("totalAmount"), "totalAmount");
        if (total.compareTo(sum(items)) != 0) {
            throw new Refusal(TOTALS, "totalAmount " + total.toPlainString() + " but the items add up to " + plain(sum(items)));
        }
    }

    private static BigDecimal sum(List<Item> items) {
        BigDecimal s = BigDecimal.ZERO;
        for (Item it : items) {
            s = s.add(it.amount);
        }
        return s;
    }

    private static List<Element> lists(Request req) {
        Element lists = req.body.getChild("lists");
        return lists == null ? new ArrayList<Element>() : lists.getChildren("list");
    }

    /** Splits a '|'-terminated content keeping empty fields; at least n fields. */
    private static String[] fields(String content, int n, String what) {
        String[] f = content.split("\\|", -1);
        if (f.length < n + 1 || !content.endsWith("|")) {
            throw new Refusal(BAD, what + " needs " + n + " fields each ending in '|': '" + content + "'");
        }
        return f;
    }

    private static <T> List<T> page(List<T> all, Request req) {
        int begin = number(req.text("beginNumber"), 1, "beginNumber");
        int count = number(req.text("queryNumber"), all.size(), "queryNumber");
        int from = Math.min(Math.max(begin, 1) - 1, all.size());
        return all.subList(from, Math.min(all.size(), from + count));
    }

    private static int number(String s, int dflt, String what) {
        if (s.isEmpty()) {
            return dflt;
        }
        if (!s.matches("\\d{1,9}")) {
            throw new Refusal(BAD, what + " is not a number: '" + s + "'");
        }
        return Integer.parseInt(s);
    }

    private static BigDecimal money(String s, String what) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            if (a.signum() > 0 && a.stripTrailingZeros().scale() <= 2) {
                return a;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(BAD, what + " is not a positive amount with at most 2 decimals: '" + s + "'");
    }

    private static String flag(String s, String what) {
        if (!"0".equals(s.trim()) && !"1".equals(s.trim())) {
            throw new Refusal(BAD, what + " must be 0 or 1, not '" + s + "'");
        }
        return s.trim();
    }

    /** yyyyMMdd, or null when empty. */
    private static LocalDate day(String s, String what) {
        if (s.isEmpty()) {
            return null;
        }
        try {
            return LocalDate.parse(s, DAY);
        } catch (DateTimeParseException e) {
            throw new Refusal(BAD, what + " is not a date yyyyMMdd: '" + s + "'");
        }
    }

    private static String iso(String currency) {
        String c = currency.trim().toUpperCase();
        return "01".equals(c) || "RMB".equals(c) || "156".equals(c) ? "CNY" : c;
    }

    private static String plain(BigDecimal a) {
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String text(Element e, String child) {
        String t = e.getChildTextTrim(child);
        return t == null ? "" : t;
    }

    private static Element add(Element parent, String name, String text) {
        Element e = new Element(name);
        if (text != null) {
            e.setText(text);
        }
        parent.addContent(e);
        return e;
    }
}

// Stand-in for SPDB's front machine and BiSafe signing service: the bank's accounts and booked entries.
package spdb.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Ledger {
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private long counter;
    public final Map<String, Object> records = new HashMap<>();

    public static Ledger load(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Ledger ledger = new Ledger();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            try {
                if ("account".equals(f[0]) && f.length == 8) {
                    Account a = new Account(f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim(),
                            LocalDate.parse(f[6].trim(), DAY), new BigDecimal(f[7].trim()));
                    if (ledger.accounts.put(a.accNo, a) != null) {
                        throw new IllegalArgumentException("account listed twice");
                    }
                } else if ("entry".equals(f[0]) && f.length == 9) {
                    Account a = ledger.accounts.get(f[1].trim());
                    LocalDate date = LocalDate.parse(f[2].trim(), DAY);
                    if (a == null || date.isBefore(a.openDate)) {
                        throw new IllegalArgumentException("unknown account or entry before its opening");
                    }
                    if (!a.list.isEmpty() && date.isBefore(a.list.get(a.list.size() - 1).date)) {
                        throw new IllegalArgumentException("entries out of date order");
                    }
                    ledger.add(a, date, f[3].trim(), new BigDecimal(f[4].trim()), f[5].trim(), f[6].trim(),
                            f[7].trim(), f[8].trim());
                } else {
                    throw new IllegalArgumentException("not an account or entry line");
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(file + " line " + (i + 1) + ": " + e.getMessage(), e);
            }
        }
        return ledger;
    }

    public synchronized Account account(String accNo) {
        return accNo == null ? null : accounts.get(accNo.trim());
    }

    public synchronized Account customerAccount(String masterID, String accNo) {
        Account a = account(accNo);
        if (a == null) {
            throw new Refusal("EACC001", "no such account: " + (accNo == null ? "" : accNo.trim()));
        }
        if (masterID == null || !a.masterID.equals(masterID.trim())) {
            throw new Refusal("EACC002", "account " + a.accNo + " is not customer " + masterID + "'s");
        }
        return a;
    }

    public synchronized List<Account> accountsOf(String masterID) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (masterID != null && a.masterID.equals(masterID.trim())) {
                out.add(a);
            }
        }
        return out;
    }

    public synchronized Entry book(Account acc, BigDecimal amount, String oppAccNo, String oppName,
                                   String oppBankName, String note) {
        return add(acc, LocalDate.now(), LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss")), amount,
                oppAccNo, oppName, oppBankName, note);
    }

    public synchronized String newNumber(String prefix) {
        return prefix + LocalDate.now().format(DAY) + String.format("%06d", ++counter);
    }

    private Entry add(Account a, LocalDate date, String time, BigDecimal amount, String oppAccNo, String oppName,
                      String oppBankName, String note) {
        Entry e = new Entry(a.accNo, date.format(DAY) + String.format("%06d", ++counter), date, time, amount,
                a.balance().add(amount), nz(oppAccNo), nz(oppName), nz(oppBankName), nz(note));
        a.list.add(e);
        return e;
    }

    private static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    public static final class Account {
        public final String accNo, name, currency, type, masterID;
        public final LocalDate openDate;
        public final BigDecimal openingBalance;
        private final List<Entry> list = new ArrayList<>();
        public final List<Entry> entries = Collections.unmodifiableList(list);

        Account(String accNo, String name, String currency, String type, String masterID, LocalDate openDate,
                BigDecimal openingBalance) {
            this.accNo = accNo;
            this.name = name;
            this.currency = currency;
            this.type = type;
            this.masterID = masterID;
            this.openDate = openDate;
            this.openingBalance = openingBalance;
        }

        public BigDecimal balance() {
            return list.isEmpty() ? openingBalance : list.get(list.size() - 1).balanceAfter;
        }

        /** The balance at the end of that day; zero before the account was opened. */
        public BigDecimal balanceAt(LocalDate endOfDay) {
            if (endOfDay.isBefore(openDate)) {
                return BigDecimal.ZERO;
            }
            BigDecimal b = openingBalance;
            for (Entry e : list) {
                if (e.date.isAfter(endOfDay)) {
                    break;
                }
                b = e.balanceAfter;
            }
            return b;
        }
    }

    public static final class Entry {
        public final String accNo, seqNo, time, oppAccNo, oppName, oppBankName, note;
        public final LocalDate date;
        public final BigDecimal amount, balanceAfter;

        Entry(String accNo, String seqNo, LocalDate date, String time, BigDecimal amount, BigDecimal balanceAfter,
              String oppAccNo, String oppName, String oppBankName, String note) {
            this.accNo = accNo;
            this.seqNo = seqNo;
            this.date = date;
            this.time = time;
            this.amount = amount;
            this.balanceAfter = balanceAfter;
            this.oppAccNo = oppAccNo;
            this.oppName = oppName;
            this.oppBankName = oppBankName;
            this.note = note;
        }
    }
}

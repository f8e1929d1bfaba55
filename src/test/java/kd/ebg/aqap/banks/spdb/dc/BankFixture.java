/*
 * Builds the environment every test here uses. Account and entry lines dated relative to today are
 * written to a temporary file and loaded into a Ledger. A SpdbBank is started on system-chosen
 * ports, and a SpdbDcExample host is created whose settings point at them. Constructor settings
 * are applied after the defaults, so a test can override or remove any default key. The static
 * constants name the accounts and figures the tests assert on. close stops the bank, so each
 * fixture is closed by try-with-resources or by a class's stop method.
 */
package kd.ebg.aqap.banks.spdb.dc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import example.SpdbDcExample;
import kd.ebg.aqap.common.model.PaymentInfo;
import spdb.standin.Ledger;
import spdb.standin.SpdbBank;

/**
 * The stand-in bank on free ports with accounts dated around today, and the host set up as the example does.
 */
final class BankFixture implements AutoCloseable {

    static final String CUSTOMER = "3000000001";
    static final String BASIC = "95200000000100001";
    static final String SECOND = "95200000000100002";
    static final String NOTICE = "95200000000300003";
    static final String FIXED = "95200000000400099";
    static final String USD = "95200000000500005";
    static final String SUPPLIER = "95200000000100006";
    static final String PERSON = "6225200000000007";
    static final String KD_ID = "1234567890123456";
    /**
     * There is one debit at day(25) and one credit for each of days 24 down to 1, so this is both
     * the entry count and the age in days of the oldest entry.
     */
    static final int BASIC_ENTRIES = 25;

    /**
     * Tests read balances from this ledger, and ReconciliationTest also reads its records map.
     */
    final Ledger ledger;
    final SpdbBank bank;
    final SpdbDcExample host;

    /**
     * @param settings host settings "KEY=value" added to (or, with an empty value, taken from) the defaults
     */
    BankFixture(String... settings) {
        try {
            // The temporary file lives only until Ledger.load has read it. Any IOException here
            // aborts construction as an UncheckedIOException.
            Path data = Files.createTempFile("spdb-accounts", ".txt");
            Files.write(data, dataLines(), StandardCharsets.UTF_8);
            ledger = Ledger.load(data);
            Files.delete(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // This raises the process-wide root logger to WARNING, which silences info-level output
        // from every logger that inherits from it.
        Logger.getLogger("").setLevel(Level.WARNING);
        // start(0, 0) leaves the port choice to the system. The host settings below take the ports
        // actually bound from port() and signPort().
        bank = new SpdbBank(ledger).start(0, 0);
        Map<String, String> values = new HashMap<>();
        // A key written as name@account holds a value for that one account. These give NOTICE and
        // FIXED their deposit types, USD its currency and contact number, and BASIC the unit
        // number and salary fields.
        put(values, "ip=127.0.0.1", "port=" + bank.port(), "signPort=" + bank.signPort(), "masterIds=" + CUSTOMER,
                "api=true", "tenantId=test", "P00301=资金归集", "P00302=资金下拨",
                "accType@" + NOTICE + "=notice", "accType@" + FIXED + "=fixed", "currency@" + USD + "=USD",
                "SPDB_DC_CONTACTNO@" + USD + "=021-61618888", "spdb_dc_unitNo@" + BASIC + "=UNIT01",
                "SPDB_DC_TRANSMASTERID@" + BASIC + "=" + CUSTOMER, "SPDB_DC_PROJECTNUMBER@" + BASIC + "=PRJ01",
                "SPDB_DC_PROJECTNAME@" + BASIC + "=报销", "SPDB_DC_FEENO@" + BASIC + "=FEE01");
        // Caller settings go second so they win over the defaults. A "key=" with nothing after it
        // removes the key, as the unit-number and contact-number tests do.
        put(values, settings);
        host = new SpdbDcExample(values);
    }

    private static void put(Map<String, String> values, String... settings) {
        for (String setting : settings) {
            // Limit 2 keeps any later "=" inside the value, and "key=" splits into the key and an
            // empty value. Each setting must contain "=" for pair[1] to exist.
            String[] pair = setting.split("=", 2);
            if (pair[1].isEmpty()) {
                values.remove(pair[0]);
            } else {
                values.put(pair[0], pair[1]);
            }
        }
    }

    /**
     * BASIC carries an entry a day over the last 25 days, the oldest a debit with a KD flag; 99 notice deposits before
     * NOTICE; 100 fixed deposits, FIXED last.
     */
    private static List<String> dataLines() {
        // Account lines read account|number|name|currency|type|customer|opened|opening. Entry
        // lines read entry|account|date|time|amount|counter account|counter name|counter
        // bank|note.
        List<String> lines = new ArrayList<>();
        lines.add(account(BASIC, "金蝶测试企业", "01", "normal", CUSTOMER, "100000.00"));
        lines.add(account(SECOND, "金蝶测试企业", "01", "normal", CUSTOMER, "5000.00"));
        // Openings are (i + 1) thousand: 1000.00 for i = 0, up to 99000.00 for i = 98.
        for (int i = 0; i < 99; i++) {
            lines.add(account(String.format("952000000006%05d", i), "金蝶测试企业", "01", "notice", CUSTOMER, (i + 1) + "000.00"));
        }
        lines.add(account(NOTICE, "金蝶测试企业", "01", "notice", CUSTOMER, "300000.00"));
        lines.add(account(USD, "金蝶测试企业", "USD", "normal", CUSTOMER, "2000.00"));
        // Suffixes run from 00000 to 00099. The last, i = 99, is FIXED itself.
        for (int i = 0; i < 100; i++) {
            lines.add(account(String.format("952000000004%05d", i), "金蝶测试企业", "01", "fixed", CUSTOMER, (i + 1) + "000.00"));
        }
        lines.add(account(SUPPLIER, "深圳市供应商有限公司", "01", "normal", "3000000002", "1000.00"));
        lines.add(account(PERSON, "王小明", "01", "normal", "3000000003", "0.00"));
        // A negative amount makes this a 500.00 debit to SUPPLIER. Its note ends in _KD_ and
        // KD_ID, which BalanceAndDetailTest expects as the KD flag.
        lines.add("entry|" + BASIC + "|" + day(BASIC_ENTRIES) + "|090000|-500.00|" + SUPPLIER
                + "|深圳市供应商有限公司|上海浦东发展银行|材料款_KD_" + KD_ID);
        // The loop counts i from 24 down to 1, so together with the debit there are BASIC_ENTRIES
        // = 25 entries, none dated today.
        for (int i = BASIC_ENTRIES - 1; i > 0; i--) {
            lines.add("entry|" + BASIC + "|" + day(i) + "|93015|1000.00|6217001230004567890|上海顺达物流有限公司|中国建设银行|货款");
        }
        // This is NOTICE's only entry, with all counterparty fields empty.
        lines.add("entry|" + NOTICE + "|" + day(10) + "|000000|1500.00||||结息");
        return lines;
    }

    private static String account(String accNo, String name, String currency, String type, String customer, String opening) {
        // Every account opens 400 days back, earlier than any window the tests query.
        return String.join("|", "account", accNo, name, currency, type, customer, day(400), opening);
    }

    /**
     * Data and tests call this separately, and both read the current clock.
     */
    static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    BigDecimal balance(String accNo) {
        return ledger.account(accNo).balance();
    }

    /**
     * This builds a same-bank payment in currency 01 whose use text is also its explanation.
     * foreign() in SinglePaymentTest changes currency, sameBank and the payee bank afterwards.
     */
    static PaymentInfo payment(String accNo, String incomeAccNo, String incomeAccName, String amount, String subBizType,
                               String useCN) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(accNo);
        info.setAccName("金蝶测试企业");
        info.setIncomeAccNo(incomeAccNo);
        info.setIncomeAccName(incomeAccName);
        info.setIncomeBankName("上海浦东发展银行");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("01");
        info.setSubBizType(subBizType);
        info.setUseCN(useCN);
        info.setExplanation(useCN);
        info.setSameBank(true);
        return info;
    }

    /**
     * Stops the bank started in the constructor.
     */
    @Override
    public void close() {
        bank.stop();
    }
}

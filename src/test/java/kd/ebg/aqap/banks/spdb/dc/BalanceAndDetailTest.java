/*
 * Tests balance, history balance and detail queries made through the SpdbDcExample host against a
 * SpdbBank that BankFixture starts once for the whole class, with is_use_new_api set to true.
 * Expected figures come from the fixture's Ledger, whose data is dated relative to today, so no
 * assertion depends on a calendar date. None of these tests makes a payment, so every test sees
 * the balances as loaded. The signature test puts a local HttpServer between host and bank and
 * points the port bank parameter at it. It restores the parameter in finally because the setting
 * is shared by the whole class.
 */
package kd.ebg.aqap.banks.spdb.dc;

import static kd.ebg.aqap.banks.spdb.dc.BankFixture.BASIC;
import static kd.ebg.aqap.banks.spdb.dc.BankFixture.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BalanceAndDetailTest {

    /**
     * Built in start and closed in stop, so all tests in the class share one bank and one ledger.
     */
    static BankFixture fixture;

    @BeforeAll
    static void start() {
        fixture = new BankFixture("is_use_new_api=true");
    }

    @AfterAll
    static void stop() {
        fixture.close();
    }

    /**
     * Turns BankFixture.day's yyyyMMdd text back into a LocalDate from the same clock as the data
     * lines, so date(0) is today and date(5) is five days earlier.
     */
    private static LocalDate date(int daysAgo) {
        return LocalDate.parse(day(daysAgo), DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    void bankDescriptionNamesTheBankItsDefaultsAndEveryService() {
        List<String> info = fixture.host.info();
        assertTrue(info.get(0).startsWith("bank SPDB_DC 浦发银行"), info.get(0));
        assertTrue(info.contains("login signPort (签名服务端口号) default=4437 value=" + fixture.bank.signPort()), info.toString());
        assertTrue(info.stream().anyMatch(line -> line.startsWith("property accType default=[normal]")));
        // Only lines beginning with "service " are counted, so the bank heading, login and
        // property lines do not add to the 20.
        assertEquals(20, info.stream().filter(line -> line.startsWith("service ")).count());
        assertTrue(info.contains("service kd.ebg.aqap.banks.spdb.dc.services.payment.another.QueryPayImpl AQ54"));
    }

    @Test
    void todayBalanceOfSeveralAccountsInOneRequest() {
        // Both accounts go in one call, and the assertions rely on results coming back in the
        // order asked. SECOND keeps its opening 5000.00 because no entry touches it.
        List<BalanceInfo> balances = fixture.host.balance(Arrays.asList(BASIC, BankFixture.SECOND));
        assertEquals(2, balances.size());
        assertEquals(fixture.balance(BASIC), balances.get(0).getCurrentBalance());
        assertEquals(fixture.balance(BASIC), balances.get(0).getAvailableBalance());
        assertEquals(new BigDecimal("5000.00"), balances.get(1).getCurrentBalance());
    }

    /**
     * NOTICE follows 99 generated notice accounts in the data, so 100 notice rows exist. Its
     * 301500.00 is the 300000.00 opening plus the 1500.00 entry dated ten days ago.
     */
    @Test
    void noticeDepositBalanceIsTheAccountsOwnOnTheSecondFB20Page() {
        BalanceInfo balance = fixture.host.balance(Collections.singletonList(BankFixture.NOTICE)).get(0);
        assertEquals(BankFixture.NOTICE, balance.getBankAcnt().getAccNo());
        assertEquals(new BigDecimal("301500.00"), balance.getCurrentBalance());
    }

    /**
     * FIXED is the last of the 100 generated fixed accounts (index 99), so its opening is (99 + 1)
     * + "000.00" = 100000.00, with no entries after it.
     */
    @Test
    void fixedDepositBalanceIsFoundOnTheSecondFT20Page() {
        BalanceInfo balance = fixture.host.balance(Collections.singletonList(BankFixture.FIXED)).get(0);
        assertEquals(new BigDecimal("100000.00"), balance.getCurrentBalance());
    }

    /**
     * date(5) to date(1) inclusive is five days, returned oldest first. Each row must equal
     * Ledger.balanceAt for that day.
     */
    @Test
    void historyBalanceGivesTheClosingBalanceOfEachDay() {
        List<BalanceInfo> balances = fixture.host.hisBalance(BASIC, date(5), date(1));
        assertEquals(5, balances.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(date(5 - i), balances.get(i).getBalanceDateTime().toLocalDate());
            assertEquals(fixture.ledger.account(BASIC).balanceAt(date(5 - i)), balances.get(i).getCurrentBalance());
        }
    }

    @Test
    void historyBalanceIsRefusedBeforeTheLimitDateAndForDepositAccounts() {
        // Asking 29 days back is refused, and the message must name date(28), the earliest day the
        // host accepts.
        EBServiceException early = assertThrows(EBServiceException.class, () -> fixture.host.hisBalance(BASIC, date(29), date(1)));
        assertTrue(early.getMessage().contains(date(28).toString()), early.getMessage());
        // NOTICE and FIXED get their types from the accType@ defaults in BankFixture, and each
        // type is refused with its own message.
        assertEquals("通知余额不支持查询历史余额。", assertThrows(EBServiceException.class,
                () -> fixture.host.hisBalance(BankFixture.NOTICE, date(3), date(1))).getMessage());
        assertEquals("定期户余额不支持查询历史余额。", assertThrows(EBServiceException.class,
                () -> fixture.host.hisBalance(BankFixture.FIXED, date(3), date(1))).getMessage());
    }

    @Test
    void detailsArePagedTwentyAPageUntilEGG0521AndReadTheKdFlag() {
        // The 30-day window covers all 25 BASIC entries, the oldest being the 500.00 debit at
        // day(25), which comes first.
        List<DetailInfo> details = fixture.host.detail(BASIC, date(30), date(0));
        assertEquals(BankFixture.BASIC_ENTRIES, details.size());
        DetailInfo first = details.get(0);
        assertEquals(new BigDecimal("500.00"), first.getDebitAmount());
        // The note is 材料款_KD_ followed by KD_ID. The parsed flag is KD_ID without its first three
        // characters, and the explanation keeps only the text before _KD_.
        assertEquals(BankFixture.KD_ID.substring(3), first.getKdFlag());
        assertEquals("材料款", first.getExplanation());
        JSONObject json = JSONObject.parseObject(first.getJsonMap());
        // In this first detail, cdFlag in the JSON map must be "0@" followed by the same map's
        // seqNo.
        assertEquals("0@" + json.getString("seqNo"), json.getString("cdFlag"));
        // The last row carries the balance after every entry: 100000.00 - 500.00 + 24 × 1000.00 =
        // 123500.00, the ledger's current balance.
        assertEquals(fixture.balance(BASIC), details.get(details.size() - 1).getBalance());
        // A window of today alone is empty, because the newest BASIC entry is dated day(1).
        assertTrue(fixture.host.detail(BASIC, date(0), date(0)).isEmpty());
    }

    @Test
    void noticeDepositDetailsThroughFB21() {
        // Only the 1500.00 credit at day(10) lies in the date(20) to date(1) window, and NOTICE
        // has no other entry.
        List<DetailInfo> details = fixture.host.detail(BankFixture.NOTICE, date(20), date(1));
        assertEquals(1, details.size());
        assertEquals(new BigDecimal("1500.00"), details.get(0).getCreditAmount());
        assertEquals(date(10), details.get(0).getTransDate());
    }

    @Test
    void anAnswerWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // Each request body is forwarded unchanged to the fixture bank's port, and its whole
            // answer is read back.
            HttpURLConnection front = (HttpURLConnection) new URL("http://127.0.0.1:" + fixture.bank.port() + "/").openConnection();
            front.setDoOutput(true);
            try (InputStream in = exchange.getRequestBody(); OutputStream out = front.getOutputStream()) {
                IOUtils.sendFully(out, IOUtils.readFully(in));
            }
            String answer = IOUtils.readFully(front.getInputStream());
            // The position is 20 characters into the signature element's text, and that one
            // character is swapped between A and B. If the tag were absent, indexOf's -1 would put
            // the change at index 30 instead.
            int at = answer.indexOf("<signature>") + "<signature>".length() + 20;
            byte[] tampered = (answer.substring(0, at) + (answer.charAt(at) == 'A' ? 'B' : 'A') + answer.substring(at + 1))
                    .getBytes(Charset.forName("GBK"));
            exchange.sendResponseHeaders(200, tampered.length);
            exchange.getResponseBody().write(tampered);
            exchange.close();
        });
        proxy.start();
        // The host's next balance call goes through the proxy while this port parameter points at
        // it. The finally block sets the fixture's port back for the later tests in the class.
        RequestContextUtils.setBankParameter("port", String.valueOf(proxy.getAddress().getPort()));
        try {
            EBServiceException e = assertThrows(EBServiceException.class,
                    () -> fixture.host.balance(Collections.singletonList(BASIC)));
            assertTrue(e.getMessage().contains("签名失败"), e.getMessage());
        } finally {
            RequestContextUtils.setBankParameter("port", String.valueOf(fixture.bank.port()));
            proxy.stop(0);
        }
    }
}

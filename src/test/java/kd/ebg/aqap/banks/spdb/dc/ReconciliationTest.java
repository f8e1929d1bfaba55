/*
 * Tests monthly statement reads and their feedback through fixture.host, with one BankFixture
 * shared by the whole class. Statements are asked for last month, derived from the current clock.
 * The expected closing balance comes from Ledger.balanceAt on that month's last day. One test
 * starts a second SpdbBank on the same Ledger with its own FP99 handler, points the port and
 * signPort bank parameters at it, and restores both in finally. Feedback tests inspect
 * ledger.records inside synchronized blocks to see what reached the bank.
 */
package kd.ebg.aqap.banks.spdb.dc;

import static kd.ebg.aqap.banks.spdb.dc.BankFixture.BASIC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import org.jdom2.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import spdb.standin.SpdbBank;

class ReconciliationTest {

    static BankFixture fixture;
    static final YearMonth LAST_MONTH = YearMonth.now().minusMonths(1);
    /**
     * Computed once when the class loads, in the yyyyMM form the statement and feedback calls use.
     */
    static final String MONTH = LAST_MONTH.format(DateTimeFormatter.ofPattern("yyyyMM"));

    @BeforeAll
    static void start() {
        fixture = new BankFixture();
    }

    @AfterAll
    static void stop() {
        fixture.close();
    }

    /**
     * Every statement test first requires exactly one statement row for BASIC in MONTH.
     */
    private static BalanceReconciliationDetail lastMonthStatement() {
        List<BalanceReconciliationDetail> details = fixture.host.statement(BASIC, MONTH);
        assertEquals(1, details.size());
        return details.get(0);
    }

    @Test
    void endedMonthStatementCarriesTheClosingBalanceAndIsConfirmed() {
        BalanceReconciliationDetail detail = lastMonthStatement();
        LocalDate lastDay = LAST_MONTH.atEndOfMonth();
        assertEquals("DZ" + MONTH + "-" + BASIC, detail.getStatementNo());
        assertEquals(MONTH, detail.getMonth());
        assertEquals("01", detail.getCurrency());
        assertEquals(lastDay.format(DateTimeFormatter.BASIC_ISO_DATE), detail.getBiz("checkDate"));
        BigDecimal closing = fixture.ledger.account(BASIC).balanceAt(lastDay);
        // compareTo ignores scale where equals does not, so a balance parsed as 123500.0 still
        // matches a ledger value of 123500.00.
        assertEquals(0, closing.compareTo(new BigDecimal(detail.getBalance())), detail.getBalance() + " vs " + closing);

        // Y feedback must succeed and leave the value 1 under the key ER43|account|checkDate.
        assertEquals(BalanceReconciliationState.SUCCESS, fixture.host.feedback(detail, "Y").getReconciliationState());
        synchronized (fixture.ledger) {
            assertEquals("1", fixture.ledger.records.get("ER43|" + BASIC + "|" + detail.getBiz("checkDate")));
        }
    }

    @Test
    void statementKeepsTheRmbBalanceWhenAnotherCurrencyRowComesLast() {
        // This second bank shares the fixture's Ledger but binds its own free ports.
        SpdbBank bank = new SpdbBank(fixture.ledger).start(0, 0);
        // The handler echoes checkDate and lists RMB 1234.50 before USD 99.00. A reader that kept
        // the last row would report 99.00 in USD instead.
        bank.register("FP99", req -> new Element("body").addContent(new Element("checkDate").setText(req.text("checkDate")))
                .addContent(new Element("lists").addContent(row("RMB", "1234.50")).addContent(row("USD", "99.00"))));
        RequestContextUtils.setBankParameter("port", String.valueOf(bank.port()));
        RequestContextUtils.setBankParameter("signPort", String.valueOf(bank.signPort()));
        try {
            BalanceReconciliationDetail detail = lastMonthStatement();
            assertEquals("01", detail.getCurrency());
            assertEquals("1234.50", detail.getBalance());
        } finally {
            RequestContextUtils.setBankParameter("port", String.valueOf(fixture.bank.port()));
            RequestContextUtils.setBankParameter("signPort", String.valueOf(fixture.bank.signPort()));
            bank.stop();
        }
    }

    private static Element row(String currency, String bankBalance) {
        return new Element("list").addContent(new Element("currency").setText(currency))
                .addContent(new Element("bankBalance").setText(bankBalance));
    }

    @Test
    void currentMonthHasNoStatementAndTheBankRefuses() {
        // The current month has not ended, so the bank's ESTM001 answer and its text must appear
        // in the host's exception.
        String month = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
        EBServiceException e = assertThrows(EBServiceException.class, () -> fixture.host.statement(BASIC, month));
        assertTrue(e.getMessage().contains("ESTM001") && e.getMessage().contains("no statement of account " + BASIC),
                e.getMessage());
    }

    @Test
    void differingBalancesAndMissingCheckDateAreRefusedBeforeTheBank() {
        BalanceReconciliationDetail statement = lastMonthStatement();
        // Counting before both feedbacks lets the last assertion show that neither refused call
        // wrote a record.
        int recorded = records();
        // N, meaning the balances differ, is refused with the host's own message.
        EBServiceException differ = assertThrows(EBServiceException.class, () -> fixture.host.feedback(statement, "N"));
        assertTrue(differ.getMessage().contains("暂时不支持不相符对账"), differ.getMessage());

        // This detail has the account and statement number but no checkDate biz value, so it is
        // refused for its empty statement period.
        BalanceReconciliationDetail noDate = new BalanceReconciliationDetail();
        noDate.setAccNo(BASIC);
        noDate.setStatementNo(statement.getStatementNo());
        EBServiceException undated = assertThrows(EBServiceException.class, () -> fixture.host.feedback(noDate, "Y"));
        assertTrue(undated.getMessage().contains("账单账期为空"), undated.getMessage());
        assertEquals(recorded, records());
    }

    private static int records() {
        synchronized (fixture.ledger) {
            return fixture.ledger.records.size();
        }
    }
}

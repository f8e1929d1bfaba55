/*
 * Tests how the host picks a service for each kind of single payment, and what paying through it
 * does to Ledger balances. The field fixture is closed by stop after every test. Tests needing
 * other settings open a second fixture with try-with-resources. route runs only the host's
 * IPretreat step and reads back the implClassName it chose. pay sends one payment through host.pay
 * and returns the same PaymentInfo with its state filled in.
 */
package kd.ebg.aqap.banks.spdb.dc;

import static kd.ebg.aqap.banks.spdb.dc.BankFixture.BASIC;
import static kd.ebg.aqap.banks.spdb.dc.BankFixture.PERSON;
import static kd.ebg.aqap.banks.spdb.dc.BankFixture.SECOND;
import static kd.ebg.aqap.banks.spdb.dc.BankFixture.SUPPLIER;
import static kd.ebg.aqap.banks.spdb.dc.BankFixture.USD;
import static kd.ebg.aqap.banks.spdb.dc.BankFixture.payment;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import kd.ebg.aqap.banks.spdb.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.spdb.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Host settings are process-wide, so each test gets its own fixture (a test needing other settings makes one more). */
class SinglePaymentTest {

    /**
     * Prefix for service classes named only as text, e.g. PAYMENT + "foreign.PayImpl".
     */
    private static final String PAYMENT = "kd.ebg.aqap.banks.spdb.dc.services.payment.";

    /**
     * JUnit makes a new test instance per method by default, so each test gets its own fixture
     * here.
     */
    private final BankFixture fixture = new BankFixture();

    @AfterEach
    void stop() {
        fixture.close();
    }

    /**
     * appendData sets implClassName on info, and this helper only reads it back.
     */
    private static String route(BankFixture f, PaymentInfo info) {
        f.host.service(IPretreat.class).appendData(info);
        return info.getImplClassName();
    }

    private static PaymentInfo pay(BankFixture f, PaymentInfo info) {
        f.host.pay(Collections.singletonList(info));
        return info;
    }

    private static PaymentInfo individual() {
        PaymentInfo info = payment(BASIC, PERSON, "王小明", "800.00", "pay", "报销");
        info.setIndividual(true);
        return info;
    }

    /**
     * A USD payment to an outside bank with a SWIFT code. The USD account has currency USD and a
     * contact number in the default settings.
     */
    private static PaymentInfo foreign() {
        PaymentInfo info = payment(USD, "0012345678", "ACME TRADING INC", "150.00", "pay", "货款");
        info.setCurrency("USD");
        info.setSameBank(false);
        info.setIncomeBankName("CITIBANK N.A. NEW YORK");
        info.setIncomeSwiftCode("CITIUS33");
        return info;
    }

    /**
     * Company, individual, foreign and salary payments map to different classes, and an income
     * subBizType is refused.
     */
    @Test
    void routesEachKindOfPaymentToItsService() {
        assertEquals(CompanyPaymentImpl.class.getName(), route(fixture, payment(BASIC, SUPPLIER, "深圳市供应商有限公司", "1.00", "pay", "货款")));
        assertEquals(PAYMENT + "individual.PayImpl", route(fixture, individual()));
        assertEquals(PAYMENT + "foreign.PayImpl", route(fixture, foreign()));
        PaymentInfo salary = payment(BASIC, PERSON, "王小明", "1.00", "pay_for_salary", "工资");
        assertEquals(PAYMENT + "salary.PayImpl", route(fixture, salary));
        assertThrows(EBServiceException.class,
                () -> route(fixture, payment(BASIC, SUPPLIER, "深圳市供应商有限公司", "1.00", "income", "货款")));
        // With spdb_dc_salary_select=8802, the same salary payment goes to BatchPayImpl instead of
        // salary.PayImpl.
        try (BankFixture by8802 = new BankFixture("spdb_dc_salary_select=8802")) {
            assertEquals(BatchPayImpl.class.getName(), route(by8802, payment(BASIC, PERSON, "王小明", "1.00", "pay_for_salary", "工资")));
        }
    }

    @Test
    void companyPaymentDebitsPayerAndCreditsSameBankPayee() {
        BigDecimal payer = fixture.balance(BASIC);
        BigDecimal payee = fixture.balance(SUPPLIER);
        PaymentInfo info = pay(fixture, payment(BASIC, SUPPLIER, "深圳市供应商有限公司", "1200.00", "pay", "货款"));
        assertEquals(PaymentState.SUCCESS, info.getPaymentState(), info.getStateMsg());
        // The payer loses and the payee gains exactly 1200.00, e.g. BASIC goes from 123500.00 to
        // 122300.00.
        assertEquals(payer.subtract(new BigDecimal("1200.00")), fixture.balance(BASIC));
        assertEquals(payee.add(new BigDecimal("1200.00")), fixture.balance(SUPPLIER));
    }

    @Test
    void individualPaymentSucceeds() {
        BigDecimal payee = fixture.balance(PERSON);
        PaymentInfo info = pay(fixture, individual());
        assertEquals(PaymentState.SUCCESS, info.getPaymentState(), info.getStateMsg());
        assertEquals(payee.add(new BigDecimal("800.00")), fixture.balance(PERSON));
    }

    @Test
    void foreignCurrencyPaymentSucceedsAndLeavesTheBank() {
        BigDecimal payer = fixture.balance(USD);
        PaymentInfo info = pay(fixture, foreign());
        assertEquals(PaymentState.SUCCESS, info.getPaymentState(), info.getStateMsg() + " " + info.getBankStatusMsg());
        // Only the payer side is checked, since the payee account is not in the ledger.
        assertEquals(payer.subtract(new BigDecimal("150.00")), fixture.balance(USD));
    }

    @Test
    void groupSweepUpMovesTheMoney() {
        BigDecimal from = fixture.balance(SECOND);
        BigDecimal to = fixture.balance(BASIC);
        // SECOND's 5000.00 opening drops to 2000.00. The allocation PayImpl is set explicitly, and
        // the use text equals the P00301 default value.
        PaymentInfo info = payment(SECOND, BASIC, "金蝶测试企业", "3000.00", "pay", "资金归集");
        info.setImplClassName(PAYMENT + "allocation.PayImpl");
        pay(fixture, info);
        assertEquals(PaymentState.SUCCESS, info.getPaymentState(), info.getStateMsg() + " " + info.getBankStatusMsg());
        assertEquals(from.subtract(new BigDecimal("3000.00")), fixture.balance(SECOND));
        assertEquals(to.add(new BigDecimal("3000.00")), fixture.balance(BASIC));
    }

    @Test
    void paymentsTheBankRefusesEndFailedWithNothingMoved() {
        BigDecimal payer = fixture.balance(BASIC);
        BigDecimal payee = fixture.balance(SUPPLIER);
        // 900000.00 is more than BASIC's 123500.00, and the payee account number is absent from
        // the ledger. Both end FAIL with the bank's reason, and neither balance moves.
        PaymentInfo tooMuch = pay(fixture, payment(BASIC, SUPPLIER, "深圳市供应商有限公司", "900000.00", "pay", "货款"));
        assertEquals(PaymentState.FAIL, tooMuch.getPaymentState());
        assertTrue(tooMuch.getBankStatusMsg().contains("not enough balance"), tooMuch.getBankStatusMsg());
        PaymentInfo nobody = pay(fixture, payment(BASIC, "95200000000109999", "不存在的公司", "100.00", "pay", "货款"));
        assertEquals(PaymentState.FAIL, nobody.getPaymentState());
        assertTrue(nobody.getBankStatusMsg().contains("no such account"), nobody.getBankStatusMsg());
        assertEquals(payer, fixture.balance(BASIC));
        assertEquals(payee, fixture.balance(SUPPLIER));
    }

    @Test
    void foreignPaymentWithoutContactNumberIsRefused() {
        // The empty value drops USD's contact number, so the host refuses the payment with its own
        // message and USD keeps its balance.
        try (BankFixture noContact = new BankFixture("SPDB_DC_CONTACTNO@" + USD + "=")) {
            BigDecimal payer = noContact.balance(USD);
            EBServiceException e = assertThrows(EBServiceException.class, () -> pay(noContact, foreign()));
            assertEquals("跨境支付联系方式为空，请在银企云账号管理附加属性上维护", e.getMessage());
            assertEquals(payer, noContact.balance(USD));
        }
    }
}

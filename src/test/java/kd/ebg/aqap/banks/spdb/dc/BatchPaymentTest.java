/*
 * Tests salary, batch and agent payments through fixture.host.pay. Each test opens its own
 * BankFixture with try-with-resources, and several pass other host settings. Every test records
 * balances first and checks the money moved against the payment states the host wrote onto the
 * PaymentInfo objects. The strings pay returns are checked for the service class and code of
 * particular calls. The last two tests call the salary QueryPayImpl directly, one with the entrust
 * number cleared and one with a batch the bank never received.
 */
package kd.ebg.aqap.banks.spdb.dc;

import static kd.ebg.aqap.banks.spdb.dc.BankFixture.BASIC;
import static kd.ebg.aqap.banks.spdb.dc.BankFixture.PERSON;
import static kd.ebg.aqap.banks.spdb.dc.BankFixture.SUPPLIER;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.FAIL;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.SUCCESS;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.UNKNOWN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.payment.another.PayImpl;
import kd.ebg.aqap.banks.spdb.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.spdb.dc.services.payment.salary.QueryPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import org.junit.jupiter.api.Test;

class BatchPaymentTest {

    /** A same-bank account the stand-in does not hold. */
    private static final String NOBODY = "95200000000199999";

    /**
     * The subBizType pay_for_salary routes to salary.PayImpl unless spdb_dc_salary_select=8802
     * sends it to BatchPayImpl.
     */
    private static PaymentInfo salary(String payee, String name, String amount) {
        return BankFixture.payment(BASIC, payee, name, amount, "pay_for_salary", "工资");
    }

    /**
     * The change is signed and negative when money left the account, e.g. 100000.00 to 99800.00
     * gives -200.00.
     */
    private static BigDecimal moved(BigDecimal before, BigDecimal after) {
        return after.subtract(before);
    }

    @Test
    void salaryFileTellsTwinItemsApartAndLeavesTheUnpaidOneUnknown() {
        // without the KD flag the twins' notes are alike: only PayStatusMatchUtil tells them apart
        try (BankFixture fixture = new BankFixture("SPDB_DC_IS_ADDKDFLAG=false")) {
            // The twins move 2 × 100 = 200.00 from BASIC to PERSON, while the 50.00 to NOBODY
            // moves nothing.
            BigDecimal basic = fixture.balance(BASIC), person = fixture.balance(PERSON);
            List<PaymentInfo> pays = Arrays.asList(salary(PERSON, "王小明", "100"), salary(PERSON, "王小明", "100"),
                    salary(NOBODY, "李四", "50"));
            List<String> lines = fixture.host.pay(pays);
            assertTrue(lines.get(0).contains("salary.PayImpl(5652)") && lines.get(3).contains("salary.QueryPayImpl(5630)"),
                    lines.toString());
            assertEquals(SUCCESS, pays.get(0).getPaymentState());
            assertEquals(SUCCESS, pays.get(1).getPaymentState());
            // For salary the unknown payee ends UNKNOWN, not FAIL, with the bank's reason in
            // bankStatusMsg.
            assertEquals(UNKNOWN, pays.get(2).getPaymentState());
            assertEquals("no such account: " + NOBODY, pays.get(2).getBankStatusMsg());
            assertEquals(new BigDecimal("-200.00"), moved(basic, fixture.balance(BASIC)));
            assertEquals(new BigDecimal("200.00"), moved(person, fixture.balance(PERSON)));
        }
    }

    @Test
    void salaryThrough8802IsQueriedPageByPageBy8805() {
        try (BankFixture fixture = new BankFixture("spdb_dc_salary_select=8802")) {
            BigDecimal basic = fixture.balance(BASIC);
            List<PaymentInfo> pays = new ArrayList<>();
            // Even i pays PERSON and odd i pays SUPPLIER, which is 51 and 50 items of 1.00, 101.00
            // in all.
            for (int i = 0; i < 101; i++) {
                pays.add(i % 2 == 0 ? salary(PERSON, "王小明", "1.00") : salary(SUPPLIER, "深圳市供应商有限公司", "1.00"));
            }
            List<String> lines = fixture.host.pay(pays);
            assertTrue(lines.get(100).contains("BatchPayImpl(8802)") && lines.get(101).contains("QueryBatchPayImpl(8805)"),
                    lines.get(101));
            for (PaymentInfo pay : pays) {
                // Every item, including those past the hundredth, must end handled by BatchPayImpl
                // and SUCCESS.
                assertEquals(BatchPayImpl.class.getName(), pay.getImplClassName());
                assertEquals(SUCCESS, pay.getPaymentState(), pay.getBankDetailSeqID() + " " + pay.getBankStatusMsg());
            }
            assertEquals(new BigDecimal("-101.00"), moved(basic, fixture.balance(BASIC)));
        }
    }

    @Test
    void agentPaymentGivesEachItemItsOwnState() {
        try (BankFixture fixture = new BankFixture()) {
            BigDecimal basic = fixture.balance(BASIC), person = fixture.balance(PERSON);
            List<PaymentInfo> pays = Arrays.asList(
                    BankFixture.payment(BASIC, PERSON, "王小明", "30.00", "pay_for_salary", "劳务费"),
                    BankFixture.payment(BASIC, NOBODY, "李四", "20.00", "pay_for_salary", "劳务费"));
            // The preset implClassName sends these items to the agent PayImpl instead of the
            // salary route that pay_for_salary would take.
            pays.forEach(pay -> pay.setImplClassName(PayImpl.class.getName()));
            List<String> lines = fixture.host.pay(pays);
            assertTrue(lines.get(0).contains("(AQ52)") && lines.get(2).contains("(AQ54)"), lines.toString());
            assertEquals(SUCCESS, pays.get(0).getPaymentState());
            // The agent service marks the unknown payee FAIL, while the salary file leaves the
            // same case UNKNOWN.
            assertEquals(FAIL, pays.get(1).getPaymentState());
            assertEquals("no such account: " + NOBODY, pays.get(1).getBankStatusMsg());
            assertEquals(new BigDecimal("-30.00"), moved(basic, fixture.balance(BASIC)));
            assertEquals(new BigDecimal("30.00"), moved(person, fixture.balance(PERSON)));
        }
    }

    @Test
    void salaryWithoutUnitNumberIsRefused() {
        // The empty value removes BASIC's unit number from the defaults. The refusal comes before
        // any money moves, so BASIC keeps its balance.
        try (BankFixture fixture = new BankFixture("spdb_dc_unitNo@" + BASIC + "=")) {
            BigDecimal basic = fixture.balance(BASIC);
            EBServiceException e = assertThrows(EBServiceException.class,
                    () -> fixture.host.pay(Arrays.asList(salary(PERSON, "王小明", "10.00"))));
            assertTrue(e.getMessage().startsWith("代发工资业务的‘单位编号’不能为空"), e.getMessage());
            assertEquals(basic, fixture.balance(BASIC));
        }
    }

    @Test
    void salaryQueryFindsALostEntrustNumberThrough5626() {
        try (BankFixture fixture = new BankFixture()) {
            // An earlier two-item batch gives the unit a second batch of the same day, so the
            // query has to pick the matching one.
            fixture.host.pay(Arrays.asList(salary(PERSON, "王小明", "10.00"), salary(SUPPLIER, "深圳市供应商有限公司", "20.00")));
            List<PaymentInfo> pays = Arrays.asList(salary(PERSON, "王小明", "11.00"), salary(NOBODY, "李四", "22.00"));
            fixture.host.pay(pays);
            // The test keeps the entrust number the bank gave, then clears it on every item and
            // resets the states, so queryPay has to recover both through 5626.
            String entrustSeqNo = pays.get(0).getBankRefID();
            PaymentInfo[] array = pays.toArray(new PaymentInfo[0]);
            Packer.setEntrustSeqNo(array, "");
            pays.forEach(pay -> pay.setPaymentState(null));
            // The salary QueryPayImpl is called directly with the first item's package id, without
            // going through the host.
            new QueryPayImpl().queryPay(new BankPayRequest(pays.get(0).getPackageId(), pays));
            // Checking the kept number is non-empty lets the next assertion prove that the number
            // was recovered, not left unchanged.
            assertNotEquals("", entrustSeqNo);
            assertEquals(entrustSeqNo, pays.get(0).getBankRefID());
            assertEquals(SUCCESS, pays.get(0).getPaymentState());
            assertEquals(UNKNOWN, pays.get(1).getPaymentState());
            assertEquals("no such account: " + NOBODY, pays.get(1).getBankStatusMsg());
        }
    }

    @Test
    void salaryQueryStopsAfterTheLast5626PageWithoutAMatch() {
        try (BankFixture fixture = new BankFixture()) {
            // Each pass submits a separate one-item batch, leaving 200 batches for the unit today.
            for (int i = 0; i < 200; i++) {
                fixture.host.pay(Arrays.asList(salary(PERSON, "王小明", "1.00")));
            }
            // a batch the bank never received: none of the unit's 200 batches of today matches its totals
            PaymentInfo lost = salary(PERSON, "王小明", "7.00");
            // The item is only saved to PaymentInfoService, never sent, so nothing at the bank
            // carries these ids.
            lost.setBatchSeqID("LOST-BATCH");
            lost.setPackageId("LOST-PACKAGE");
            lost.setSubmitSuccessTime(LocalDateTime.now());
            PaymentInfoService.getInstance().save(lost);
            // The preemptive 10-second limit fails the test if the query keeps asking for pages
            // instead of stopping.
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> new QueryPayImpl().queryPay(new BankPayRequest("LOST-PACKAGE", Arrays.asList(lost))));
            assertEquals(UNKNOWN, lost.getPaymentState());
            // The state message names service 5626 and the package id it could not find.
            assertTrue(lost.getStateMsg().startsWith("代发工资信息查询(5626),无法查询到批次流水=LOST-PACKAGE"), lost.getStateMsg());
        }
    }
}

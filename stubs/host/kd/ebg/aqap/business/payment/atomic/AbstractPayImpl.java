// Stand-in for the EBG host class kd.ebg.aqap.business.payment.atomic.AbstractPayImpl: submits payments to the bank in one round trip.
package kd.ebg.aqap.business.payment.atomic;

import java.util.Collections;
import java.util.Set;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.AbstractBankServiceImpl;

public abstract class AbstractPayImpl extends AbstractBankServiceImpl<BankPayRequest, EBBankPayResponse> {

    public abstract int getBatchSize();

    public abstract Class<? extends IQueryPay> defaultQueryClass();

    public abstract boolean match(PaymentInfo paymentInfo);

    /**
     * Currencies (ISO) the service pays in.
     */
    public Set<String> getSupportCurrency() {
        return Collections.singleton("CNY");
    }

    protected boolean isSalary(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}

// Stand-in for the EBG host class kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl: asks the bank for the state of submitted payments.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankServiceImpl;

public abstract class AbstractQueryPayImpl extends AbstractBankServiceImpl<BankPayRequest, EBBankPayResponse> {

    public abstract int getBatchSize();

    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }
}

// Stand-in for the EBG host class kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceReconciliationImpl: sends the reconciliation feedback.
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankServiceImpl;

public abstract class AbstractBalanceReconciliationImpl
        extends AbstractBankServiceImpl<BankBalanceReconciliationRequest, EBBankBalanceReconciliationResponse> {

    public abstract boolean match(BankBalanceReconciliationRequest request);
}

// Stand-in for the EBG host interface kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation.
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IBalanceReconciliation extends IBankService {

    EBBankBalanceReconciliationResponse doBiz(BankBalanceReconciliationRequest request);
}

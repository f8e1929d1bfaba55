// Stand-in for the EBG host interface kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement.
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IBalanceStatement extends IBankService {

    int getMonthSpan();

    EBBankBalanceStatementResponse doBiz(BankBalanceStatementRequest request);
}

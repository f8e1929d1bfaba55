// Stand-in for the EBG host class kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceStatementImpl: asks the bank for balance statements.
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankServiceImpl;

public abstract class AbstractBalanceStatementImpl
        extends AbstractBankServiceImpl<BankBalanceStatementRequest, EBBankBalanceStatementResponse> {

    public abstract boolean match(BankBalanceStatementRequest request);
}

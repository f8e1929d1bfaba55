// Stand-in for the EBG host interface kd.ebg.aqap.business.balance.atomic.IBalance: today's balance.
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IBalance extends IBankService {

    EBBankBalanceResponse balance(BankBalanceRequest request);
}

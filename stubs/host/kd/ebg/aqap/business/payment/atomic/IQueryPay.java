// Stand-in for the EBG host interface kd.ebg.aqap.business.payment.atomic.IQueryPay: asks the bank for the state of payments.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IQueryPay extends IBankService {

    int getBatchSize();

    EBBankPayResponse queryPay(BankPayRequest request);
}

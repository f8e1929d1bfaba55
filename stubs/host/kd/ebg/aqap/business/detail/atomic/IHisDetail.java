// Stand-in for the EBG host interface kd.ebg.aqap.business.detail.atomic.IHisDetail: transaction details of past days.
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IHisDetail extends IBankService {

    EBBankDetailResponse hisDetail(BankDetailRequest request);
}

// Stand-in for the EBG host interface kd.ebg.aqap.business.detail.atomic.IDetail: today's transaction details.
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IDetail extends IBankService {

    EBBankDetailResponse detail(BankDetailRequest request);
}

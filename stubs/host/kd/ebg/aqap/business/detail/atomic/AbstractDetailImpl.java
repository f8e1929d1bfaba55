// Stand-in for the EBG host class kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl: detail services asking the bank with paging state.
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankServiceImpl;

public abstract class AbstractDetailImpl extends AbstractBankServiceImpl<BankDetailRequest, EBBankDetailResponse> {
}

// Stand-in for the EBG host interface kd.ebg.aqap.business.payment.atomic.IPretreat: chooses the service of each payment.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IPretreat extends IBankService {

    void appendData(PaymentInfo paymentInfo);
}

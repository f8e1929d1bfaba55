// Stand-in for the EBG host class kd.ebg.aqap.business.payment.utils.EBGBusinessUtils.
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {

    public static void setPaymentState(PaymentInfo info, PaymentState state, String stateMsg,
                                       String bankStatusCode, String bankStatusMsg) {
        info.setPaymentState(state);
        info.setStateMsg(stateMsg);
        info.setBankStatusCode(bankStatusCode);
        info.setBankStatusMsg(bankStatusMsg);
    }

    public static void setPaymentState(PaymentInfo[] infos, PaymentState state, String stateMsg,
                                       String bankStatusCode, String bankStatusMsg) {
        for (PaymentInfo info : infos) {
            setPaymentState(info, state, stateMsg, bankStatusCode, bankStatusMsg);
        }
    }

    public static void setPaymentState(List<PaymentInfo> infos, PaymentState state, String stateMsg,
                                       String bankStatusCode, String bankStatusMsg) {
        for (PaymentInfo info : infos) {
            setPaymentState(info, state, stateMsg, bankStatusCode, bankStatusMsg);
        }
    }

    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> infos, String bankDetailSeqID) {
        for (PaymentInfo info : infos) {
            if (bankDetailSeqID != null && bankDetailSeqID.equals(info.getBankDetailSeqID())) {
                return info;
            }
        }
        return null;
    }
}

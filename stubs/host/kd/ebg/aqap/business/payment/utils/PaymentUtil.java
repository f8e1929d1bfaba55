// Stand-in for the EBG host class kd.ebg.aqap.business.payment.utils.PaymentUtil.
package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentUtil {

    public static void setKdFlagIDByBankDetailSeqID(PaymentInfo info) {
        info.setKdFlagID(info.getBankDetailSeqID());
    }

    public static void setKdFlagIDByBankBatchSeqID(PaymentInfo info) {
        info.setKdFlagID(info.getBankBatchSeqID());
    }

    public static void setBookPayFlag(PaymentInfo info) {
        info.setBookPayFlag(true);
    }

    public static void setBookPayFlag(PaymentInfo[] infos) {
        for (PaymentInfo info : infos) {
            setBookPayFlag(info);
        }
    }
}

// Stand-in for the EBG host class kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled.
package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentInfoSysFiled {

    public static void set(PaymentInfo info, String key, String value) {
        info.getSysFields().put(key, value);
    }

    public static String get(PaymentInfo info, String key) {
        return info.getSysFields().get(key);
    }
}

// Stand-in for the EBG host class kd.ebg.aqap.common.framework.utils.PackerUtils.
package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PackerUtils {
    public static String getTotalAmount(PaymentInfo[] infos) {
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : infos) {
            if (info.getAmount() != null) {
                total = total.add(info.getAmount());
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

// Stand-in for the EBG host class kd.ebg.aqap.common.framework.utils.UseConvertor.
package kd.ebg.aqap.common.framework.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class UseConvertor {
    public static boolean isSalary(PaymentInfo info) {
        return useContains(info, "工资") || "pay_for_salary".equals(info.getSubBizType());
    }

    public static boolean isTransfer(PaymentInfo info) {
        return useContains(info, "调拨") || useContains(info, "归集") || useContains(info, "下拨");
    }

    public static boolean isTransUp(PaymentInfo info) {
        return useContains(info, "归集");
    }

    private static boolean useContains(PaymentInfo info, String word) {
        return info.getUseCN() != null && info.getUseCN().contains(word);
    }
}

// Stand-in for the EBG host class kd.ebg.aqap.common.framework.utils.CurrencyUtils.
package kd.ebg.aqap.common.framework.utils;

public class CurrencyUtils {
    public static String convert2Iso(String currency) {
        return "01".equals(currency) ? "CNY" : currency;
    }
}

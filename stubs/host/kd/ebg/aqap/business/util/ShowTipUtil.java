// Stand-in for the EBG host class kd.ebg.aqap.business.util.ShowTipUtil.
package kd.ebg.aqap.business.util;

public class ShowTipUtil {

    public static String getResponseErrorTips(String responseCode, String responseMessage) {
        return String.format("银行返回失败，返回码：%s，返回信息：%s", responseCode, responseMessage);
    }
}

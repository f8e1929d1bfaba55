// Stand-in for the EBG host class kd.ebg.aqap.common.framework.utils.ParserUtils.
package kd.ebg.aqap.common.framework.utils;

import org.jdom2.Element;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ParserUtils {
    public static String getUnNullElementTextValue(Element element, String childName, String displayName) {
        String text = element.getChildText(childName);
        if (text == null) {
            throw EBExceiptionUtil.serviceException(
                    String.format("银行响应报文缺少%s(%s)。", displayName, childName));
        }
        return text;
    }
}

/*
 * Finds required markers in bank responses and throws a service exception naming the missing
 * piece, so callers can use the result directly without checking for -1 or null.
 */
package kd.ebg.aqap.banks.spdb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class Check {

    /**
     * Returns the position of the first occurrence of node in signed; dataType only labels the
     * error message.
     */
    private static int getIndex(String dataType, String signed, String node) {

        int index = signed.indexOf(node);

        if (-1 == index) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s银行响应数据中没有包含%2$s节点。","Check_6","ebg-aqap-banks-spdb-dc"), dataType, node));
        }

        return index;

    }

    /**
     * 获取验签时节点在报文中的位置
     */
    public static int getDecodeSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("验证签名","Check_2","ebg-aqap-banks-spdb-dc"),
                signed, node);
    }

    /**
     * 获取签名时节点在报文中的位置
     */
    public static int getSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("签名","Check_3","ebg-aqap-banks-spdb-dc"),
                signed, node);
    }

    /**
     * 检查节点parent下是否包含节点node，如果包含就返回该节点
     * 也就是说该方法目前只适合用来单层判断
     */
    public static Element checkNoNullChildElement(Element parent, String node) {

        // getChild looks only at direct children, so a deeper node has to be reached by chaining
        // calls.
        Element child = parent.getChild(node);

        if (null == child) {

            // The parent element is put into the message through its toString.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("节点%1$s中没有包含子节点%2$s节点，请检查银行响应报文是否包含该节点。","Check_7","ebg-aqap-banks-spdb-dc"),
                            parent, node));
        }

        return child;

    }

}

/*
 * Wraps a signed payload into the bank's XML packet and prefixes it with a six-character length
 * field. It also stores and reads the entrust sequence number as each payment's bank reference ID.
 */
package kd.ebg.aqap.banks.spdb.dc.services;

import java.util.Date;

import kd.ebg.aqap.banks.spdb.dc.SpdbDcMetaDataImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    public static final String entrustSeqNoKey = "entrustSeqNo";

    public static String packToReqMsg(String txCode, String signature) {
        Element packet = new Element("packet");
        Element head = JDomUtils.addChild(packet, "head");

        JDomUtils.addChild(head, "transCode", txCode);
        JDomUtils.addChild(head, "signFlag", "1");//1 代表使用数字签名, 0 代表不使用签名。
        JDomUtils.addChild(head, "masterID", RequestContextUtils.getBankParameterValue(SpdbDcMetaDataImpl.masterId));
        JDomUtils.addChild(head, "packetID", Sequence.genSequence());
        JDomUtils.addChild(head, "timeStamp", DateUtil.formatDate4Persion(new Date()));

        Element body = JDomUtils.addChild(packet, "body");
        JDomUtils.addChild(body, "signature", signature);

        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, RequestContextUtils.getCharset());

        String encoding = RequestContextUtils.getCharset();
        // The length is counted in bytes of the request charset and includes the six length
        // characters: a 200-byte message gives 206.
        String length = "" + (StringLength.getLength4DataWithEncoding(msg, encoding) + 6);//报文长度包括报文长度本身的6位

        StringBuilder buffer = new StringBuilder();
        // The length is made exactly six characters wide with space fill, so the XML always starts
        // at the seventh character.
        buffer.append(StringLength.fixedLength(length, " ", 6));
        buffer.append(msg);

        return buffer.toString();
    }

    public static void setEntrustSeqNo(PaymentInfo[] payInfos,
                                       String entrustSeqNo) {

        // Every payment in the batch gets the same reference ID; an empty array changes nothing.
        int len = payInfos.length;
        for (int i = 0; i < len; i++) {
            payInfos[i].setBankRefID(entrustSeqNo);
        }

    }

    public static String getEntrustSeqNo(PaymentInfo payInfo) {

        return payInfo.getBankRefID();

    }

}

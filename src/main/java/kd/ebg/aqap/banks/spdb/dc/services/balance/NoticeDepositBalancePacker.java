/*
 * Builds a signed notice-deposit balance request under transaction code FB20 as a single static
 * call with no paging state. It always starts at record 1 and asks for
 * TodayBalanceImpl.queryNumber records, so one call covers a single page of 99.
 */
package kd.ebg.aqap.banks.spdb.dc.services.balance;

import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NoticeDepositBalancePacker
{
    public static String packNoticeDepositBalance(BankBalanceRequest rqst) {
        Element body = new Element("body");
        // The transMasterID is looked up from bank configuration by the account number, not sent
        // as the account number itself.
        String transMasterID = BankBusinessConfig.getPayMasterID(rqst.getAcnt().getAccNo());
        JDomUtils.addChild(body, "transMasterID", transMasterID);
        JDomUtils.addChild(body, "status", "2");
        JDomUtils.addChild(body, "queryType", "0");
        JDomUtils.addChild(body, "beginNumber", "1");
        JDomUtils.addChild(body, "queryNumber", String.valueOf(TodayBalanceImpl.queryNumber));
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("FB20", signedMsg);
    }
}

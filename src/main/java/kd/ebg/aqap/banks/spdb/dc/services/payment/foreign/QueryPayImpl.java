/*
 * Asks the bank for the current state of one single cross-border payment with transaction 8932,
 * and maps the reply onto that payment's PaymentState. pack sends the application number held in
 * the payment's system fields under Packer.entrustSeqNoKey. parse checks the reply code, validates
 * the signature and sorts backhostStatus into UNKNOWN, SUCCESS or FAIL. Unlike PayImpl.parse,
 * status 4 here counts as a final success.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.foreign;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        // Only one payment is queried per request, so just index 0 is read.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "alex doe";
    }

    @Override
    public String getBizCode() {
        return "8932";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔跨境 同步", "QueryPayImpl_3", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        PaymentInfo info = paymentInfos[0];

        Element body = new Element("body");
        // The application number is read back from the payment's system fields. It must have been
        // stored there before this query can identify the application.
        JDomUtils.addChild(body, "entrustSeqNo", PaymentInfoSysFiled.get(paymentInfos[0], Packer.entrustSeqNoKey));
        JDomUtils.addChild(body, "electronNumber", "");

        // The body is signed and wrapped the same way as the 8931 request, under the code 8932.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("8932", signedMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        // When the reply code is not AAAAAAA, the query outcome is left UNKNOWN with the bank's
        // code and message, so a later poll can try again.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The signature is validated before backhostStatus is read, and the status value is
            // read with a localized label.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            String backhostStatus = ParserUtils.getUnNullElementTextValue(body, "backhostStatus", ResManager.loadKDString("记录状态", "QueryPayImpl_4", "ebg-aqap-banks-spdb-dc", new Object[0]));
            // Statuses A, B, 0 and 1 stay UNKNOWN here, which keeps the payment open for another
            // query instead of closing it.
            if ("A".equalsIgnoreCase(backhostStatus)
                    || "B".equalsIgnoreCase(backhostStatus)
                    || "0".equalsIgnoreCase(backhostStatus)
                    || "1".equalsIgnoreCase(backhostStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayImpl_5", "ebg-aqap-banks-spdb-dc", new Object[0]), backhostStatus, "");
            } else if ("4".equalsIgnoreCase(backhostStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_6", "ebg-aqap-banks-spdb-dc", new Object[0]), backhostStatus, "");
            } else if ("8".equalsIgnoreCase(backhostStatus)
                    || "9".equalsIgnoreCase(backhostStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, "", backhostStatus, "");
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN,
                        String.format(ResManager.loadKDString("返回未知'交易状态'码'%s',请向银行核对该状态。", "QueryPayImpl_27", "ebg-aqap-banks-spdb-dc", new Object[0]), backhostStatus),
                        backhostStatus, "");
            }
        }

        // The response wraps the request's payment list, which carries the state set above.
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

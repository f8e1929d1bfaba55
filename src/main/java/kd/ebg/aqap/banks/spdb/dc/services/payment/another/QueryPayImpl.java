/*
 * Queries the bank for the final results of payments that were already submitted, and turns each
 * returned detail into a payment state. pack builds an XML body from the first payment's account
 * settings, submit date and bank batch sequence id, signs it, and wraps it under the business
 * code. parse checks the envelope response code, verifies the signed payload, and matches the
 * returned entries to payments by bank detail sequence id. Both methods use the Signature
 * singleton and the request context charset.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.another;

import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Up to 500 payments can share one query, but pack reads fields only from the first, so
        // the account settings, date and batch id sent are those of that payment.
        return 500;
    }

    public String getDeveloper() {
        return "sam park";
    }

    @Override
    public String getBizCode() {
        return "AQ54";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("AQ54代收代付明细结果查询。", "QueryPayImpl_0", "ebg-aqap-banks-spdb-dc",
                new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // Only element 0 is read here; an empty request fails at this index.
        PaymentInfo info = paymentInfos[0];
        String accNo = info.getAccNo();
        Element body = new Element("body");
        JDomUtils.addChild(body, "transMasterID", BankBusinessConfig.getPayMasterID(accNo));
        JDomUtils.addChild(body, "projectNumber", BankBusinessConfig.getProjectNumber(accNo));
        JDomUtils.addChild(body, "costItemCode", BankBusinessConfig.getFeeNo(accNo));
        // The submit date is written as eight digits (year, month, day) with no separators, using
        // BASIC_ISO_DATE.
        JDomUtils.addChild(body, "transDate", info.getSubmitSuccessTime().toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "handleSeqNo", "");
        JDomUtils.addChild(body, "electronNumber", paymentInfos[0].getBankBatchSeqId());
        // The body is turned into a string without an XML declaration before signing, so the
        // signature covers exactly this text; Packer wraps the signed text, not the element.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg(getBizCode(), signedMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        // Any envelope code other than AAAAAAA (compared ignoring case) sets every payment in the
        // request to UNKNOWN with the bank's code and message, not FAIL.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The signature is validated and the payload taken out only on the success branch, so
            // a failed envelope is never parsed as XML.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            Element lists = JDomUtils.getChildElement(body, "lists");
            List<Element> list = lists.getChildren("list");
            // An empty result list leaves all payments UNKNOWN with a retry-later message instead
            // of failing them.
            if (list.size() == 0) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        "", ResManager.loadKDString("银行返回结果集为空请稍后再查。", "QueryPayImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]), "");
            } else {
                // Results are keyed by bank detail sequence id; a payment whose id is absent from
                // the map keeps whatever state it already had.
                Map<String, BankResponseResult> resultMap = PayContentUtils.parseResult(list);
                for (PaymentInfo info : paymentInfos) {
                    String key = info.getBankDetailSeqId();
                    BankResponseResult result = resultMap.get(key);
                    if (null != result) {
                        if (result.isFailed()) {
                            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                                    "", result.getResponseCode(), result.getBankMessage());
                        } else if (result.isSuccess()) {
                            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                                    "", result.getResponseCode(), result.getBankMessage());
                        } else {
                            // A result that is neither failed nor successful counts as still in
                            // process, so it stays UNKNOWN and keeps the bank's own message.
                            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                                    "", ResManager.loadKDString("银行处理中请稍后再查或与银行联系查询结果。", "QueryPayImpl_2", "ebg-aqap-banks-spdb-dc", new Object[0]), result.getBankMessage());
                        }
                    }
                }
            }
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

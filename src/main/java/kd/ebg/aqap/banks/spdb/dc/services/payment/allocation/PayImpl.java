/*
 * Sends one group-account transfer, trade 4605, to the bank and reads the reply to set the payment
 * state. The framework hands over one payment per request. pack builds an XML body from it, signs
 * it with Signature and wraps it with Packer. parse checks the response code, verifies the
 * signature on the reply data, and decides the state from whether a teller sequence number came
 * back. defaultQueryClass returns null, so this class supplies no follow-up status query.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.allocation;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(PayImpl.class);

    /**
     * With a batch size of 1, pack and parse can safely read only element 0 of the payment array.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return null;
    }

    public String getDeveloper() {
        return "zhang san";
    }

    public String getBizCode() {
        return "4605";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("4.8 集团帐户归集(4605)", "PayImpl_0", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo info) {
        // Mirrors the router: a transfer of subtype "pay" comes here only while the
        // transfer-to-company flag is off, which is the same flag PretreatmentImpl uses to choose
        // this class.
        return UseConvertor.isTransfer(info)
                && "pay".equalsIgnoreCase(info.getSubBizType())
                && !BankBusinessConfig.isTransferToCompany();
    }

    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        Element body = new Element("body");
        PaymentInfo info = paymentInfos[0];
        // An upward transfer is sent as "0007" and any other transfer as "0008", as the inline
        // comment on the transferType line spells out.
        boolean isTranUp = UseConvertor.isTransUp(paymentInfos[0]);//true为上划
        JDomUtils.addChild(body, "payerAcctNo", info.getAccNo());
        JDomUtils.addChild(body, "payerName", info.getAccName());
        JDomUtils.addChild(body, "payeeAcctNo", info.getIncomeAccNo());
        JDomUtils.addChild(body, "payeeName", info.getIncomeAccName());
        JDomUtils.addChild(body, "transferType", true == isTranUp ? "0007" : "0008");//0007:上划 0008:下拨
        // The amount is rounded half-up to two decimals before sending; for example, 10.005
        // becomes "10.01" and 7 becomes "7.00".
        JDomUtils.addChild(body, "amount", info.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        JDomUtils.addChild(body, "remarkNo", info.getExplanation());
        // The body is serialized without an XML declaration in the request charset, and that exact
        // string is what gets signed before Packer adds the 4605 header.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("4605", signedMsg);
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        // Any code other than "AAAAAAA" leaves the outcome open as UNKNOWN instead of failing the
        // payment. The signed body is not read on this path.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The signature is checked only on the success code, and the verified data is what
            // gets parsed for seqNo and hintMsg.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            String seqNo = body.getChildTextTrim("seqNo");
            String hintMsg = body.getChildTextTrim("hintMsg");
            log.info("银行接口中没有返回状态信息。本次返回'柜员流水号':" + seqNo + ", '提示信息':" + hintMsg);
            // The reply carries no explicit status, so an empty teller sequence number is taken as
            // submitted and a present one as success. In both cases hintMsg is stored as the
            // message.
            if (StringUtils.isEmpty(seqNo)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED, hintMsg, rsp.getResponseCode(), rsp.getResponseMessage());
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUCCESS, hintMsg, rsp.getResponseCode(), rsp.getResponseMessage());
            }
        }
        // State was set directly on the request's PaymentInfo objects, so the response wraps the
        // same objects.
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

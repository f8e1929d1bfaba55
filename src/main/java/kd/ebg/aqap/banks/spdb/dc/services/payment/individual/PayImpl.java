/*
 * Builds and reads the bank messages for a single payment to an individual payee, sent under
 * transaction code 8801. pack turns the first PaymentInfo of a request into an XML body, signs the
 * serialized body, and wraps the signature in a packet with a header and a six-character length
 * prefix. parse maps the bank's reply back onto that same PaymentInfo's state. The configured
 * same-city time limit, the payee's bank and city, and the same-city pay time window decide the
 * routing fields; the request context supplies the charset and master ID. defaultQueryClass names
 * QueryPayImpl, which follows up on payments after they are sent.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.individual;

import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.SpdbDcMetaDataImpl;
import kd.ebg.aqap.banks.spdb.dc.services.CommonUtils;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.banks.spdb.dc.services.payment.PayTimeUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {
    @Override
    public int getBatchSize() {
        // One payment per request: pack and parse read only element 0 of the payment array, so a
        // larger batch would leave the other payments unpacked and their states unset.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Names the query implementation used to follow up on payments this class sends.
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "alex chen";
    }

    @Override
    public String getBizCode() {
        // The same code is passed as transCode when pack builds the packet header.
        return "8801";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私支付, 单笔支付", "PayImpl_15", "ebg-aqap-banks-spdb-dc");
    }

    @Override
    public boolean match(PaymentInfo info) {
        // All four conditions must hold: sub-business type "pay", currency code "01", not treated
        // as a transfer, and an individual payee; the string comparisons ignore case.
        return "pay".equalsIgnoreCase(info.getSubBizType()) &&
                "01".equalsIgnoreCase(info.getCurrency()) &&
                !UseConvertor.isTransfer(info) && info.is2Individual();
    }

    @Override
    public String pack(BankPayRequest request) {
        // Relies on getBatchSize returning 1, so element 0 is the only payment in the request.
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        PaymentInfo paymentInfo = paymentInfos[0];
        // Children are appended in the order below, and that order is carried into the string that
        // gets signed.
        Element body = new Element("body");
        JDomUtils.addChild(body, "elecChequeNo", paymentInfo.getPackageId());
        JDomUtils.addChild(body, "acctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "acctName", paymentInfo.getAccName());
        // bespeakDate is always sent empty.
        JDomUtils.addChild(body, "bespeakDate", "");
        JDomUtils.addChild(body, "payeeAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "payeeName", paymentInfo.getIncomeAccName());
        // Payee type "2" needs all three: an individual payee, a payee account of exactly 12
        // characters and the same bank; for example, a same-bank payee with a 19-character account
        // gets "1".
        if (paymentInfo.is2Individual() && paymentInfo.getIncomeAccNo().length() == 12 && paymentInfo.is2SameBank()) {
            JDomUtils.addChild(body, "payeeType", "2");
        } else {
            JDomUtils.addChild(body, "payeeType", "1");
        }

        JDomUtils.addChild(body, "payeeBankName", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(body, "payeeAddress", paymentInfo.getIncomeCity());
        // Rounds half up to two decimals, so 12.345 becomes "12.35" and 100 becomes "100.00".
        JDomUtils.addChild(body, "amount", paymentInfo.getAmount().setScale(2, RoundingMode.HALF_UP).toString());

        // These locals record what was written so that the payee bank block below can be decided
        // from them.
        String remitLocation = "";
        String sysFlag = "";
        // Same bank: sysFlag is "0", and remitLocation is "1" only when the same-city time limit
        // is configured as "3"; otherwise the element is written with an empty value.
        if (paymentInfo.is2SameBank()) {
            JDomUtils.addChild(body, "sysFlag", "0");
            sysFlag = "0";
            if (BankBusinessConfig.getSameCityTimeLimit().equalsIgnoreCase("3")) {
                remitLocation = "1";
            }
            JDomUtils.addChild(body, "remitLocation", remitLocation);
        } else {
            // Other bank: sysFlag is "1", and remitLocation is always written as "0" or "1",
            // depending on the configured time limit.
            JDomUtils.addChild(body, "sysFlag", "1");
            sysFlag = "1";
            // Mode "1" gives "0" only to a same-city payee while PayTimeUtils reports the
            // same-city pay window; another city, or any time outside the window, gives "1".
            if (BankBusinessConfig.getSameCityTimeLimit().equalsIgnoreCase("1")) {
                if (paymentInfo.is2SameCity() && PayTimeUtils.isSameCityPayTime()) {
                    remitLocation = "0";
                    JDomUtils.addChild(body, "remitLocation", "0");
                } else {
                    remitLocation = "1";
                    JDomUtils.addChild(body, "remitLocation", "1");
                }
            } else if (BankBusinessConfig.getSameCityTimeLimit().equalsIgnoreCase("2")) {
                // Mode "2" ignores the time window: every same-city payee gets "0".
                if (paymentInfo.is2SameCity()) {
                    remitLocation = "0";
                    JDomUtils.addChild(body, "remitLocation", "0");
                } else {
                    remitLocation = "1";
                    JDomUtils.addChild(body, "remitLocation", "1");
                }
            } else {
                // Any other configured value sends "1".
                remitLocation = "1";
                JDomUtils.addChild(body, "remitLocation", "1");
            }

            // With remitLocation "1", the payee's CNAPS code goes into payeeBankNo with select
            // flag "1". With "0", neither element is sent.
            if ("1".equals(remitLocation) && "1".equals(sysFlag)) {
                String payeeBankSelectFlag = "1";
                String payeeBankNo = paymentInfo.getIncomeCnaps();
                JDomUtils.addChild(body, "payeeBankNo", payeeBankNo);
                JDomUtils.addChild(body, "payeeBankSelectFlag", payeeBankSelectFlag);
            }
        }

        JDomUtils.addChild(body, "note", CommonUtils.getExplanation(paymentInfo));
        // The body is serialized without an XML declaration in the context charset. This exact
        // string is what gets signed, and only the signed result goes into the packet.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return packToPaymentMsg("8801", signedMsg);
    }

    /**
     * Wraps the signed body in a packet whose head holds transCode, signFlag "1", the masterID
     * bank parameter, a packetID from Sequence and the current timestamp, and whose body holds
     * only the signature; the serialized packet is then given its length prefix.
     */
    private String packToPaymentMsg(String txCode, String signature) {
        Element packet = new Element("packet");
        Element head = JDomUtils.addChild(packet, "head");
        JDomUtils.addChild(head, "transCode", txCode);
        JDomUtils.addChild(head, "signFlag", "1");
        JDomUtils.addChild(head, "masterID", RequestContextUtils.getBankParameterValue(SpdbDcMetaDataImpl.masterId));
        JDomUtils.addChild(head, "packetID", Sequence.genSequence());
        JDomUtils.addChild(head, "timeStamp", DateUtil.formatDate4Persion(new Date()));

        Element body = JDomUtils.addChild(packet, "body");
        JDomUtils.addChild(body, "signature", signature);

        // The length is measured with the context charset passed as the encoding, so it follows
        // how the message is encoded rather than a plain character count.
        String msg = JDomUtils.root2String(packet, RequestContextUtils.getCharset());
        String encoding = RequestContextUtils.getCharset();
        // the length prefix is 6 characters wide and counts itself
        String length = StringLength.getLength4DataWithEncoding(msg, encoding) + 6 + "";
        StringBuilder buffer = new StringBuilder();
        // For a message whose measured length is 300, length is "306", and fixed pads it with
        // spaces to six characters before the message is appended.
        buffer.append(StringLength.fixed(length, " ", 6, false));
        buffer.append(msg);
        return buffer.toString();
    }

    /**
     * The response code picks the path: the four listed codes mean failure, any other code except
     * AAAAAAA means the result is unknown, and only AAAAAAA leads to reading the signed body.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        BankResponse rsp = ParserRsp.parseRsp(responseStr);

        // EYY8968, EGG0044, EYY8804 and EGG0982 each mark the payment FAIL with a message naming
        // the code. They are tested before the generic branch, which would otherwise leave them
        // UNKNOWN.
        if ("EYY8968".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL,
                    ResManager.loadKDString("银行返回EYY8968，交易失败。", "PayImpl_16", "ebg-aqap-banks-spdb-dc"),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else if ("EGG0044".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL,
                    ResManager.loadKDString("银行返回EGG0044，交易失败。", "PayImpl_17", "ebg-aqap-banks-spdb-dc"),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else if ("EYY8804".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL,
                    ResManager.loadKDString("银行返回EYY8804，交易失败。", "PayImpl_18", "ebg-aqap-banks-spdb-dc"),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else if ("EGG0982".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL,
                    ResManager.loadKDString("银行返回EGG0982，交易失败。", "PayImpl_19", "ebg-aqap-banks-spdb-dc"),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            // The bank's code and message are kept with an empty text, so the payment stays
            // UNKNOWN until a query settles it.
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The signature is validated and the body parsed only on this branch. transStatus and
            // acceptNo are both read through getUnNullElementTextValue.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            String transStatus = ParserUtils.getUnNullElementTextValue(body, "transStatus",
                    ResManager.loadKDString("交易状态", "PayImpl_20", "ebg-aqap-banks-spdb-dc"));
            String acceptNo = ParserUtils.getUnNullElementTextValue(body, "acceptNo",
                    ResManager.loadKDString("交易受理编号", "PayImpl_21", "ebg-aqap-banks-spdb-dc"));
            // Statuses 0, 1, 2, 3, 8 and 9 are all UNKNOWN here, including 8 and 9, which
            // QueryPayImpl treats as failure.
            if ("0".equalsIgnoreCase(transStatus)
                    || "1".equalsIgnoreCase(transStatus)
                    || "2".equalsIgnoreCase(transStatus)
                    || "3".equalsIgnoreCase(transStatus)
                    || "8".equalsIgnoreCase(transStatus)
                    || "9".equalsIgnoreCase(transStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "PayImpl_22", "ebg-aqap-banks-spdb-dc"),
                        rsp.getResponseCode(), rsp.getResponseMessage());
            } else if ("4".equalsIgnoreCase(transStatus)) {
                // Status 4 only marks the payment SUBMITED here, stored with transStatus as the
                // code; QueryPayImpl maps the same status to SUCCESS.
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "PayImpl_8", "ebg-aqap-banks-spdb-dc"), transStatus, "");
            } else {
                // An unrecognized status stays UNKNOWN, and acceptNo is formatted into the message
                // so that the record can be checked with the bank.
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN,
                        String.format(ResManager.loadKDString("返回未知'交易状态'码,请向银行核对该状态。交易受理编号为%s",
                                "PayImpl_29", "ebg-aqap-banks-spdb-dc"), acceptNo), rsp.getResponseCode(), rsp.getResponseMessage());
            }
        }
        // The response is built from the request's payment infos after the state of the first one
        // has been set.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

}

/*
 * Builds and reads the bank messages for a single company payment under business code 8801. match
 * decides which payments this class handles, pack turns the one PaymentInfo into a signed XML
 * body, and parse maps the bank's response code and transStatus onto a PaymentState. Other-bank
 * routing in pack depends on the same-city time limit from BankBusinessConfig. CompanyQueryPayImpl
 * is named as the default query class, for payments that parse leaves submitted or unknown.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.company;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.services.CommonUtils;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.banks.spdb.dc.services.payment.PayTimeUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyPaymentImpl extends AbstractPayImpl implements IPay {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(CompanyPaymentImpl.class);

    /**
     * One payment per request, so pack and parse only ever read element 0 of the payment array.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    public String getDeveloper() {
        return "zhang san";
    }

    public String getBizCode() {
        return "8801";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("对公支付, 单笔支付", "CompanyPaymentImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    /**
     * && binds tighter than ||, so this reads (subtype "pay", not to an individual, not a
     * transfer) OR (a transfer while transfer-to-company is enabled). For a transfer, the subtype
     * and the individual flag are never checked. For example, a transfer with isTransferToCompany
     * false fails both sides and is not matched.
     */
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2Individual() && !UseConvertor.isTransfer(paymentInfo) || UseConvertor.isTransfer(paymentInfo) && BankBusinessConfig.isTransferToCompany();
    }

    public String pack(BankPayRequest bankPayRequest) {

        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        PaymentInfo paymentInfo = paymentInfos[0];
        Element body = new Element("body");
        // The query implementation sends the same bank batch sequence ID in its own elecChequeNo
        // field.
        JDomUtils.addChild(body, "elecChequeNo", paymentInfo.getBankBatchSeqID());
        JDomUtils.addChild(body, "acctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "acctName", paymentInfo.getAccName());
        JDomUtils.addChild(body, "bespeakDate", "");
        JDomUtils.addChild(body, "payeeAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "payeeName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "payeeType", "0");
        JDomUtils.addChild(body, "payeeBankName", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(body, "payeeAddress", paymentInfo.getIncomeCity());
        // Amount is rounded half-up to two decimals before being turned into text, e.g. 10.005
        // becomes "10.01" and 3 becomes "3.00".
        JDomUtils.addChild(body, "amount", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // These locals mirror what is written into the body, so the other-bank check below can
        // test them.
        String remitLocation = "";
        String sysFlag="";
        // Same bank: sysFlag is 0, and remitLocation is "1" only when the config value is "3".
        // Otherwise an empty remitLocation element is still added.
        if (paymentInfo.is2SameBank()) {
            JDomUtils.addChild(body, "sysFlag", "0");
            sysFlag="0";
            if(BankBusinessConfig.getSameCityTimeLimit().equalsIgnoreCase("3")) {
                remitLocation = "1";
            }
            JDomUtils.addChild(body, "remitLocation", remitLocation);
        } else {
            // Other bank: sysFlag is 1. With config "1", remitLocation is 0 only for a same-city
            // payee inside PayTimeUtils.isSameCityPayTime. With config "2", same city alone gives
            // 0. Any other value always gives 1.
            sysFlag = "1";
            JDomUtils.addChild(body, "sysFlag", "1");
            if (BankBusinessConfig.getSameCityTimeLimit().equalsIgnoreCase("1")) {
                if (paymentInfo.is2SameCity() && PayTimeUtils.isSameCityPayTime()) {
                    JDomUtils.addChild(body, "remitLocation", "0");
                    remitLocation = "0";
                } else {
                    JDomUtils.addChild(body, "remitLocation", "1");
                    remitLocation = "1";
                }
            } else if (BankBusinessConfig.getSameCityTimeLimit().equalsIgnoreCase("2")) {
                if (paymentInfo.is2SameCity()) {
                    remitLocation = "0";
                    JDomUtils.addChild(body, "remitLocation", "0");
                } else {
                    remitLocation = "1";
                    JDomUtils.addChild(body, "remitLocation", "1");
                }
            } else {
                remitLocation = "1";
                //total diff city
                JDomUtils.addChild(body, "remitLocation", "1");
            }
            //when not total same city and transfer to other bank
            if( "1".equals(remitLocation)&&"1".equals(sysFlag)){
                String payeeBankSelectFlag = "1";
                String payeeBankNo = paymentInfo.getIncomeCnaps();
                JDomUtils.addChild(body, "payeeBankNo", payeeBankNo);
                JDomUtils.addChild(body, "payeeBankSelectFlag", payeeBankSelectFlag);
            }


        }
        // note must be the last child added, because the body is then serialized without an XML
        // declaration and signed. Anything added after signing would not be covered by the
        // signature that Packer wraps with the business code.
        JDomUtils.addChild(body, "note", CommonUtils.getExplanation(paymentInfo));
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg(this.getBizCode(), signedMsg);
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        // The four listed error codes are treated as definite failures, with a message naming the
        // code. Any other code except AAAAAAA gives UNKNOWN without reading the body, which leaves
        // the outcome to the query.
        if ("EYY8968".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, ResManager.loadKDString("银行返回EYY8968，交易失败。", "CompanyPaymentImpl_2", "ebg-aqap-banks-spdb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());

        } else if ("EGG0044".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, ResManager.loadKDString("银行返回EGG0044，交易失败。", "CompanyPaymentImpl_3", "ebg-aqap-banks-spdb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        } else if ("EYY8804".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, ResManager.loadKDString("银行返回EYY8804，交易失败。", "CompanyPaymentImpl_4", "ebg-aqap-banks-spdb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        } else if ("EGG0982".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, ResManager.loadKDString("银行返回EGG0982，交易失败。", "CompanyPaymentImpl_5", "ebg-aqap-banks-spdb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The signed payload is verified and parsed only for AAAAAAA.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            // transStatus and acceptNo are both read with getUnNullElementTextValue and a
            // localized field label. Only transStatus decides the state.
            String transStatus = ParserUtils.getUnNullElementTextValue(body, "transStatus", ResManager.loadKDString("交易状态", "CompanyPaymentImpl_6", "ebg-aqap-banks-spdb-dc", new Object[0]));
            ParserUtils.getUnNullElementTextValue(body, "acceptNo", ResManager.loadKDString("交易受理编号", "CompanyPaymentImpl_7", "ebg-aqap-banks-spdb-dc", new Object[0]));
            // Codes 0, 1, 2, 3, 8 and 9 give SUBMITED, 4 gives SUCCESS, and anything else gives
            // UNKNOWN with the code in the message. The query parse maps 8 and 9 to FAIL instead.
            // So a "9" here is first shown as in progress and only later becomes a failure.
            if (!"0".equalsIgnoreCase(transStatus) && !"1".equalsIgnoreCase(transStatus) && !"2".equalsIgnoreCase(transStatus) && !"3".equalsIgnoreCase(transStatus) && !"8".equalsIgnoreCase(transStatus) && !"9".equalsIgnoreCase(transStatus)) {
                if ("4".equalsIgnoreCase(transStatus)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "CompanyPaymentImpl_9", "ebg-aqap-banks-spdb-dc", new Object[0]), transStatus, ResManager.loadKDString("交易成功", "CompanyPaymentImpl_9", "ebg-aqap-banks-spdb-dc", new Object[0]));
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回未知交易状态码%s，请向银行核对该状态。", "CompanyPaymentImpl_13", "ebg-aqap-banks-spdb-dc", new Object[0]), transStatus), transStatus, ResManager.loadKDString("交易状态未知，请向银行核对该状态。", "CompanyPaymentImpl_12", "ebg-aqap-banks-spdb-dc", new Object[0]));
                }
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CompanyPaymentImpl_8", "ebg-aqap-banks-spdb-dc", new Object[0]), transStatus, "");
            }
        }

        // setPaymentState updated the request's PaymentInfo objects in place, so the response
        // simply wraps the same list.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

}

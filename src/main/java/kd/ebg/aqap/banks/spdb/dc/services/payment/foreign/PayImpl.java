/*
 * Builds and reads the bank's single cross-border payment message, transaction 8931, for one
 * payment at a time. The framework calls pack to turn the first PaymentInfo of a BankPayRequest
 * into a signed XML request. It calls parse to read the bank's reply and write a PaymentState,
 * plus the bank's application number, back onto that same PaymentInfo. The final result is then
 * left to QueryPayImpl, which defaultQueryClass names, and which polls with transaction 8932.
 * Account-level settings come from BankBusinessConfig and the bank master id from the request
 * context, so both must be set up before pack runs.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.foreign;

import com.google.common.collect.Sets;

import java.math.RoundingMode;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.SpdbDcMetaDataImpl;
import kd.ebg.aqap.banks.spdb.dc.services.CommonUtils;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Handles payments whose sub-business type is "pay" and whose currency code is not "01"; only USD
 * is listed as a supported currency.
 */
public class PayImpl extends AbstractPayImpl implements IPay {
    @Override
    public int getBatchSize() {
        // Batch size 1 lets pack and parse read only index 0 of the payment array.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "alex doe";
    }

    @Override
    public String getBizCode() {
        return "8931";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("25.8 单笔跨境 8931", "PayImpl_9", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo info) {
        // The comparison ignores case, and it throws if getSubBizType or getCurrency is not set,
        // because "pay" and "01" are the receivers.
        return "pay".equalsIgnoreCase(info.getSubBizType()) && !"01".equalsIgnoreCase(info.getCurrency());
    }

    @Override
    public Set<String> getSupportCurrency() {
        return Sets.newHashSet("USD");
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        PaymentInfo paymentInfo = paymentInfos[0];

        Element body = new Element("body");
        // A booking time is written as year, month and day with no separators (BASIC_ISO_DATE);
        // with no booking time the bank receives an empty appointDate.
        JDomUtils.addChild(body, "appointDate", paymentInfo.getBookingTime() == null ? "" : paymentInfo.getBookingTime().toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        PaymentUtil.setBookPayFlag(paymentInfos);
        JDomUtils.addChild(body, "electronNumber", "");
        JDomUtils.addChild(body, "businessKind", "4");

        JDomUtils.addChild(body, "applyMasterID", RequestContextUtils.getBankParameterValue(SpdbDcMetaDataImpl.masterId));
        String contactNo = BankBusinessConfig.getContactNo(paymentInfo.getAccNo());
        // An empty contact number stops packing here with a service exception, so nothing is
        // signed or sent.
        if (StringUtils.isEmpty(contactNo)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境支付联系方式为空，请在银企云账号管理附加属性上维护", "PayImpl_10", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        JDomUtils.addChild(body, "contactWay", contactNo);

        String currency = paymentInfo.getCurrency();
        JDomUtils.addChild(body, "payerCurrency", currency);

        String payerTakeSendFlag, bordersInOutFlag;
        // The flags depend on the ISO form of the currency. For CNY the payer flag is "0" and the
        // border flag is "0" for a same-city payee or "1" otherwise; any other currency, such as
        // USD, gives "1" and "2".
        String isoCurrency = CurrencyUtils.convert2Iso(currency);
        if ("CNY".equalsIgnoreCase(isoCurrency)) {
            payerTakeSendFlag = "0";
            bordersInOutFlag = paymentInfo.is2SameCity() ? "0" : "1";
        } else {
            payerTakeSendFlag = "1";
            bordersInOutFlag = "2";
        }
        JDomUtils.addChild(body, "payerTakeSendFlag", payerTakeSendFlag);
        JDomUtils.addChild(body, "acctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "payerName", paymentInfo.getAccName());
        JDomUtils.addChild(body, "payeeAcctType", "0");
        JDomUtils.addChild(body, "payeeCurrency", currency);
        JDomUtils.addChild(body, "payeeAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "payeeAcctName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "payeeAddress", paymentInfo.getIncomeBankAddress());
        JDomUtils.addChild(body, "receiveBankNo", paymentInfo.getIncomeCnaps());
        // The receiveBankName element carries the payee's SWIFT code when one is present, and
        // falls back to the payee bank name otherwise.
        if (!StringUtils.isEmpty(paymentInfo.getIncomeSwiftCode())) {
            JDomUtils.addChild(body, "receiveBankName", paymentInfo.getIncomeSwiftCode());
        } else {
            JDomUtils.addChild(body, "receiveBankName", paymentInfo.getIncomeBankName());
        }
        JDomUtils.addChild(body, "currency", currency);
        // The amount is rounded half-up to two places, so 1234.565 becomes "1234.57". The same
        // rounded figure is also sent as exchangeAmount.
        JDomUtils.addChild(body, "amount", paymentInfo.getAmount().setScale(2, RoundingMode.HALF_UP).toString());
        JDomUtils.addChild(body, "exchangeAmount", paymentInfo.getAmount().setScale(2, RoundingMode.HALF_UP).toString());
        JDomUtils.addChild(body, "costBurden", BankBusinessConfig.getCostBurden());
        // A same-bank payee gives "0" for both ownItBankFlag and paddleMoneyWay; any other payee
        // gives "1" and "2".
        JDomUtils.addChild(body, "ownItBankFlag", paymentInfo.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(body, "bordersInOutFlag", bordersInOutFlag);

        String paddleMoneyWay = paymentInfo.is2SameBank() ? "0" : "2";
        JDomUtils.addChild(body, "paddleMoneyWay", paddleMoneyWay);
        JDomUtils.addChild(body, "note", CommonUtils.getExplanation(paymentInfo));
        JDomUtils.addChild(body, "interBanPayCode01", BankBusinessConfig.getInterBanPayCode01(paymentInfo.getAccNo()));
        JDomUtils.addChild(body, "note02", "N");
        JDomUtils.addChild(body, "whetherCollatePay", "N");
        JDomUtils.addChild(body, "payRemitNature", "N");
        // latestShipDate is always the date on which the message is packed, not a date taken from
        // the payment.
        JDomUtils.addChild(body, "latestShipDate", DateUtil.formatDate(new Date()));
        JDomUtils.addChild(body, "contractNo", "N");
        JDomUtils.addChild(body, "invoiceNo", "N");
        JDomUtils.addChild(body, "registrationnNo", BankBusinessConfig.getRegistrationnNo(paymentInfo.getAccNo()));
        JDomUtils.addChild(body, "entryUnitCode", "N");
        JDomUtils.addChild(body, "writePeople", "N");
        JDomUtils.addChild(body, "writePeopleTel", "N");
        JDomUtils.addChild(body, "declareDate", "N");
        JDomUtils.addChild(body, "elsePayAcctNo", "N");
        JDomUtils.addChild(body, "spareFlag", "N");

        // The body is signed after it is serialized without an XML declaration in the request
        // charset. Packer then wraps the signed text under the same transaction code that
        // getBizCode returns.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("8931", signedMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();

        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        // When the reply code is anything other than AAAAAAA, the payment is marked UNKNOWN with
        // the bank's code and message. The body is then neither signature-checked nor read, and no
        // application number is stored.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // validateSignedData returns the signed body text, which is parsed as XML in the
            // request charset. Both backhostStatus and entrustSeqNo are read with localized labels
            // for the two fields.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            String backhostStatus = ParserUtils.getUnNullElementTextValue(body, "backhostStatus", ResManager.loadKDString("记录状态", "PayImpl_11", "ebg-aqap-banks-spdb-dc", new Object[0]));
            String entrustSeqNo = ParserUtils.getUnNullElementTextValue(body, "entrustSeqNo", ResManager.loadKDString("申请编号", "PayImpl_12", "ebg-aqap-banks-spdb-dc", new Object[0]));
            // Statuses A, B, 0 and 1 mark the payment SUBMITED and keep entrustSeqNo as a system
            // field, so that the later status query can name the application.
            if ("A".equalsIgnoreCase(backhostStatus)
                    || "B".equalsIgnoreCase(backhostStatus)
                    || "0".equalsIgnoreCase(backhostStatus)
                    || "1".equalsIgnoreCase(backhostStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayImpl_8", "ebg-aqap-banks-spdb-dc", new Object[0]), backhostStatus, "");
                PaymentInfoSysFiled.set(paymentInfos[0], "entrustSeqNo", entrustSeqNo);
            } else if ("4".equalsIgnoreCase(backhostStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayImpl_8", "ebg-aqap-banks-spdb-dc", new Object[0]), backhostStatus, "");
                PaymentInfoSysFiled.set(paymentInfos[0], "entrustSeqNo", entrustSeqNo);
            } else if ("8".equalsIgnoreCase(backhostStatus)
                    || "9".equalsIgnoreCase(backhostStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, "", backhostStatus, "");
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN,
                        String.format(ResManager.loadKDString("返回未知交易状态码%s，请向银行核对该状态。", "PayImpl_28", "ebg-aqap-banks-spdb-dc", new Object[0]), backhostStatus),
                        backhostStatus, "");
                PaymentInfoSysFiled.set(paymentInfos[0], "entrustSeqNo", entrustSeqNo);
            }
        }
        // The response is built from the request's payment list, which holds the PaymentInfo whose
        // state was set above.
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

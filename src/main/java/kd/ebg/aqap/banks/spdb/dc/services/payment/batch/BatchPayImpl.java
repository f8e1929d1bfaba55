/*
 * Submits salary payments as one signed batch under business code 8802. pack writes a header
 * (empty authorisation id, count, package number), then one pipe-delimited detail line per payment
 * inside a PayList element, then the unrounded total amount. It signs the serialized body and
 * wraps it for sending. parse reads the envelope code and the acceptance number to mark payments
 * failed, unknown or submitted. match accepts a payment only when it is a salary payment and the
 * configuration enables this path.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.batch;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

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
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BatchPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // At most 400 payments go in one request; each becomes one list element, and totalNumber
        // is their count.
        return 400;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The outcome of a submission made here is followed up through QueryBatchPayImpl.
        return QueryBatchPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element body = new Element("body");
        JDomUtils.addChild(body, "authMasterID", "");
        JDomUtils.addChild(body, "totalNumber", paymentInfos.size() + "");
        // packageNo comes only from the first payment's batch sequence id.
        JDomUtils.addChild(body, "packageNo", paymentInfos.get(0).getBankBatchSeqID());
        Element lists = new Element("lists");
        lists.setAttribute("name", "PayList");
        JDomUtils.addChild(body, lists);
        // This is a running sum of the unrounded amounts, written as totalAmount after the loop,
        // so that element comes after lists in the body. Example: 1.5 and 2.25 give 3.75, while
        // the detail lines show 1.50 and 2.25.
        BigDecimal sumAmount = new BigDecimal("0");
        for (int i = 0; i < paymentInfos.size(); i++) {
            // Each payment's fields are joined into one detailedContent string separated by "|".
            // The field order below is the layout the bank reads, so adding or moving a field
            // shifts every field after it.
            StringBuilder buffer = new StringBuilder();
            BigDecimal amount = paymentInfos.get(i).getAmount();
            sumAmount = sumAmount.add(amount);
            Element list = new Element("list");
            String elecChequeNo = paymentInfos.get(i).getBankDetailSeqID();
            buffer.append(elecChequeNo).append("|");
            String acctNo = paymentInfos.get(i).getAccNo();
            buffer.append(acctNo).append("|");
            String acctName = paymentInfos.get(i).getAccName();
            buffer.append(acctName).append("|");

            // The booking date is filled in only for a booking time strictly after now, and the
            // payment is then flagged as a booked payment. Otherwise the field is left empty, but
            // the separator appended next is still written, so later positions do not move.
            if (null != paymentInfos.get(i).getBookingTime()
                    && paymentInfos.get(i).getBookingTime().isAfter(LocalDateTime.now())) {
                buffer.append(paymentInfos.get(i).getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                PaymentUtil.setBookPayFlag(paymentInfos.get(i));
            }

            buffer.append("|");
            String payeeAcctNo = paymentInfos.get(i).getIncomeAccNo();
            buffer.append(payeeAcctNo).append("|");
            String payeeName = paymentInfos.get(i).getIncomeAccName();
            buffer.append(payeeName).append("|");
            String payeeType = "0";/*单位*/
            if (paymentInfos.get(i).is2Individual()) {
                payeeType = "1";/*个人*/
            }
            buffer.append(payeeType).append("|");

            // sysFlag and remitLocation are worked out here but appended only after the payee bank
            // name and the empty field below.
            String sysFlag = "1";
            String remitLocation = "";

            // For a same-bank payee, sysFlag is 0 and remitLocation is 1 only when the same-city
            // setting is "3", else empty. For another bank, setting "1" gives 0 only when the
            // payee is in the same city and PayTimeUtils.isSameCityPayTime() is true. Setting "2"
            // needs only the same city, and any other setting gives 1. Example: another bank,
            // setting "1", same city but outside the pay time gives 1.
            if (paymentInfos.get(i).is2SameBank()) {
                sysFlag = "0";
                if (BankBusinessConfig.getSameCityTimeLimit().equals("3")) {
                    remitLocation = "1";/*跨地区间*/
                }
            } else {
                if (BankBusinessConfig.getSameCityTimeLimit().equals("1")) {
                    if (paymentInfos.get(i).is2SameCity()
                            && PayTimeUtils.isSameCityPayTime()) {
                        remitLocation = "0";//同城
                    } else {
                        remitLocation = "1";//跨地区
                    }
                } else if (BankBusinessConfig.getSameCityTimeLimit().equals("2")) {
                    if (paymentInfos.get(i).is2SameCity()) {
                        remitLocation = "0";//同城
                    } else {
                        remitLocation = "1";//跨地区
                    }
                } else {
                    remitLocation = "1";//跨地区
                }
            }

            buffer.append(paymentInfos.get(i).getIncomeBankName()).append("|");
            // This field is always empty; it holds the position so the fields after it stay
            // aligned.
            buffer.append("").append("|");
            // The amount is rounded half up to two places, e.g. 12.345 becomes 12.35 and 7 becomes
            // 7.00.
            String amt = paymentInfos.get(i).getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            buffer.append(amt).append("|");
            buffer.append(sysFlag).append("|");
            buffer.append(remitLocation).append("|");

            String note = CommonUtils.getExplanation(paymentInfos.get(i));
            buffer.append(note).append("|");
            // The selection flag is fixed at 1 and comes before the payee CNAPS code.
            String payeeBankSelectFlag = "1";
            String payeeBankNo = paymentInfos.get(i).getIncomeCnaps();
            buffer.append(payeeBankSelectFlag).append("|");
            buffer.append(payeeBankNo).append("|");
            String payPurpose = "";
            // The purpose is 1 for salary payments and empty otherwise.
            if (UseConvertor.isSalary(paymentInfos.get(i))) {
                payPurpose = "1";
            }
            buffer.append(payPurpose).append("|");
            JDomUtils.addChild(list, "detailedContent", buffer.toString());
            JDomUtils.addChild(lists, list);
        }
        JDomUtils.addChild(body, "totalAmount", sumAmount.toString());
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        // The request is sent under 8802, the same value getBizCode returns.
        return Packer.packToReqMsg("8802", signedMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        BankResponse rsp = ParserRsp.parseRsp(rspStr);
        // EYY8968 is the only envelope code treated as a definite failure. Any other code except
        // AAAAAAA gives UNKNOWN with the bank's code and message. Both comparisons here are
        // case-sensitive.
        if ("EYY8968".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("银行返回EYY8968，交易失败。", "BatchPayImpl_0", "ebg-aqap-banks-spdb-dc", new Object[0])
                    , rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "BatchPayImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            String rspData = Signature.getInstance().validateSignedData(rspStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            String acceptNo = ParserUtils.getUnNullElementTextValue(body, "acceptNo", ResManager.loadKDString("交易受理编号", "BatchPayImpl_2", "ebg-aqap-banks-spdb-dc", new Object[0]));
            // A success envelope without an acceptance number does not count as submitted; every
            // payment goes to UNKNOWN with a message asking that the payment be checked.
            if (StringUtils.isEmpty(acceptNo)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易未确认", "BatchPayImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]),
                        acceptNo,
                        ResManager.loadKDString("银行返回受理编号为空，请确认付款是否成功。", "BatchPayImpl_3", "ebg-aqap-banks-spdb-dc", new Object[0])
                );
            } else {
                // With an acceptance number, every payment becomes SUBMITED and gets that number
                // as its bank reference id.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "BatchPayImpl_4", "ebg-aqap-banks-spdb-dc", new Object[0]),
                        acceptNo,
                        ResManager.loadKDString("银行处理中", "BatchPayImpl_4", "ebg-aqap-banks-spdb-dc", new Object[0]));
                paymentInfos.forEach(paymentInfo -> paymentInfo.setBankRefID(acceptNo));
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "8802";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Only payments whose sub business type is pay_for_salary (compared ignoring case) can use
        // this path, and only when the 8802-for-salary setting is on; every other payment is
        // rejected.
        if ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            return BankBusinessConfig.isUse8802ForSalary();
        } else {
            return false;
        }
    }
}

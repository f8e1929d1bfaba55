/*
 * Asks the bank, under transaction code 8804, for the outcome of one individual payment and maps
 * it onto that payment's state. pack requests a single record by the payment's package ID and
 * account over a window ending on the submit day, signs the body and hands it to Packer. parse
 * validates the signed reply, scans the returned list for the entry whose elecChequeNo matches the
 * package ID, and sets the state from that entry's transStatus. Unlike PayImpl.parse, it treats
 * status 4 as success and 8 or 9 as failure.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.individual;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    /**
     * Records the returned count and any entries whose cheque number does not match.
     */
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per query, because pack and parse use only element 0.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "alex chen";
    }

    @Override
    public String getBizCode() {
        // The same code is handed to Packer as the transaction code.
        return "8804";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私同步", "QueryPayImpl_9", "ebg-aqap-banks-spdb-dc");
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        Element body = new Element("body");
        // elecChequeNo carries the package ID, the same value PayImpl sends, so that parse can
        // match the bank's entry back to this payment.
        JDomUtils.addChild(body, "elecChequeNo", paymentInfos[0].getPackageId());
        JDomUtils.addChild(body, "acctNo", paymentInfos[0].getAccNo());

        LocalDateTime submitSuccessTime = paymentInfos[0].getSubmitSuccessTime();
        // With no recorded submit success time, the window ends today.
        if (submitSuccessTime == null) {
            submitSuccessTime = LocalDateTime.now();
        }
        // beginDate is 15 days before the submit day and endDate is the submit day, both as
        // yyyyMMdd, so the window spans 16 calendar days counting both ends; the pattern drops the
        // time of day.
        JDomUtils.addChild(body, "beginDate",
                submitSuccessTime.minusDays(15)
                        .format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "endDate",
                submitSuccessTime.format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        // acceptNo and serialNo are sent empty, so the lookup rests on elecChequeNo and the
        // account.
        JDomUtils.addChild(body, "acceptNo", "");
        JDomUtils.addChild(body, "serialNo", "");
        // Requests one record, starting at record 1, with singleOrBatchFlag "0".
        JDomUtils.addChild(body, "queryNumber", "1");
        JDomUtils.addChild(body, "beginNumber", "1");
        JDomUtils.addChild(body, "singleOrBatchFlag", "0");
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("8804", signedMsg);
    }

    /**
     * Sets the day of the month 15 lower. Calendar is lenient by default, so a result below 1
     * rolls into the previous month; for example, day 10 after a 30-day month gives day -5, which
     * becomes the 25th of that month.
     */
    private Date pre15days(Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 15);
        return calendar.getTime();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        BankResponse rsp = ParserRsp.parseRsp(responseStr);

        // Any code other than AAAAAAA leaves the payment UNKNOWN with an empty message, and the
        // body is not read.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            // totalCount is only logged; it plays no part in deciding the state.
            String totalCount = body.getChildText("totalCount");
            log.info("请求查询流水号" + paymentInfos[0].getPackageId() + ", 银行返回交易笔数:" + totalCount);
            Element listsElement = body.getChild("lists");
            // A missing lists element gives UNKNOWN, and the following null check skips the loop,
            // so that state stands.
            if (null == listsElement) {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN,
                        ResManager.loadKDString("银行返回报文中未包含lists节点，无法获得付款状态。", "QueryPayImpl_10", "ebg-aqap-banks-spdb-dc"),
                        rsp.getResponseCode(), rsp.getResponseMessage());
            }
            if (listsElement != null) {
                List<Element> lists = listsElement.getChildren();
                int length = lists.size();
                // An empty lists element gives UNKNOWN, and the loop below does not run.
                if (0 == length) {
                    EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN,
                            ResManager.loadKDString("银行返回报文中未包含list节点，无法获得付款状态。", "QueryPayImpl_11", "ebg-aqap-banks-spdb-dc"),
                            rsp.getResponseCode(), rsp.getResponseMessage());
                }

                // Every entry is checked. Entries with another cheque number are only logged, and
                // if several entries match, the state set by the last one remains.
                for (int i = 0; i < length; i++) {
                    Element element = lists.get(i);
                    String retElecChequeNo = element.getChildText("elecChequeNo");
                    // A missing elecChequeNo in an entry reads as null, which equalsIgnoreCase
                    // treats as a mismatch.
                    if (!paymentInfos[0].getPackageId().equalsIgnoreCase(retElecChequeNo)) {
                        log.info("银行返回电子凭证号" + retElecChequeNo + "和请求流水号" + paymentInfos[0].getPackageId() + "不一致.");
                    } else {
                        String transStatus = ParserUtils.getUnNullElementTextValue(element, "transStatus",
                                ResManager.loadKDString("交易状态", "QueryPayImpl_12", "ebg-aqap-banks-spdb-dc"));
                        String note = ParserUtils.getUnNullElementTextValue(element, "note",
                                ResManager.loadKDString("错误信息", "QueryPayImpl_13", "ebg-aqap-banks-spdb-dc"));
                        // Statuses 0 to 3 stay UNKNOWN, keeping the bank's status and note.
                        if ("0".equalsIgnoreCase(transStatus)
                                || "1".equalsIgnoreCase(transStatus)
                                || "2".equalsIgnoreCase(transStatus)
                                || "3".equalsIgnoreCase(transStatus)) {
                            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN,
                                    ResManager.loadKDString("交易结果未知", "QueryPayImpl_5", "ebg-aqap-banks-spdb-dc"),
                                    transStatus, note);
                        } else if ("4".equalsIgnoreCase(transStatus)) {
                            // Status 4 is final success.
                            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUCCESS, "", transStatus, note);
                        } else if ("8".equalsIgnoreCase(transStatus)
                                || "9".equalsIgnoreCase(transStatus)) {
                            // Statuses 8 and 9 are failure, with the bank's note kept alongside
                            // the status.
                            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, "", transStatus, note);
                        } else {
                            // Any other status stays UNKNOWN and keeps the raw status and note for
                            // checking with the bank.
                            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN,
                                    ResManager.loadKDString("返回未知'交易状态'码,请向银行核对该状态。交易受理编号为",
                                    "QueryPayImpl_14", "ebg-aqap-banks-spdb-dc"), transStatus, note);
                        }
                    }
                }
            }
        }
        // If no entry matched, this call leaves the payment's state as it was before the query.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

}

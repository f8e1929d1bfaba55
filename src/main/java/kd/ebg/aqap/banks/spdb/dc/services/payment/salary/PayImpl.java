/*
 * Builds and reads the bank's 5652 salary batch-submission message. The match method selects this
 * path for salary payments only when the 8802 route is not configured. The pack method turns one
 * batch of payments into an XML body, signs it and wraps it for transaction 5652. The parse method
 * checks the bank's reply and sets the state of every payment in the batch, storing the returned
 * entrust number on success. QueryPayImpl is the default class for querying these payments
 * afterwards.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.salary;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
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
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {
    public int getBatchSize() {
        return 200;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    public String getDeveloper() {
        return "sample developer";
    }

    public String getBizCode() {
        return "5652";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("10.1 5652代发工资文件提交/预校验;10.2 5626 代发工资信息查询;10.3 5630代发工资文件提交/预校验结果信息查询",
                "PayImpl_24", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }


    @Override
    public boolean match(PaymentInfo info) {
        // 代发工资业务且未配置走8802时使用本接口
        return isSalary(info) && !BankBusinessConfig.isUse8802ForSalary();
    }

    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The first payment supplies the batch-level fields (batch sequence id and payer account),
        // so an empty array fails here with an index error.
        PaymentInfo paymentInfo = paymentInfos[0];
        int len = paymentInfos.length;

        Element body = new Element("body");

        JDomUtils.addChild(body, "elecChequeNo", paymentInfo.getBankBatchSeqId());
        // Each branch reads its unit number from a different account setting and fails with a
        // service exception before any XML is sent if it is blank. Salary payments send business
        // type 1002 and others send 1001.
        if (UseConvertor.isSalary(paymentInfo)) {
            String unitNo = BankBusinessConfig.getUnitNo(paymentInfo.getAccNo());
            if (StringUtils.isEmpty(unitNo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发工资业务的‘单位编号’不能为空.请咨询银行获取并在银企云的'银企账户'的附加属性中进行维护。",
                        "PayImpl_25", "ebg-aqap-banks-spdb-dc", new Object[0]));
            }
            JDomUtils.addChild(body, "unitNo", unitNo.trim());
            JDomUtils.addChild(body, "businessType", "1002");
        } else {
            String unitNo = BankBusinessConfig.getUnitNoOther(paymentInfo.getAccNo());
            if (StringUtils.isEmpty(unitNo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发其他业务的‘单位编号’不能为空.请咨询银行获取并在银企云的'银企账户'的附加属性中进行维护。",
                        "PayImpl_26", "ebg-aqap-banks-spdb-dc", new Object[0]));
            }
            JDomUtils.addChild(body, "unitNo", unitNo.trim());
            JDomUtils.addChild(body, "businessType", "1001");
        }

        JDomUtils.addChild(body, "acctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "bespeakDate", "");
        JDomUtils.addChild(body, "totalNumber", String.valueOf(len));
        // The total-amount element is created empty at this point so that it comes before the list
        // in the XML. Its text is filled only after the loop has summed every amount.
        Element totalAmountElement = JDomUtils.addChild(body, "totalAmount");
        JDomUtils.addChild(body, "flag", "2");
        Element listsEle = JDomUtils.addChild(body, "lists");
        listsEle.setAttribute("name", "SalaryList");
        Element listEle = null;
        // The total adds the unrounded amounts and rounds once at the end, while each list entry
        // is rounded on its own. For example, two amounts of 1.005 each show 1.01 per line, but
        // the total is 2.010, which rounds to 2.01, not 2.02.
        BigDecimal totalAmt = new BigDecimal("0.00");
        for (int i = 0; i < len; i++) {
            listEle = JDomUtils.addChild(listsEle, "list");
            JDomUtils.addChild(listEle, "payeeAcctNo", paymentInfos[i].getIncomeAccNo());
            JDomUtils.addChild(listEle, "payeeName", paymentInfos[i].getIncomeAccName());
            JDomUtils.addChild(listEle, "amount", paymentInfos[i].getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            JDomUtils.addChild(listEle, "note", CommonUtils.getExplanationForSalary(paymentInfos[i]));
            totalAmt = totalAmt.add(paymentInfos[i].getAmount());
        }

        totalAmountElement.setText(totalAmt.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        // The body is serialized without an XML declaration in the request charset, and this exact
        // string is what gets signed.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());

        // 电子签名
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("5652", signedMsg);
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        // Any reply code other than AAAAAAA, compared case-insensitively, leaves every payment
        // UNKNOWN rather than failed, keeping the bank's code and message.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The signed data is validated and the body extracted only on the success path.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            String entrustSeqNo = body.getChildTextTrim("entrustSeqNo");
            // If the success reply has no entrust number, the payments stay UNKNOWN with a note
            // that their status must be synced later.
            if (StringUtils.isEmpty(entrustSeqNo)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("未返回'业务委托编号'，需要后续同步状态。", "PayImpl_27", "ebg-aqap-banks-spdb-dc", new Object[0]), "", "");
            } else {
                // Every payment in the batch is marked SUBMITED, and the single entrust number is
                // attached to all of them.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rsp.getResponseCode(), rsp.getResponseMessage());
                Packer.setEntrustSeqNo(paymentInfos, entrustSeqNo);
            }
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

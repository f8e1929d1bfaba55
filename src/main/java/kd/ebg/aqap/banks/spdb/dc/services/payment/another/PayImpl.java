/*
 * Submits salary-type disbursement batches to the bank under trade AQ52. pack reads the
 * per-account settings from BankBusinessConfig and fails before building anything if a required
 * one is blank. It then writes a header with totals and one LoopResult list entry per payment,
 * filled by PayContentUtils.packPayContent, and signs and wraps the body. parse maps the response
 * code to FAIL, UNKNOWN or SUBMITED for the whole batch. Final per-item results are left to
 * QueryPayImpl, which defaultQueryClass returns.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.another;

import java.util.Objects;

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
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {

    /**
     * Up to 500 payments share one request, and each becomes one list entry, so the totals cover
     * the whole array.
     */
    public int getBatchSize() {
        return 500;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    public String getDeveloper() {
        return "zhang san";
    }

    public String getBizCode() {
        return "AQ52";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("AQ52代收/代付交易提交", "PayImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo info) {
        // Salary payments whose explanation equals the localized "代发工资" text are excluded and
        // therefore never reach this class.
        return isSalary(info) && !Objects.equals(ResManager.loadKDString("代发工资", "PayImpl_2", "ebg-aqap-banks-spdb-dc", new Object[0]), info.getExplanation());
    }

    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        PaymentInfo info = paymentInfos[0];
        String accNo = info.getAccNo();
        Element body = new Element("body");

        //<transMasterID>123<transMasterID>
        String payMasterID = BankBusinessConfig.getPayMasterID(accNo);
        // Every configuration check runs before any child element is added, so a blank setting
        // throws and no partial message is produced.
        if (StringUtils.isEmpty(payMasterID)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("客户号为空，请到银企云的'银企账户'的附加属性中进行维护。", "PayImpl_3", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }

        //<onlyChannelFlag>0或1</onlyChannelFlag>必输;1表示指定某个单一渠道方代发。0为由银行指定渠道方模式（默认），所以，无论填0或1，都在此报文中必输项
        String payChannelNo = BankBusinessConfig.getPayChannelNo(accNo);
        // When the unique-channel setting is on, the channel number becomes mandatory. Otherwise
        // it is neither checked nor sent.
        boolean unique = BankBusinessConfig.isUniqueChannelno(accNo);
        if (unique) {
            if (StringUtils.isEmpty(payChannelNo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发支付渠道编号为空，请到银企云的'银企账户'的附加属性中进行维护。", "PayImpl_4", "ebg-aqap-banks-spdb-dc", new Object[0]));
            }
        }

        //<projectNumber>en…20</projectNumber>
        String projectNumber = BankBusinessConfig.getProjectNumber(accNo);
        if (StringUtils.isEmpty(projectNumber)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发项目编号为空，请到银企云的'银企账户'的附加属性中进行维护。", "PayImpl_5", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        //<projectName>en…100</projectName>
        String projectName = BankBusinessConfig.getProjectName(accNo);
        if (StringUtils.isEmpty(projectName)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发项目名称为空，请到银企云的'银企账户'的附加属性中进行维护。", "PayImpl_6", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        //<costItemCode>en…20</costItemCode>
        String feeNo = BankBusinessConfig.getFeeNo(accNo);
        if (StringUtils.isEmpty(feeNo)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发费项代码为空，请到银企云的'银企账户'的附加属性中进行维护。", "PayImpl_7", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        JDomUtils.addChild(body, "transMasterID", payMasterID);
        // onlyChannelFlag is always sent, as "1" with thirdChannelID for a single channel and as
        // "0" alone otherwise.
        if (unique) {
            JDomUtils.addChild(body, "onlyChannelFlag", "1");
            JDomUtils.addChild(body, "thirdChannelID", payChannelNo);
        } else {
            JDomUtils.addChild(body, "onlyChannelFlag", "0");
        }

        JDomUtils.addChild(body, "projectNumber", projectNumber);
        JDomUtils.addChild(body, "projectName", projectName);
        JDomUtils.addChild(body, "costItemCode", feeNo);
        JDomUtils.addChild(body, "transType", "2");
        // The count and total are taken from the whole array, so they agree with the number of
        // list entries written below.
        JDomUtils.addChild(body, "totalNumber", paymentInfos.length + "");
        JDomUtils.addChild(body, "totalAmount", PackerUtils.getTotalAmount(paymentInfos));
        // The batch sequence id of the first payment identifies the batch. The other payments are
        // assumed to share it.
        JDomUtils.addChild(body, "elecChequeNo", info.getBankBatchSeqId());
        //这里的逻辑需要保证唯一性
        JDomUtils.addChild(body, "batchNo", MillisSequnce.INSTANCE.getSequnce());

        // The lists element and its name attribute give the same LoopResult structure that
        // PayContentUtils.parseResult reads.
        Element lists = JDomUtils.addChild(body, "lists");
        // <lists name="LoopResult"> <list>
        lists.setAttribute(new Attribute("name", "LoopResult"));

        for (PaymentInfo paymentInfo : paymentInfos) {
            Element list = JDomUtils.addChild(lists, "list");
            String payContent = PayContentUtils.packPayContent(paymentInfo);
            JDomUtils.addChild(list, "detailedContent", payContent);
        }
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        // The wrapper uses getBizCode, so the header carries "AQ52".
        return Packer.packToReqMsg(getBizCode(), signedMsg);
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        // Only "EYY8968" is treated as a definite failure for every payment in the batch. Any
        // other non-"AAAAAAA" code marks them all UNKNOWN.
        if ("EYY8968".equalsIgnoreCase(rsp.getResponseCode())) {
            // 直接返回失败
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // Success only means the batch was accepted. Every payment is set to SUBMITED with a
            // "bank processing" message and empty codes, and the real outcome is not in this
            // response.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayImpl_8", "ebg-aqap-banks-spdb-dc", new Object[0]), "", "");
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}

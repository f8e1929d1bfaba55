/*
 * Sends the bank's balance-reconciliation feedback for one account and maps the bank's reply onto
 * the reconciliation detail. pack builds a body from the detail's checkDate business field, which
 * QueryBalanceBillImpl stores when it builds the detail. It signs that body with the shared
 * Signature instance and wraps it under the ER43 code. parse checks the reply's response code,
 * validates the signature and turns dealStatus into a reconciliation state on the same detail.
 * Only an agreeing result can be sent.
 */
package kd.ebg.aqap.banks.spdb.dc.services.balance.balanceCheck;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 余额对账确认
 */
public class BalanceReconciliationImpl extends AbstractBalanceReconciliationImpl
        implements IBalanceReconciliation {
    @Override
    public String pack(BankBalanceReconciliationRequest bankBalanceReconciliationRequest) {
        BalanceReconciliationDetail detail = bankBalanceReconciliationRequest.getDetail();
        String checkDate = detail.getBiz("checkDate");
        String checkStatus = detail.getCheckStatus();
        // A checkStatus of "N" is rejected before any XML is built, so every message sent reports
        // agreement; that is why isSame is fixed to "1" below.
        if ("N".equals(checkStatus)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂时不支持不相符对账", "BalanceReconciliationImpl_3", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        Element body = new Element("body");
        String accNo = detail.getAccNo();
        // Without the checkDate business field the feedback cannot be tied to a bank statement, so
        // the request fails here instead of being sent.
        if (StringUtils.isEmpty(checkDate)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账单账期为空无法进行对账反馈", "BalanceReconciliationImpl_2", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        JDomUtils.addChild(body, "checkDate", checkDate);
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "isSame", "1");
        // The body is serialized without an XML declaration in the request charset, and that exact
        // string is what gets signed, so an element added after this line would not be covered by
        // the signature.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());

        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("ER43", signedMsg);
    }

    @Override
    public EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest bankBalanceReconciliationRequest, String responseStr) {

        BankResponse rsp = ParserRsp.parseRsp(responseStr);

        // The response code is checked before the signature is validated, so a bank-side error
        // surfaces with its code and message instead of as a signature or parse failure.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            //银行返回失败，直接组装响应异常报文
            String errorMsg = String.format(ResManager.loadKDString("余额对账反馈异常 :%s。", "BalanceReconciliationImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]), StringUtils.catWithSpace(rsp.getResponseCode(), rsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        BalanceReconciliationDetail detail = bankBalanceReconciliationRequest.getDetail();

        String dealStatus = body.getChildText("dealStatus");
        // dealStatus must be an integer; a missing or non-numeric value makes parseInt throw. "0"
        // or any positive value gives SUCCESS, "-1" gives FAIL, and any value below that, such as
        // "-2", gives UNKNOWN; the raw value is kept as the state code.
        int status = Integer.parseInt(dealStatus);
        if (status >= 0) {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.SUCCESS, dealStatus, BalanceReconciliationState.SUCCESS.getCnName());
        } else if (status == -1) {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.FAIL, dealStatus, BalanceReconciliationState.FAIL.getCnName());
        } else {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.UNKNOWN, dealStatus, BalanceReconciliationState.UNKNOWN.getCnName());
        }

        // The detail from the request is updated in place and returned in the response.
        return new EBBankBalanceReconciliationResponse(detail);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ER43";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额对账反馈", "BalanceReconciliationImpl_0", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceReconciliationRequest bankBalanceReconciliationRequest) {
        // Returns true for every request, whatever its content.
        return true;
    }
}

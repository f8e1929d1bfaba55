/*
 * Queries the bank's balance statement for one account and account period and reduces the returned
 * rows to at most one reconciliation detail. The period comes from the checkDate running
 * parameter, which QueryBalanceCheckDateImpl sets just before calling doBiz on a new instance of
 * this class, so pack depends on that call order. parse checks the response code, validates the
 * signature and sums the bank balances of rows in the requested currency. It produces a detail
 * only when some row carries currency "01", and stores checkDate on it for the later feedback
 * message.
 */
package kd.ebg.aqap.banks.spdb.dc.services.balance.balanceCheck;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.services.Check;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceStatementImpl;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 余额对账查询
 */
public class QueryBalanceBillImpl extends AbstractBalanceStatementImpl {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryBalanceBillImpl.class);


    @Override
    public String pack(BankBalanceStatementRequest bankBalanceStatementRequest) {

        Element body = new Element("body");
        String accNo = bankBalanceStatementRequest.getAccNo();
        // The period is taken from the request context, not from the request object, so pack only
        // has a period when the account-period query has stored one first.
        JDomUtils.addChild(body, "checkDate", RequestContextUtils.getRunningParam("checkDate"));
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "checkStatus", "1");
        // Only the first page is requested: rows from number 1, at most 50 of them; later pages
        // are not fetched.
        JDomUtils.addChild(body, "beginNumber", "1");
        JDomUtils.addChild(body, "queryNumber", "50");
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        log.info("签名前报文==" + srcSign);
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("FP99", signedMsg);
    }

    @Override
    public EBBankBalanceStatementResponse parse(BankBalanceStatementRequest bankBalanceStatementRequest, String responseStr) {
        BankResponse rsp = ParserRsp.parseRsp(responseStr);

        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            //银行返回失败，直接组装响应异常报文
            String errorMsg = String.format(ResManager.loadKDString("余额对账账单查询失败 :%s。", "QueryBalanceBillImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]), StringUtils.catWithSpace(rsp.getResponseCode(), rsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        List<BalanceReconciliationDetail> detailList = new ArrayList<>(5);
        Element lists = Check.checkNoNullChildElement(body, "lists");
        List<Element> list = lists.getChildren("list");
        BigDecimal balance = new BigDecimal("0.0");
        String currency = "";
        for (Element element : list) {
            String rowCurrency = element.getChildText("currency");
            // "RMB" is normalized to "01" so both spellings are treated alike in the currency
            // checks below.
            if ("RMB".equals(rowCurrency)) {
                rowCurrency = "01";
            }
            if ("01".equals(rowCurrency)) {
                currency = rowCurrency;
            }
            String bankBalance = element.getChildText("bankBalance");
            // Only non-empty balances whose normalized currency equals the request's currency are
            // added; for example, rows of 100.50 ("RMB") and 20.00 ("01") with request currency
            // "01" sum to 120.50.
            if (StringUtils.isNotEmpty(bankBalance) && rowCurrency.equals(bankBalanceStatementRequest.getCurrency())) {
                balance = balance.add(new BigDecimal(bankBalance));
            }
        }
        // currency stays empty unless some row had "01" after normalization; otherwise an empty
        // list is returned and only a log line records it.
        if ("01".equals(currency)) {
            String checkDate = body.getChildText("checkDate");

            BalanceReconciliationDetail detail = new BalanceReconciliationDetail();
            detail.setBalance(balance.toPlainString());
            detail.setAccNo(bankBalanceStatementRequest.getAccNo());
            // The month is the first six characters of checkDate, so checkDate must be present and
            // at least six characters long; a yyyyMMdd value gives yyyyMM.
            detail.setMonth(checkDate.substring(0, 6));
            detail.setCurrency(currency);
            // Kept as a business field because BalanceReconciliationImpl.pack reads checkDate from
            // the detail when sending feedback.
            detail.setBiz("checkDate", checkDate);
            detailList.add(detail);
            return new EBBankBalanceStatementResponse(detailList);
        } else {
            log.info("本次余额对账单查询没有返回人民币账户");
        }
        return new EBBankBalanceStatementResponse(detailList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "FP99";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额对账账单查询", "QueryBalanceBillImpl_0", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceStatementRequest bankBalanceStatementRequest) {
        // Returns false; this class is reached through QueryBalanceCheckDateImpl, which calls its
        // doBiz directly.
        return false;
    }
}

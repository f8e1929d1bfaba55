/*
 * Looks up the bank's reconciliation account period for one account and month, then fetches that
 * period's balance statement. pack asks for the whole of the request's start month. parse takes
 * the first returned period, puts its checkDate into the request context and runs
 * QueryBalanceBillImpl through doBiz with the same request; that class reads the context value in
 * its own pack. The statement number from the period row is then stamped on every detail the bill
 * query returned.
 */
package kd.ebg.aqap.banks.spdb.dc.services.balance.balanceCheck;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.services.Check;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceStatementImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 余额对账账期查询
 */
public class QueryBalanceCheckDateImpl extends AbstractBalanceStatementImpl implements IBalanceStatement {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryBalanceCheckDateImpl.class);

    @Override
    public int getMonthSpan() {
        // One month per query, matching pack, which covers only the start month.
        return 1;
    }

    @Override
    public String pack(BankBalanceStatementRequest bankBalanceStatementRequest) {
        Element body = new Element("body");
        String accNo = bankBalanceStatementRequest.getAccNo();
        // transMasterID is looked up from bank configuration by account number.
        String transMasterID = BankBusinessConfig.getPayMasterID(accNo);
        JDomUtils.addChild(body, "transMasterID", transMasterID);
        JDomUtils.addChild(body, "acctNo", accNo);
        String startMonth = bankBalanceStatementRequest.getStartMonth();
        // startMonth is expected as yyyyMM; appending "01" gives the first day, which must parse
        // under yyyyMMdd or the query fails here.
        String beginDate = startMonth + "01";
        LocalDate localDate = LocalDateUtil.parserDate(beginDate, "yyyyMMdd");
        int lastDay = localDate.lengthOfMonth();
        JDomUtils.addChild(body, "beginDate", beginDate);
        // lengthOfMonth is always 28 to 31, so appending it gives a valid eight-character last
        // day; for a 30-day month the range runs from startMonth+"01" to startMonth+"30".
        JDomUtils.addChild(body, "endDate", startMonth + lastDay);
        JDomUtils.addChild(body, "beginNumber", "1");
        JDomUtils.addChild(body, "queryNumber", "50");
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        log.info("签名前报文==" + srcSign);
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("FW47", signedMsg);
    }

    @Override
    public EBBankBalanceStatementResponse parse(BankBalanceStatementRequest bankBalanceStatementRequest, String responseStr) {
        BankResponse rsp = ParserRsp.parseRsp(responseStr);

        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            //银行返回失败，直接组装响应异常报文
            String errorMsg = String.format(ResManager.loadKDString("余额对账账期查询失败 :%s。", "QueryBalanceCheckDateImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]), StringUtils.catWithSpace(rsp.getResponseCode(), rsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        Element lists = Check.checkNoNullChildElement(body, "lists");
        List<Element> list = lists.getChildren("list");
        // No period for this month means there is no statement to fetch, so an empty response is
        // returned without calling the bill query.
        if (list.isEmpty()) {
            return new EBBankBalanceStatementResponse(new ArrayList<>(16));
        }
        // Only the first row is used, even if the bank returns several periods.
        Element element = list.get(0);
        String checkDate = element.getChildText("checkDate");
        String checkNo = element.getChildText("checkNo");

        // Must be set before doBiz below, since QueryBalanceBillImpl.pack takes its checkDate from
        // this running parameter.
        RequestContextUtils.setRunningParam("checkDate", checkDate);
        QueryBalanceBillImpl queryBalanceBill = new QueryBalanceBillImpl();
        EBBankBalanceStatementResponse ebBankBalanceStatementResponse = queryBalanceBill.doBiz(bankBalanceStatementRequest);
        // checkNo is applied to each detail; with an empty detail list nothing is stamped.
        ebBankBalanceStatementResponse.getDetails().forEach(detail -> {
            detail.setStatementNo(checkNo);
        });
        return ebBankBalanceStatementResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "FW47";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额对账账期查询", "QueryBalanceCheckDateImpl_0", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceStatementRequest bankBalanceStatementRequest) {
        return true;
    }
}

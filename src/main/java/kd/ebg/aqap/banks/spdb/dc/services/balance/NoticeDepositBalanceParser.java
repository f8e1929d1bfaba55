/*
 * Parses a notice-deposit balance response and extracts the balance of the one requested account.
 * Rows are indexed by notice account number, and the outcome has three cases. A matching non-empty
 * balance gives a one-entry response. A miss on a full page gives an empty response, which
 * TodayBalanceImpl reads as a request for the next page. A miss on a shorter page throws.
 */
package kd.ebg.aqap.banks.spdb.dc.services.balance;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.services.Check;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.BalanceUtil;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NoticeDepositBalanceParser
{
    public static EBBankBalanceResponse parseNoticeDepositBalance(BankBalanceRequest rqst, String rspStr) {
        BankResponse rsp = ParserRsp.parseRsp(rspStr);
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        Element lists = Check.checkNoNullChildElement(body,"lists");
        String amount = body.getChildText("amount");
        HashMap<String, String> balanceMap = new HashMap<>(16);
        List<Element> list = lists.getChildren("list");
        int length = list.size();
        for (int i = 0; i < length; i++) {
            Element e = list.get(i);
            String balance = e.getChildText("balance");
            String noticeAcctNo = e.getChildText("noticeAcctNo");
            // A repeated notice account number keeps the balance of its last row.
            balanceMap.put(noticeAcctNo, balance);
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        String accNo = rqst.getAcnt().getAccNo();
        String balance = balanceMap.get(accNo);
        // A null or empty balance counts as not found. The bank account built here carries only
        // the number, the currency comes from the request, and the time is now rather than a date
        // from the bank.
        if (balance != null && !balance.isEmpty()) {
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(accNo);
            balanceInfo.setBankAcnt(acnt);
            balanceInfo.setBankCurrency(rqst.getBankCurrency());
            BalanceUtil.setCurrentBalance(balanceInfo, balance);
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
        }
        // A page holding at least 99 rows may be followed by more, so the miss is not final. With
        // 40 rows the list is exhausted and the account is reported missing.
        if (length >= TodayBalanceImpl.queryNumber) {
            return new EBBankBalanceResponse(new ArrayList<>(16));
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("没有找到该账号余额。", "NoticeDepositBalanceParser_1", "ebg-aqap-banks-spdb-dc", new Object[0]));
    }
}

/*
 * Serves the current-day balance query for three account kinds, chosen by the configured account
 * type on each pack and parse call. Ordinary accounts are all sent in one 4402 request and parsed
 * in one pass. Notice accounts (FB20) and fixed accounts (FT20) are queried one page of
 * queryNumber records at a time until the requested account appears. Paging runs through the
 * inherited current-page and last-page state: pack turns the current page into a 1-based start
 * record, and parse advances the page by queryNumber when a full page misses the account.
 */
package kd.ebg.aqap.banks.spdb.dc.services.balance;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.services.Check;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    /**
     * Page size of each paged request, shared with NoticeDepositBalancePacker and
     * NoticeDepositBalanceParser. A page with at least this many rows is treated as possibly
     * incomplete.
     */
    public static final int queryNumber = 99;

    @Override
    public String pack(BankBalanceRequest request) {
        // The account type is read again from configuration here, in parse and in isSupportPage,
        // so all three take the same branch for one account.
        if ("notice".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            return packNoticeDepositBalance(request);
        } else if ("fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            return packFixedBalance(request);
        }
        // Ordinary accounts always take a single round, so paging is closed before the request is
        // built.
        setLastPage(true);
        return packNormalTodayBalance(request);
    }

    public String packNoticeDepositBalance(BankBalanceRequest rqst) {
        // The current page holds a record offset, so an offset of 0 gives start record 1. After
        // one miss advances it by 99, the next request starts at record 100.
        int beginNumber = Integer.parseInt(getCurrentPage()) + 1;
        String beginNumberStr = String.valueOf(beginNumber);
        Element body = new Element("body");
        String transMasterID = BankBusinessConfig.getPayMasterID(rqst.getAcnt().getAccNo());
        JDomUtils.addChild(body, "transMasterID", transMasterID);
        // This request sends status 0 and a start record taken from the paging state, whereas
        // NoticeDepositBalancePacker sends status 2 and always starts at 1.
        JDomUtils.addChild(body, "status", "0");
        JDomUtils.addChild(body, "queryType", "0");
        JDomUtils.addChild(body, "beginNumber", beginNumberStr);
        JDomUtils.addChild(body, "queryNumber", String.valueOf(queryNumber));
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("FB20", signedMsg);
    }

    public String packFixedBalance(BankBalanceRequest rqst) {
        int beginNumber = Integer.parseInt(getCurrentPage()) + 1;
        String beginNumberStr = String.valueOf(beginNumber);
        Element body = new Element("body");
        // The fixed request has no status or queryType. It carries the same configured master ID
        // and paging fields and goes out under FT20.
        String transMasterID = BankBusinessConfig.getPayMasterID(rqst.getAcnt().getAccNo());
        JDomUtils.addChild(body, "transMasterID", transMasterID);
        JDomUtils.addChild(body, "beginNumber", beginNumberStr);
        JDomUtils.addChild(body, "queryNumber", String.valueOf(queryNumber));
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("FT20", signedMsg);
    }

    private String packNormalTodayBalance(BankBalanceRequest rqst) {
        List<BankAcnt> bankAcntList = rqst.getBankAcntList();
        Element body = new Element("body");
        // One lists element named acctList holds one list element with an acctNo child per
        // account, each padded to 20 characters. An empty account list sends the list with no
        // acctNo.
        Element lists = JDomUtils.addChild(body, "lists");
        lists.setAttribute("name", "acctList");
        Element list = JDomUtils.addChild(lists, "list");
        bankAcntList.forEach(acnt -> {
            JDomUtils.addChild(list, "acctNo", StringLength.fixed(acnt.getAccNo(), " ", 20, false));
        });
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("4402", signedMsg);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        // Set first so that every branch ends paging unless it finds a full page without the
        // account. A thrown exception also leaves it set.
        setLastPage(true);
        if ("notice".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            EBBankBalanceResponse response = NoticeDepositBalanceParser.parseNoticeDepositBalance(request, responseStr);
            // The parser returns an empty result only for a full page without the account. A miss
            // on a shorter page has already thrown, so paging stops at the end of the data.
            if (response.getBalances().isEmpty()) {
                //翻页查询，直到找到所需账号的余额
                setLastPage(false);
                // Moves the offset one page on, for example from 0 to 99, so the next start record
                // goes from 1 to 100.
                setCurrentPage(Integer.parseInt(getCurrentPage()) + queryNumber);
            }
            return response;
        } else if ("fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            return parseFixedBalance(request, responseStr);
        }
        return parserNormalTodayBalance(request, responseStr);
    }

    //定期余额解析逻辑
    public EBBankBalanceResponse parseFixedBalance(BankBalanceRequest rqst, String rspStr) {
        // Does the same lookup as the notice parser, but keyed by acctNo and with its own paging.
        // A hit returns one balance dated now, a full-page miss reopens paging and returns an
        // empty list, and a short-page miss throws.
        BankResponse rsp = ParserRsp.parseRsp(rspStr);
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        //列表结构，每页数量最多为 queryNumber
        Element lists = Check.checkNoNullChildElement(body,"lists");
        HashMap<String, String> balanceMap = new HashMap<>(16);
        List<Element> list = lists.getChildren("list");
        int length = list.size();
        for (int i = 0; i < length; i++) {
            Element e = list.get(i);
            //账户余额
            String balance = e.getChildText("balance");
            //账号
            String acctNo = e.getChildText("acctNo");
            // A repeated account number keeps the balance of its last row.
            balanceMap.put(acctNo, balance);
        }
        log.info("银行返回" + length + "个账户余额结果");
        BalanceInfo balanceInfo = new BalanceInfo();
        String accNo = rqst.getAcnt().getAccNo();
        String balance = balanceMap.get(accNo);
        // A null or empty balance counts as not found. The account object carries only the number,
        // and the currency comes from the request.
        if (balance != null && !balance.isEmpty()) {
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(accNo);
            balanceInfo.setBankAcnt(acnt);
            balanceInfo.setBankCurrency(rqst.getBankCurrency());
            setCurrentBalance(balanceInfo, balance);
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
        } else {
            //翻页查询，直到找到所需账号的余额
            if(length >= queryNumber){
                // With 99 or more rows there may be more pages, so paging is reopened and the
                // offset moves on by one page. The empty list tells the caller nothing has been
                // found yet.
                setLastPage(false);
                int nextTag = Integer.parseInt(getCurrentPage());
                nextTag += queryNumber;
                setCurrentPage(nextTag);
                List<BalanceInfo> balances = new ArrayList<>(16);
                return new EBBankBalanceResponse(balances);
            }
        }
        // Reached only when the account is missing from a page shorter than queryNumber, which
        // means every page has been read.
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("没有找到该账号余额。",
                "TodayBalanceImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]));
    }

    /**
     * Each returned row becomes one balance, matched to the request's accounts through setBankAcnt
     * by the trimmed acctNo. Only balance and canUseBalance are stored, the time is now, and the
     * currency is always the request's.
     */
    private EBBankBalanceResponse parserNormalTodayBalance(BankBalanceRequest rqst, String rspStr) {
        BankResponse rsp = ParserRsp.parseRsp(rspStr);
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        Element lists = Check.checkNoNullChildElement(body,"lists");
        List<Element> list = lists.getChildren("list");
        int length = list.size();
        log.info("银行返回" + length + "个账户余额结果");
        List<BalanceInfo> balances = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            Element element = list.get(i);
            //账号
            String acctNo = element.getChildTextTrim("acctNo");
            String masterID = element.getChildTextTrim("masterID");
            //账户余额
            String balStr = element.getChildTextTrim("balance");
            //预留余额
            String reserveBalance = element.getChildTextTrim("reserveBalance");
            //被冻结余额
            String freezeBalance = element.getChildTextTrim("freezeBalance");
            //被控余额
            String cortrolBalance = element.getChildTextTrim("cortrolBalance");
            //可用余额
            String canUseBalance = element.getChildTextTrim("canUseBalance");
            //透支余额
            String overdraftBalance = element.getChildTextTrim("overdraftBalance");
            BalanceInfo balance = new BalanceInfo();
            setBankAcnt(balance, rqst.getBankAcntList(), acctNo);
            setCurrentBalance(balance, balStr);
            setAvailableBalance(balance, canUseBalance);
            balance.setBalanceDateTime(LocalDateTime.now());
            balance.setBankCurrency(rqst.getBankCurrency());
            balances.add(balance);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return "chen hao";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("4.1 帐户余额查询(4402)", "TodayBalanceImpl_5", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当日余额", "TodayBalanceImpl_6", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean isSupportPage(BankBalanceRequest request) {
        // Only notice and fixed accounts page. Ordinary accounts return false, which matches the
        // single-round path in pack.
        if ("notice".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            //通知余额查询每次可查询99个账户
            return true;
        } else if ("fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            return true;
        }
        return false;
    }

}

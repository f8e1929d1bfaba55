/*
 * Builds and parses the bank's historical balance query for ordinary current accounts through the
 * pack and parse pair. pack refuses accounts configured as notice or fixed deposits. Otherwise
 * packNormalHisBalance signs an XML body holding the padded account number and the date range, and
 * wraps it under transaction code 4403. parse checks the response code, verifies the signature to
 * get the payload, and turns each returned list entry into one dated BalanceInfo. limitDate and
 * queryDays report fixed limits of 28 days back and 30 days.
 */
package kd.ebg.aqap.banks.spdb.dc.services.balance;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.services.Check;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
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
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance
{
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest request) {
        // The account type comes from per-account configuration and is compared ignoring case.
        // Notice and fixed accounts fail here before any message is built, so only other types
        // reach the bank.
        if ("notice".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("通知余额不支持查询历史余额。",
                    "HisBalanceImpl_0", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        else if ("fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("定期户余额不支持查询历史余额。",
                    "HisBalanceImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        return packNormalHisBalance(request);
    }
    public String packNormalHisBalance(BankBalanceRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        String accNo = acnt.getAccNo();
        Element body = new Element("body");
        // The account number is fixed to 20 characters with space filler, so a 12-character number
        // carries 8 spaces. The today-balance request uses the same padding.
        String acctNoFixLength = StringLength.fixed(accNo, " ", 20, false);
        JDomUtils.addChild(body, "acctNo", acctNoFixLength);
        // Both dates are written in BASIC_ISO_DATE form, eight digits of year, month and day with
        // no separators.
        JDomUtils.addChild(body, "beginDate", rqst.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "endDate", rqst.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        // The body is serialised without an XML declaration in the request charset, and that exact
        // text is signed. Any child added after this line would not be covered by the signature.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("4403", signedMsg);
    }
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        // Any code other than the success code, compared ignoring case, aborts with the bank's
        // code and message before the signature is checked.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(rsp.getResponseCode(), rsp.getResponseMessage()));
        } else {
            // validateSignedData yields the signed payload, which is then parsed as the XML body.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            String acctNo = body.getChildText("acctNo");
            // Account number and currency fall back to the request's values when the bank leaves
            // them empty. The one account number then applies to every returned row.
            if (StringUtils.isEmpty(acctNo)) {
                acctNo = request.getAcnt().getAccNo();
            }
            String currency = body.getChildText("currency");
            if(StringUtils.isEmpty(currency)){
                currency = request.getBankCurrency();
            }
            // The lists element must be present. If it has no list children, the result is an
            // empty response.
            Element lists = Check.checkNoNullChildElement(body,"lists");
            List<Element> list = lists.getChildren("list");
            int length = list.size();
            BalanceInfo[] balances = new BalanceInfo[length];
            for (int i = 0; i < length; i++) {
                Element element = list.get(i);
                String balanceStr = element.getChildTextTrim("balance");
                BalanceInfo balance = new BalanceInfo();
                setBankAcnt(balance,request.getBankAcntList(),acctNo);
                setCurrentBalance(balance, balanceStr);
                String transDate = JDomUtils.getChildText(element,"transDate");
                // transDate is expected as eight digits yyyyMMdd. Appending six zeros makes a
                // 14-digit stamp, so each row is dated at 00:00:00 of its day; a different length
                // would not fit the pattern.
                setBalanceDateTime(balance, transDate+"000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                // Both the request currency and the returned or fallback currency are passed to
                // setBankCurrency.
                setBankCurrency(balance,request.getBankCurrency(),currency);
                balances[i] = balance;
            }
            return new EBBankBalanceResponse(Lists.newArrayList(balances));
        }
    }
    @Override
    public LocalDate limitDate() {
        // Recomputed on each call from the system clock as today minus 28 days.
        return LocalDate.now().minusDays(28);
    }

    @Override
    public String getDeveloper() {
        return "chen hao";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("对公活期账户历史余额查询（4403）", "HisBalanceImpl_3", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公活期账户历史余额查询。", "HisBalanceImpl_4", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }

    @Override
    public int queryDays() {
        // A fixed 30 days, separate from the 28-day value used by limitDate.
        return 30;
    }

}

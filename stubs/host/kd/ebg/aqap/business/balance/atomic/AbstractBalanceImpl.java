// Stand-in for the EBG host class kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl: the balance entry with its paging, and helpers that fill BalanceInfo.
package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankServiceImpl;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractBalanceImpl extends AbstractBankServiceImpl<BankBalanceRequest, EBBankBalanceResponse> {

    /**
     * Asks the bank page by page while the service pages and the last page is not reached, gathering the balances.
     */
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        setCurrentPage("0");
        setLastPage(true);
        List<BalanceInfo> balances = new ArrayList<>(16);
        do {
            balances.addAll(doBiz(request).getBalances());
        } while (isSupportPage(request) && !isLastPage());
        return new EBBankBalanceResponse(balances);
    }

    public boolean isSupportPage(BankBalanceRequest request) {
        return false;
    }

    protected void setCurrentBalance(BalanceInfo balance, String amount) {
        balance.setCurrentBalance(new BigDecimal(amount.trim()));
    }

    protected void setAvailableBalance(BalanceInfo balance, String amount) {
        balance.setAvailableBalance(new BigDecimal(amount.trim()));
    }

    protected void setBankAcnt(BalanceInfo balance, List<BankAcnt> bankAcnts, String accNo) {
        for (BankAcnt acnt : bankAcnts) {
            if (acnt.getAccNo().trim().equals(accNo.trim())) {
                balance.setBankAcnt(acnt);
                return;
            }
        }
    }

    protected void setBalanceDateTime(BalanceInfo balance, String dateTime, DateTimeFormatter formatter) {
        balance.setBalanceDateTime(LocalDateTime.parse(dateTime, formatter));
    }

    /**
     * The currency the host asked in, else the one the bank answered.
     */
    protected void setBankCurrency(BalanceInfo balance, String requestCurrency, String bankCurrency) {
        balance.setBankCurrency(StringUtils.isEmpty(requestCurrency) ? bankCurrency : requestCurrency);
    }
}

// Stand-in for the EBG host interface kd.ebg.aqap.business.balance.atomic.IHisBalance: history balances within the bank's limits.
package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IHisBalance extends IBankService {

    LocalDate limitDate();

    int queryDays();

    EBBankBalanceResponse balance(BankBalanceRequest request);

    /**
     * Refuses a start before limitDate() or a span over queryDays() days, else asks the bank.
     */
    default EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        if (request.getStartDate().isBefore(limitDate())) {
            throw EBExceiptionUtil.serviceException(String.format("历史余额只能查询%s及以后的日期。", limitDate()));
        }
        if (ChronoUnit.DAYS.between(request.getStartDate(), request.getEndDate()) + 1 > queryDays()) {
            throw EBExceiptionUtil.serviceException(String.format("历史余额一次最多查询%d天。", queryDays()));
        }
        return balance(request);
    }
}

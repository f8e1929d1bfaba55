// Stand-in for the EBG host class kd.ebg.aqap.common.model.BalanceReconciliationDetail.
package kd.ebg.aqap.common.model;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;

public class BalanceReconciliationDetail {
    private String accNo;
    private String checkStatus;
    private String balance;
    private String month;
    private String currency;
    private String statementNo;
    private BalanceReconciliationState reconciliationState;
    private String reconciliationCode;
    private String reconciliationMsg;
    private final Map<String, String> biz = new HashMap<>();

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBiz(String key) {
        return biz.get(key);
    }

    public void setBiz(String key, String value) {
        biz.put(key, value);
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatementNo() {
        return statementNo;
    }

    public void setStatementNo(String statementNo) {
        this.statementNo = statementNo;
    }

    public BalanceReconciliationState getReconciliationState() {
        return reconciliationState;
    }

    public void setReconciliationState(BalanceReconciliationState reconciliationState) {
        this.reconciliationState = reconciliationState;
    }

    public void setReconciliationCode(String reconciliationCode) {
        this.reconciliationCode = reconciliationCode;
    }

    public String getReconciliationMsg() {
        return reconciliationMsg;
    }

    public void setReconciliationMsg(String reconciliationMsg) {
        this.reconciliationMsg = reconciliationMsg;
    }
}

// Stand-in for the EBG host class kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest.
package kd.ebg.aqap.business.balancereconciliation.bank;

public class BankBalanceStatementRequest {
    private final String accNo;
    private final String currency;
    private final String startMonth;

    public BankBalanceStatementRequest(String accNo, String currency, String startMonth) {
        this.accNo = accNo;
        this.currency = currency;
        this.startMonth = startMonth;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getCurrency() {
        return currency;
    }

    // yyyyMM
    public String getStartMonth() {
        return startMonth;
    }
}

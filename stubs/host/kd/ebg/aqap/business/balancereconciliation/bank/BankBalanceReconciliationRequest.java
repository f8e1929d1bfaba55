// Stand-in for the EBG host class kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest.
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;

public class BankBalanceReconciliationRequest {
    private final BalanceReconciliationDetail detail;

    public BankBalanceReconciliationRequest(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }

    public BalanceReconciliationDetail getDetail() {
        return detail;
    }
}

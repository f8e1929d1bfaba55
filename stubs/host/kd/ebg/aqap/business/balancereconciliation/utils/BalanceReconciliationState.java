// Stand-in for the EBG host class kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState.
package kd.ebg.aqap.business.balancereconciliation.utils;

public enum BalanceReconciliationState {
    SUCCESS("成功"), FAIL("失败"), UNKNOWN("未知");

    private final String cnName;

    BalanceReconciliationState(String cnName) {
        this.cnName = cnName;
    }

    public String getCnName() {
        return cnName;
    }
}

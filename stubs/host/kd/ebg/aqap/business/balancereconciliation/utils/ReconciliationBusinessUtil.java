// Stand-in for the EBG host class kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil.
package kd.ebg.aqap.business.balancereconciliation.utils;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;

public class ReconciliationBusinessUtil {

    public static void setBalanceReconciliationState(BalanceReconciliationDetail detail, BalanceReconciliationState state,
                                                     String bankCode, String msg) {
        detail.setReconciliationState(state);
        detail.setReconciliationCode(bankCode);
        detail.setReconciliationMsg(msg);
    }
}

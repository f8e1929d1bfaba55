// Stand-in for the EBG host class kd.ebg.aqap.business.util.BalanceUtil.
package kd.ebg.aqap.business.util;

import java.math.BigDecimal;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;

public class BalanceUtil {

    public static void setCurrentBalance(BalanceInfo info, String balance) {
        info.setCurrentBalance(new BigDecimal(balance.trim()));
    }
}

// Stand-in for the EBG host class kd.ebg.aqap.business.util.PayStatusMatchUtil.
package kd.ebg.aqap.business.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

// Flags: withAmount adds the amount to the key, withAccName adds the payee name (the payee account is always in it).
public class PayStatusMatchUtil {

    public static String getKeyByPaymentInfo(PaymentInfo info, boolean withAmount, boolean withAccName) {
        StringBuilder key = new StringBuilder(String.valueOf(info.getIncomeAccNo()));
        if (withAccName) {
            key.append('|').append(info.getIncomeAccName());
        }
        if (withAmount) {
            key.append('|').append(info.getAmount() == null ? null : info.getAmount().toPlainString());
        }
        return key.toString();
    }

    // Puts a new Map into the EBContext result: "HashSetKeys" = the keys shared by more than one payment.
    public static void preBatchSameItemCheck(List<PaymentInfo> infos, boolean withAmount, boolean withAccName) {
        Set<String> seen = new HashSet<>();
        Set<String> shared = new HashSet<>();
        for (PaymentInfo info : infos) {
            String key = getKeyByPaymentInfo(info, withAmount, withAccName);
            if (!seen.add(key)) {
                shared.add(key);
            }
        }
        Map<String, Object> data = new HashMap<>(16);
        data.put("HashSetKeys", shared);
        EBContext.getContext().setResult(data);
    }

    // Hands the states gathered under "bankDateMap" to the payments sharing each key, one each, in order.
    @SuppressWarnings("unchecked")
    public static void backBatchSameItemHandler(List<PaymentInfo> infos, boolean withAmount, boolean withAccName) {
        Object result = EBContext.getContext().getResult();
        if (!(result instanceof Map)) {
            return;
        }
        Map<String, List<PaymentInfo>> bankData = (Map<String, List<PaymentInfo>>) ((Map<String, Object>) result).get("bankDateMap");
        if (bankData == null) {
            return;
        }
        for (Map.Entry<String, List<PaymentInfo>> entry : bankData.entrySet()) {
            List<PaymentInfo> sameKey = new ArrayList<>();
            for (PaymentInfo info : infos) {
                if (entry.getKey().equals(getKeyByPaymentInfo(info, withAmount, withAccName))) {
                    sameKey.add(info);
                }
            }
            List<PaymentInfo> states = entry.getValue();
            for (int i = 0; i < sameKey.size() && i < states.size(); i++) {
                PaymentInfo state = states.get(i);
                EBGBusinessUtils.setPaymentState(sameKey.get(i), state.getPaymentState(), state.getStateMsg(),
                        state.getBankStatusCode(), state.getBankStatusMsg());
            }
        }
    }
}

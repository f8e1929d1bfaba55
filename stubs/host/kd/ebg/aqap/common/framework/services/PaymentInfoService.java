// Stand-in for the EBG host class kd.ebg.aqap.common.framework.services.PaymentInfoService.
package kd.ebg.aqap.common.framework.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentInfoService {
    private static final PaymentInfoService INSTANCE = new PaymentInfoService();

    private final List<PaymentInfo> store = new ArrayList<>();

    public static PaymentInfoService getInstance() {
        return INSTANCE;
    }

    public synchronized void save(PaymentInfo... infos) {
        for (PaymentInfo info : infos) {
            if (info != null && !store.contains(info)) {
                store.add(info);
            }
        }
    }

    public List<PaymentInfo> selectByBatchSeqID(String batchSeqID) {
        return select(PaymentInfo::getBatchSeqID, batchSeqID);
    }

    public List<PaymentInfo> selectByBankBatchSeqID(String bankBatchSeqID) {
        return select(PaymentInfo::getBankBatchSeqID, bankBatchSeqID);
    }

    private synchronized List<PaymentInfo> select(Function<PaymentInfo, String> field, String value) {
        List<PaymentInfo> result = new ArrayList<>();
        for (PaymentInfo info : store) {
            if (value != null && Objects.equals(field.apply(info), value)) {
                result.add(info);
            }
        }
        return result;
    }
}

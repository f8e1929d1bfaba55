/*
 * Builds the payment explanation and batch sequence text sent to the bank, adding KD tracing data
 * only when the add-KD-flag setting is on.
 */
package kd.ebg.aqap.banks.spdb.dc.services;

import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.Constants;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CommonUtils {

    /**
     * 开启附加KD标识时，用途拼接明细流水号
     */
    public static String getExplanation(PaymentInfo info) {
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            // Runs for its effect on info before the detail sequence ID is read.
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
            return BizNoUtil.cont(info.getBankDetailSeqId(), info.getExplanation());
        } else {
            return info.getExplanation();
        }
    }

    /**
     * 开启附加KD标识时，批次流水号加上_KD_前缀
     */
    public static String getBankBatchSeqId(PaymentInfo info) {
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankBatchSeqID(info);
            // For example, a batch sequence ID of B001 becomes _KD_B001.
            return Constants.EXPLANATION_PREFIX + info.getBankBatchSeqId();
        } else {
            return info.getBankBatchSeqId();
        }
    }

    /**
     * 工资代发单笔：开启附加KD标识时，中文用途拼接明细流水号
     */
    public static String getExplanationForSalary(PaymentInfo info) {
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
            // Uses the Chinese use text in place of the explanation.
            return BizNoUtil.cont(info.getBankDetailSeqId(), info.getUseCN());
        } else {
            return info.getExplanation();
        }
    }

    /**
     * 工资代发单笔查询：已有KD标识时，用途为中文用途+明细流水号拼凑
     */
    public static String getExplanationForSalaryQuery(PaymentInfo info) {
        // Chooses by whether info already carries a KD flag ID, not by the current setting, so the
        // query uses the stored flag to rebuild the salary text.
        if (StringUtils.isNotEmpty(info.getKdFlagID())) {
            return BizNoUtil.cont(info.getBankDetailSeqId(), info.getUseCN());
        } else {
            return info.getExplanation();
        }
    }

}

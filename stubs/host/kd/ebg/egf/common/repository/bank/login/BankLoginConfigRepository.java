// Stand-in for the EBG host class kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository.
package kd.ebg.egf.common.repository.bank.login;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.egf.common.context.RequestContextUtils;

public class BankLoginConfigRepository {

    /**
     * The stored value of one bank-login config item: the host setting named by configID, null when absent.
     */
    public DynamicObject findByBankLoginIDAndCustomIDAndBankConfigID(String bankLoginID, String customID, String configID) {
        String value = RequestContextUtils.getSetting(configID);
        if (value == null) {
            return null;
        }
        DynamicObject result = new DynamicObject();
        result.set("bank_config_value", value);
        return result;
    }
}

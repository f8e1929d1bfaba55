// Stand-in for the EBG host class kd.ebg.egf.common.framework.conf.BankLoginConfigUtil.
package kd.ebg.egf.common.framework.conf;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankLoginConfigUtil {

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
            String defaultValue, boolean required, boolean hidden) {
        return new BankLoginConfig(key, name, desc, defaultValue, null, null, required, false, hidden);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue) {
        return new BankLoginConfig(key, name, name, defaultValue, null, null, false, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
            List<MultiLangEnumBridge> sourceNames, List<String> sourceValues, String defaultValue,
            boolean required, boolean multiSelect, boolean hidden) {
        return new BankLoginConfig(key, name, desc, defaultValue, sourceNames, sourceValues, required, multiSelect, hidden);
    }
}

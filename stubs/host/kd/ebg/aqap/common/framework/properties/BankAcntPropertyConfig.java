// Stand-in for the EBG host class kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig.
package kd.ebg.aqap.common.framework.properties;

import java.util.Collections;

public class BankAcntPropertyConfig {
    static final String ACC_TYPE = "accType";
    static final String DEFAULT_ACC_TYPE = "normal";

    public static String getAccType(String accNo) {
        PropertyConfigItem item = PropertyConfigItem.getItem(ACC_TYPE);
        if (item != null) {
            return item.getCurrentValueWithObjectID(accNo);
        }
        return PropertyConfigItem.valueOf(ACC_TYPE, accNo, Collections.singletonList(DEFAULT_ACC_TYPE));
    }
}

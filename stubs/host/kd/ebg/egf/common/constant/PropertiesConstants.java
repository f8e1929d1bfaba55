// Stand-in for the EBG host class kd.ebg.egf.common.constant.PropertiesConstants: host constants read from the settings.
package kd.ebg.egf.common.constant;

import kd.ebg.egf.common.context.RequestContextUtils;

public class PropertiesConstants {

    /**
     * The setting of that key; an unset constant is empty.
     */
    public static String getValue(String key) {
        String value = RequestContextUtils.getSetting(key);
        return value == null ? "" : value;
    }
}

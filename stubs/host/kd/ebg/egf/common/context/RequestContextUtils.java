// Stand-in for the EBG host class kd.ebg.egf.common.context.RequestContextUtils: the current bank's parameters, charset, settings and running params.
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class RequestContextUtils {

    private static final Map<String, String> bankParameters = new HashMap<>(16);
    private static final Map<String, String> runningParams = new HashMap<>(16);
    private static Map<String, String> settings = new HashMap<>(16);
    private static List<BankLoginConfig> bankLoginConfigs;
    private static String charset = "GBK";
    private static int timeOut = 1;

    public static String getCharset() {
        return charset;
    }

    public static void setCharset(String value) {
        charset = value;
    }

    /**
     * The bank login parameter; one that is not set falls back to the default its login config declares.
     */
    public static synchronized String getBankParameterValue(String key) {
        String value = bankParameters.get(key);
        if (value == null && bankLoginConfigs != null) {
            for (BankLoginConfig config : bankLoginConfigs) {
                if (key.equals(config.getKey())) {
                    return config.getDefaultValue();
                }
            }
        }
        return value;
    }

    public static synchronized void setBankParameter(String key, String value) {
        bankParameters.put(key, value);
    }

    public static synchronized void setBankLoginConfigs(List<BankLoginConfig> configs) {
        bankLoginConfigs = configs;
    }

    public static synchronized String getRunningParam(String key) {
        return runningParams.get(key);
    }

    public static synchronized void setRunningParam(String key, String value) {
        runningParams.put(key, value);
    }

    public static synchronized String getSetting(String key) {
        return settings.get(key);
    }

    public static synchronized void setSettings(Map<String, String> values) {
        settings = new HashMap<>(values);
    }

    /**
     * Communication time-out in minutes.
     */
    public static int getTimeOut() {
        return timeOut;
    }

    public static void setTimeOut(int minutes) {
        timeOut = minutes;
    }
}

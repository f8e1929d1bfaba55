// Stand-in for the EBG host class kd.ebg.egf.common.framework.communication.LoggerConnection: logs the messages exchanged with the bank.
package kd.ebg.egf.common.framework.communication;

import kd.ebg.egf.common.log.EBGLogger;

public class LoggerConnection {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(LoggerConnection.class);

    public static void writeLogger(String direction, String format, String value) {
        log.info(direction + ": " + String.format(format, value));
    }
}

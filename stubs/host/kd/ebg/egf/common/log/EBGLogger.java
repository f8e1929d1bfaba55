// Stand-in for the EBG host class kd.ebg.egf.common.log.EBGLogger.
package kd.ebg.egf.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(Logger.getLogger("kd.ebg"));
    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(Logger.getLogger(type.getName()));
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String message, Object... args) {
        logger.info(fill(message, args));
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    private static String fill(String message, Object[] args) {
        String text = String.valueOf(message);
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int at;
        for (int i = 0; args != null && i < args.length && (at = text.indexOf("{}", from)) >= 0; i++) {
            sb.append(text, from, at).append(args[i]);
            from = at + 2;
        }
        return sb.append(text.substring(from)).toString();
    }
}

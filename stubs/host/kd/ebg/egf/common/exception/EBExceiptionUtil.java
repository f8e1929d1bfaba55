// Stand-in for the EBG host class kd.ebg.egf.common.exception.EBExceiptionUtil.
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(Exception e) {
        return e instanceof EBServiceException ? (EBServiceException) e : new EBServiceException(e.getMessage(), null, e);
    }

    public static EBServiceException serviceException(String message, Exception e) {
        return new EBServiceException(message, null, e);
    }

    public static EBServiceException serviceException(String message, String errorCode, Exception e) {
        return new EBServiceException(message, errorCode, e);
    }
}

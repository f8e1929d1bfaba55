// Stand-in for the EBG host class kd.ebg.egf.common.exception.EBServiceException.
package kd.ebg.egf.common.exception;

public class EBServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final String errorCode;

    public EBServiceException(String message) {
        this(message, null, null);
    }

    public EBServiceException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

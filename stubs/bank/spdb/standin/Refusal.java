// Stand-in for SPDB's front machine and BiSafe signing service: a refusal answered as returnCode/returnMsg.
package spdb.standin;

public final class Refusal extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final String code;

    public Refusal(String code, String msg) {
        super(msg);
        this.code = code;
    }
}

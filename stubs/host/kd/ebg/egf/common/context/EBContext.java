// Stand-in for the EBG host class kd.ebg.egf.common.context.EBContext: the connection and the result of the current request.
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.communication.IConnection;

public class EBContext {

    private static final ThreadLocal<EBContext> CONTEXT = ThreadLocal.withInitial(EBContext::new);

    private IConnection connection;
    private Object result;

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    /**
     * Never a unit-test context here: every request really goes to the bank.
     */
    public boolean isUnitTest() {
        return false;
    }

    public String getUnitTestData() {
        return null;
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    /**
     * No proxy is configured on this host.
     */
    public Object getProxyType() {
        return null;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}

// Stand-in for the EBG host class kd.ebg.egf.common.framework.communication.ConnectionFactory: HTTP connections to the bank front and its signing service.
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;

public class ConnectionFactory {

    private final Map<String, String> httpHeaders = new LinkedHashMap<>(4);
    private final String ip;
    private final String port;
    private final String signPort;
    private final int timeOutMillis;

    private ConnectionFactory(String ip, String port, String signPort, int timeOutMillis) {
        this.ip = ip;
        this.port = port;
        this.signPort = signPort;
        this.timeOutMillis = timeOutMillis;
    }

    /**
     * A factory set up from the current bank's parameters (ip, port, signPort) and time-out.
     */
    public static ConnectionFactory getInstanceAutoInit() {
        return new ConnectionFactory(RequestContextUtils.getBankParameterValue("ip"),
                RequestContextUtils.getBankParameterValue("port"),
                RequestContextUtils.getBankParameterValue("signPort"),
                RequestContextUtils.getTimeOut() * 60 * 1000);
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public IConnection createSignConnection() {
        return new SSLConnection("http://" + ip + ":" + signPort + "/", httpHeaders, timeOutMillis);
    }

    public IConnection createConnection() {
        return new SSLConnection("http://" + ip + ":" + port + "/", httpHeaders, timeOutMillis);
    }
}

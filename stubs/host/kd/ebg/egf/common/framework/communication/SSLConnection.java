// Stand-in for the EBG host class kd.ebg.egf.common.framework.communication.SSLConnection: one HTTP POST exchange.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.util.IOUtils;

public class SSLConnection implements IConnection {

    private final String url;
    private final Map<String, String> httpHeaders;
    private final int timeOutMillis;
    private HttpURLConnection connection;

    public SSLConnection(String url, Map<String, String> httpHeaders, int timeOutMillis) {
        this.url = url;
        this.httpHeaders = httpHeaders;
        this.timeOutMillis = timeOutMillis;
    }

    @Override
    public void openConnection() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(timeOutMillis);
        connection.setReadTimeout(timeOutMillis);
        httpHeaders.forEach(connection::setRequestProperty);
        connection.connect();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public void sendMsg(OutputStream outputStream, String msg) {
        IOUtils.sendFully(outputStream, msg);
    }

    public String getResponse(InputStream inputStream) {
        return IOUtils.readFully(inputStream);
    }
}

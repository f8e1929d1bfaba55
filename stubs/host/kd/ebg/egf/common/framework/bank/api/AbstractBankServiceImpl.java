// Stand-in for the EBG host's service template: one round trip to the bank front (pack, send, receive, parse) and the paging state the service base classes share.
package kd.ebg.egf.common.framework.bank.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public abstract class AbstractBankServiceImpl<Q, R> implements IBankService {

    private String currentPage = "0";
    private boolean lastPage = true;

    public abstract String pack(Q request);

    public abstract R parse(Q request, String responseStr);

    public R doBiz(Q request) {
        String requestStr = pack(request);
        try {
            IConnection connection = getConnection(getConnectionFactory());
            openConnection(connection);
            try (OutputStream os = getOutputStream(connection)) {
                send(os, requestStr);
                try (InputStream is = getInputStream(connection)) {
                    return parse(request, recv(is));
                }
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    protected String getCurrentPage() {
        return currentPage;
    }

    protected void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    protected void setCurrentPage(int currentPage) {
        this.currentPage = String.valueOf(currentPage);
    }

    protected boolean isLastPage() {
        return lastPage;
    }

    protected void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    protected ConnectionFactory getConnectionFactory() {
        return ConnectionFactory.getInstanceAutoInit();
    }

    protected IConnection getConnection(ConnectionFactory factory) {
        return factory.createConnection();
    }

    protected void openConnection(IConnection connection) throws IOException {
        EBContext.getContext().setConnection(connection);
        connection.openConnection();
    }

    protected OutputStream getOutputStream(IConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    protected InputStream getInputStream(IConnection connection) throws IOException {
        return connection.getInputStream();
    }

    protected void send(OutputStream outputStream, String requestStr) {
        IOUtils.sendFully(outputStream, requestStr);
    }

    protected String recv(InputStream inputStream) {
        return IOUtils.readFully(inputStream);
    }
}

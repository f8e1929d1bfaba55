/*
 * Signs and verifies text through a remote signing service and extracts the payload from its
 * tagged reply. sign sends the source text through comm4Sign, then returns the content of the
 * reply's sign element once the result element ends in '0'. validateSignedData cuts the text
 * inside the signature element, sends it through comm4ValidateSign, and returns the content of the
 * sic element. Both comm4 methods set headers on ConnectionFactory and then call communication,
 * which opens the connection, stores it in EBContext, writes the request and reads the reply. send
 * and recv read that stored connection back, so openConnection must run before them.
 */
package kd.ebg.aqap.banks.spdb.dc.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.LoggerConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 签名、验签
 */
public class Signature {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(Signature.class);
    /**
     * Lazily created shared instance; getInstance creates it on first use, and every caller shares
     * it afterward.
     */
    private static Signature sign = null;
    /**
     * Canned reply that comm4Sign returns in unit-test mode. Its result element holds 0 and its
     * sign element holds lines separated by \n, so sign() parses it the same way as a live reply.
     */
    private String testSign = "<html>\n" +
            "<head>\n" +
            "<title>Signature Result</title>\n" +
            "<result>0</result>\n" +
            "</head>\n" +
            "<body>\n" +
            "<sign>MIIJ6AYJKoZIhvcNAQcCoIIJ2TCCCdUCAQExCzAJBgUrDgMCGgUAMIHTBgkqhkiG\n" +
            "9w0BBwGggcUEgcI8Ym9keT4NCiAgICA8YWNjdE5vPjc4MDUwMTU0NTAwMDAwNTg1\n" +
            "PC9hY2N0Tm8+DQogICAgPGJlZ2luRGF0ZT4yMDIxMTEwNTwvYmVnaW5EYXRlPg0K\n" +
            "ICAgIDxlbmREYXRlPjIwMjExMTA1PC9lbmREYXRlPg0KICAgIDxxdWVyeU51bWJl\n" +
            "cj4yMDwvcXVlcnlOdW1iZXI+DQogICAgPGJlZ2luTnVtYmVyPjE8L2JlZ2luTnVt\n" +
            "YmVyPg0KPC9ib2R5PqCCB5YwggQLMIIC86ADAgECAgUTKTd5YjANBgkqhkiG9w0B\n" +
            "AQUFADAhMQswCQYDVQQGEwJDTjESMBAGA1UEChMJQ0ZDQSBPQ0ExMB4XDTIxMDQx\n" +
            "MjEwMzkxNVoXDTIzMDQxMTE2MDAwMFowdzELMAkGA1UEBhMCQ04xFTATBgNVBAoT\n" +
            "DENGQ0EgT0NBMSBDQTENMAsGA1UECxMEU1BEQjEUMBIGA1UECxMLRW50ZXJwcmlz\n" +
            "ZXMxLDAqBgNVBAMUIzA0MUA3NzUzNTg5ODgtNEAyMDAxODg3Nzg4QDAxMDAwMDAx\n" +
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuluBgNVKCFxri1JrUGC2\n" +
            "5GkwFuJJaYWf6bwxDaB7EZYLT99IQYgEQFBuLRTtQy1cZhW8gnKMC7rYW0xPUPQ7\n" +
            "EjtL0kpwosCAYms/93Jws4X8uKdw28Hsluto9wL1YQ+yLGVG8vTws1CdeILn5OxK\n" +
            "UD6PmklGehaoZyTi65duNfEgsOWU7PHkRGZ/VNpkjni2mfzMK0kPHLbeIVpTwQI/\n" +
            "YyS2DIlwJiulZPav/Iobc17sKQEaz3JlvjuY+/MleuSAr24ufuNQLVvw2PNC2sHL\n" +
            "OmRrbYanL7HzSZU9VWFZBjg6a+URDIDl1e+qAyfPQgCjUTJEiKj++RqhRO7tDIcD\n" +
            "3wIDAQABo4HzMIHwMB8GA1UdIwQYMBaAFNHb6YiC5d0aj0yqAIy+fPKrG/bZMEgG\n" +
            "A1UdIARBMD8wPQYIYIEchu8qAQEwMTAvBggrBgEFBQcCARYjaHR0cDovL3d3dy5j\n" +
            "ZmNhLmNvbS5jbi91cy91cy0xNC5odG0wOAYDVR0fBDEwLzAtoCugKYYnaHR0cDov\n" +
            "L2NybC5jZmNhLmNvbS5jbi9SU0EvY3JsMjczNjMuY3JsMAsGA1UdDwQEAwID6DAd\n" +
            "BgNVHQ4EFgQUAUhTRvQzwsf0Xz0WvjZebX5dFA0wHQYDVR0lBBYwFAYIKwYBBQUH\n" +
            "AwIGCCsGAQUFBwMEMA0GCSqGSIb3DQEBBQUAA4IBAQBSrdNOFJmQw+y38bSZPQzD\n" +
            "EWfomT6QQeOUtF/dUDruJvJ7d6Co8JyWgSCYXH2l5LeuF72RqungZEVtl6Wj18AN\n" +
            "8cn0YPC0UpwfUNn2hjfvVRo2dz4tZSwy64+vDdncbs6qjl0fGC6uKT/K2gesz7wl\n" +
            "tDpiNRXzsy4NTZHC9b2O4KEf68IUgiZhebdjD+k5H4yFa6sPNQC7cKUZUZJp1FLo\n" +
            "KPSRW5oR5ZCRRuVFwul+u+UH7/hceBZsSa4YVUxXhelqg6RUzluo5PM0Zwxk0Ou9\n" +
            "fWWoAc8Irve0e0SZt27GYwvdAelcUkLwT8GdsyvDCAduj9xpgpAoKo+YdOeOxhzK\n" +
            "MIIDgzCCAmugAwIBAgIFEAAAABkwDQYJKoZIhvcNAQEFBQAwIjELMAkGA1UEBhMC\n" +
            "Q04xEzARBgNVBAoTCkNGQ0EgQ1MgQ0EwHhcNMTEwNTIwMTc0MTI0WhcNMzEwNTE1\n" +
            "MTc0MTI0WjAhMQswCQYDVQQGEwJDTjESMBAGA1UEChMJQ0ZDQSBPQ0ExMIIBIjAN\n" +
            "BgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApR8eQ7of5iMfk2hlgGC9Z0jcpiFs\n" +
            "f6ligck4WoLNgEiYg7jWL0jKkcxxlTt79maSEHRWHbdYCIQ0gq/xdIY6EUbIJ4Wd\n" +
            "J46dTHBOL+OVE93P3Qd422WiDMTkYsH3Mb2BcTKK/1B4jPNCL0eqCDmJrYgBiAo8\n" +
            "FZqm9zHmDNZHwRF/5NsyoqwuZBbTiU+JVZqrxZRtQY2k74H+umQXBNoxxHlsi0QQ\n" +
            "itqrhuLczY21Q0IsAAYkAuok1amDdTvNBNeP2c0lKs6N8tOfCDzi6Xz+VxMs7nJj\n" +
            "6sz5GCR1d1rRQDh59DfmxKlWVzAiSDIdAfBAbICLE0NQNAhYulwUSJS1wQIDAQAB\n" +
            "o4HAMIG9MB8GA1UdIwQYMBaAFFhpydXdFLMToHE8fAONA+Y9D44BMAwGA1UdEwQF\n" +
            "MAMBAf8wYAYDVR0fBFkwVzBVoFOgUaRPME0xCzAJBgNVBAYTAkNOMRMwEQYDVQQK\n" +
            "EwpDRkNBIENTIENBMQwwCgYDVQQLEwNDUkwxDDAKBgNVBAsTA1JTQTENMAsGA1UE\n" +
            "AxMEY3JsMTALBgNVHQ8EBAMCAQYwHQYDVR0OBBYEFNHb6YiC5d0aj0yqAIy+fPKr\n" +
            "G/bZMA0GCSqGSIb3DQEBBQUAA4IBAQAhsQGgMpueLi4lVn+TmU8MN7sO+T9/fg1S\n" +
            "KPKedwPZ4arpRC2etLtQ1YC4xK8LdZcQVC3cCJ3MXeBLPJS0fVOtMI10LIhasYyy\n" +
            "U1Zj3OSwPSBbHXwMiaTdphDMG3ZowZ7x/4OL/QS90+Zp8zfCxt9uPWPKS6QR81oa\n" +
            "nkrXhPJ13zBMhbP8ZpakhSfMqYG8z9l41ujmI92NahrFivl/qQrIVP6A+8KsS45d\n" +
            "0MVnkM2ggqDDi42KZ05zkpwpLdGOSfZ+V54GqfhjgtYxkd5I3vAGNad0hWPuIQ59\n" +
            "H2HILbGHI45vG7803rh5CsyqvaW1KUD4i2sLkgs9vI432PyPJVBiMYIBUTCCAU0C\n" +
            "AQEwKjAhMQswCQYDVQQGEwJDTjESMBAGA1UEChMJQ0ZDQSBPQ0ExAgUTKTd5YjAJ\n" +
            "BgUrDgMCGgUAMA0GCSqGSIb3DQEBAQUABIIBAH3bN+SIOYEQ78Rizdm3nv+ToKX0\n" +
            "GUcnH+/4diS/ZlY/8aSTIuQ2j4KlxwRWkvcmdLpORzDICWfwkFFFsxyzi61lHPOM\n" +
            "KoJ26V/F9MmA3M4odNEfs9/Mdbpy9zS/J8zr39tOicys2i4zImOExe/bHo1BXDX+\n" +
            "062rgdY+e/xMJl0tJySevXiSvL5zUkEw7P1/SzjVNz3oK7Z1kxgQoPDQ+4VXnVG1\n" +
            "MJq4JnYEk5gpz44m4W2qbWo6EeiMlJGKrjUZ2RZmuZCbY2KVo75cIrYU7u8xiCju\n" +
            "3YSA/JmZoPiJjuJWTgyX+ODpgt/qyNMuMfIr5nvYjqJE8DoQKfo4hr/LYl0=</sign>\n" +
            "</body>\n" +
            "</html>";

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private Signature() {
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances.
     */
    public static synchronized Signature getInstance() {
        if (sign == null) {
            sign = new Signature();
        }
        return sign;
    }

    /**
     * 签名
     */
    public synchronized String sign(String srcSign) {

        // sign is synchronized on the shared instance, so signing exchanges from different threads
        // run one at a time.
        String signed = comm4Sign(srcSign);

        // The reply is logged before the null check, so an empty reply is still logged.
        LoggerConnection.writeLogger("response", ResManager.loadKDString("签名响应报文:%s", "Signature_13", "ebg-aqap-banks-spdb-dc"), signed);

        if (null == signed) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应数据中的'签名'为空，请确认签名过程是否正常。","Signature_1", "ebg-aqap-banks-spdb-dc"));
        }

        // Success needs the result start tag to be found and the character just before the closing
        // tag to be '0'. For example, "<result>0</result>" passes and "<result>1</result>" throws.
        int resultStartIndex = Check.getSignIndex(signed, "<result>");
        int resultEndIndex = Check.getSignIndex(signed, "</result>");
        if (-1 != resultStartIndex &&
                '0' == signed.charAt(resultEndIndex - 1)) {//返回的值是0，签名成功

            // The start offset skips past the six characters of "<sign>", so the substring holds
            // only the tag content.
            int signStart = Check.getSignIndex(signed, "<sign>") + "<sign>".length();
            int signEnd = Check.getSignIndex(signed, "</sign>");

            String msg = signed.substring(signStart, signEnd);
            // Each pass removes one CRLF pair until none is left. A lone \n is kept, so the \n
            // breaks in testSign stay in the result.
            while (-1 != msg.indexOf("\r\n")) {
                msg = msg.replaceFirst("\r\n", "");
            }

            return msg;
        } else {
            // Reached for every reply whose result check fails, including one with no result tag.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的<result>节点值不为1，签名失败。","Signature_2", "ebg-aqap-banks-spdb-dc"));
        }
    }

    /**
     * 验签
     */
    public String validateSignedData(String signedData) {
        // In unit-test mode the context's test data is returned before signedData is parsed, so no
        // request is sent.
        EBContext context = EBContext.getContext();
        boolean unitTest = context.isUnitTest();
        if (unitTest) {
            return context.getUnitTestData();
        }
        // Only the text between the signature tags goes to the service. The surrounding text is
        // dropped by reassigning signedData.
        int signatureStartIndex = Check.getDecodeSignIndex(signedData, "<signature>");
        int signatureEndIndex = Check.getDecodeSignIndex(signedData, "</signature>");
        signedData = signedData.substring(signatureStartIndex + "<signature>".length(), signatureEndIndex);

        // In unit-test mode this returns the request unchanged. Below that point, however, only
        // the unit-test branch above returns, so a live service reply is what gets parsed here.
        String deSignData = comm4ValidateSign(signedData);

        LoggerConnection.writeLogger("response", ResManager.loadKDString("验签结果：%s", "Signature_11", "ebg-aqap-banks-spdb-dc"), deSignData);

        if (null == deSignData) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应数据为空，请检查验证签名过程是否正常。","Signature_3", "ebg-aqap-banks-spdb-dc"));
        }

        // The same success rule as in sign applies: the result tag must be present and its value
        // must end in '0'.
        int resultStartIndex = Check.getDecodeSignIndex(deSignData, "<result>");
        int resultEndIndex = Check.getDecodeSignIndex(deSignData, "</result>");
        if (-1 != resultStartIndex &&
                '0' == deSignData.charAt(resultEndIndex - 1)) {

            // The sic content is the verified body that is passed back to the caller. Adding the
            // tag length skips past "<sic>" itself.
            int sicStart = Check.getDecodeSignIndex(deSignData, "<sic>") + "<sic>".length();
            int sicEnd = Check.getDecodeSignIndex(deSignData, "</sic>");

            String sic = deSignData.substring(sicStart, sicEnd);

            LoggerConnection.writeLogger("response",
                    ResManager.loadKDString("验签响应报文体:%s", "Signature_12", "ebg-aqap-banks-spdb-dc"), sic);

            return sic;
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的<result>节点值不为1，签名失败。","Signature_2", "ebg-aqap-banks-spdb-dc"));
        }
    }

    private String comm4Sign(String rqstStr) {
        try {
            // Content-Length is the length of the request in bytes in the request charset, not its
            // character count. Under a multi-byte charset, each non-ASCII character adds more than
            // one.
            String encoding = RequestContextUtils.getCharset();
            String length = "" + StringLength.getLength4DataWithEncoding(rqstStr, encoding);

            // Headers are set on the factory before the unit-test check, so the factory is
            // configured even when the test reply is returned.
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // This content type marks the request as a signing request. comm4ValidateSign sends a
            // verification type instead.
            factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
            factory.setHttpHeader("Content-Length", length);

            EBContext context = EBContext.getContext();
            boolean unitTest = context.isUnitTest();
            if (unitTest) {
                return testSign;
            }

            return communication(factory, rqstStr);
        } catch (Exception e) {
            log.error("签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String comm4ValidateSign(String rqstStr) {
        try {
            String encoding = RequestContextUtils.getCharset();
            String length = "" + StringLength.getLength4DataWithEncoding(rqstStr, encoding);

            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setHttpHeader("Content-Type", "INFOSEC_VERIFY_SIGN/1.0");
            factory.setHttpHeader("Content-Length", length);

            EBContext context = EBContext.getContext();
            boolean unitTest = context.isUnitTest();
            if (unitTest) {
                return rqstStr;
            }

            return communication(factory, rqstStr);
        } catch (Exception e) {
            // Same as in comm4Sign, but the log message names the verification exchange.
            log.error("验证签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String communication(ConnectionFactory factory, String rqstStr) {
        try {
            String bizSeqId = "1";
            IConnection conn;

            // The factory, with its headers already set by the caller, builds a connection for the
            // signing service.
            conn = factory.createSignConnection();

            // openConnection puts the connection into EBContext first, because send and recv take
            // it from the context instead of getting it as a parameter.
            openConnection(conn);

            // The nested try blocks close the input stream before the output stream, so the output
            // stays open while the reply is read.
            try (OutputStream os = conn.getOutputStream()) {
                send(os, rqstStr, bizSeqId);
                try (InputStream is = conn.getInputStream()) {
                    return recv(is, bizSeqId);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public void openConnection(IConnection connection) {
        try {
            // The connection is stored in the context before it is opened, so the context holds it
            // even when opening throws.
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            // The IOException message goes into the localized text, and the cause is kept.
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("打开连接异常：%s。","Signature_7","ebg-aqap-banks-spdb-dc"), e.getMessage()), e);
        }
    }

    public boolean isSSLProxyConnection() {
        // Any proxy type that is not null counts as an SSL proxy connection and selects the
        // SSLConnection path in send and recv.
        return EBContext.getContext().getProxyType() != null;
    }

    public void send(OutputStream outputStream, String requestStr, String bizSeqId) {
        if (isSSLProxyConnection()) {
            // When a proxy type is set, the connection stored by openConnection is cast to
            // SSLConnection, which then writes the message itself.
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            // Without a proxy, the request is written straight to the raw stream.
            IOUtils.sendFully(outputStream, requestStr);
        }
    }

    public String recv(InputStream inputStream, String bizSeqId) {
        if (isSSLProxyConnection()) {
            try {
                SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
                return connection.getResponse(inputStream);
            } catch (Exception e) {
                // A failure with an empty message gets a generic localized text. Otherwise the
                // message is kept, and an EBServiceException also keeps its error code.
                if (StringUtils.isEmpty(e.getMessage())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取输入流异常。","Signature_5", "ebg-aqap-banks-spdb-dc"), e);
                } else {
                    if (e instanceof EBServiceException) {
                        throw EBExceiptionUtil.serviceException(e.getMessage(), ((EBServiceException) e).getErrorCode(), e);
                    } else {
                        throw EBExceiptionUtil.serviceException(e.getMessage(), e);
                    }
                }
            }
        } else {
            // Without a proxy, the whole stream is read as the reply.
            return IOUtils.readFully(inputStream);
        }
    }
}

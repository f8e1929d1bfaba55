// Stand-in for SPDB's front machine and BiSafe signing service: the two HTTP services, signing and framing.
package spdb.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public final class SpdbBank {
    static final Charset GBK = Charset.forName("GBK");
    private static final int MAC_LEN = 32;

    private final Ledger ledger;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final byte[] key = new byte[32];
    private HttpServer front, signer;
    private ExecutorService pool;

    public SpdbBank(Ledger ledger) {
        this.ledger = ledger;
        new SecureRandom().nextBytes(key);
        Queries.register(this);
        Statements.register(this);
        Payments.register(this);
    }

    public void register(String transCode, Handler h) {
        handlers.put(transCode, h);
    }

    public synchronized SpdbBank start(int port, int signPort) {
        try {
            pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "spdb-standin");
                t.setDaemon(true);
                return t;
            });
            front = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            front.createContext("/", ex -> serve(ex, false));
            front.setExecutor(pool);
            signer = HttpServer.create(new InetSocketAddress("127.0.0.1", signPort), 0);
            signer.createContext("/", ex -> serve(ex, true));
            signer.setExecutor(pool);
            front.start();
            signer.start();
            return this;
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("cannot listen: " + e.getMessage(), e);
        }
    }

    public int port() {
        return front.getAddress().getPort();
    }

    public int signPort() {
        return signer.getAddress().getPort();
    }

    public synchronized void stop() {
        if (front != null) {
            front.stop(0);
        }
        if (signer != null) {
            signer.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    // ---- signing: SIG = Base64(HMAC-SHA256(text) + text), text in GBK ----

    String sign(String text) {
        byte[] t = text.getBytes(GBK);
        byte[] all = Arrays.copyOf(mac(t), MAC_LEN + t.length);
        System.arraycopy(t, 0, all, MAC_LEN, t.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /** The signed text, or null when sig does not verify. */
    String verify(String sig) {
        String s = sig.trim();
        byte[] all;
        try {
            all = Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (all.length < MAC_LEN || !Base64.getEncoder().encodeToString(all).equals(s)) {
            return null;
        }
        byte[] t = Arrays.copyOfRange(all, MAC_LEN, all.length);
        return MessageDigest.isEqual(mac(t), Arrays.copyOf(all, MAC_LEN)) ? new String(t, GBK) : null;
    }

    private byte[] mac(byte[] t) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(key, "HmacSHA256"));
            return m.doFinal(t);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex, boolean signService) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "POST only");
                return;
            }
            byte[] in = readAll(ex.getRequestBody());
            if (signService) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).trim();
                String text = new String(in, GBK);
                if (type.equalsIgnoreCase("INFOSEC_SIGN/1.0")) {
                    reply(ex, 200, signPage("0", "<sign>" + sign(text) + "</sign>"));
                } else if (type.equalsIgnoreCase("INFOSEC_VERIFY_SIGN/1.0")) {
                    String orig = verify(text);
                    reply(ex, 200, orig == null ? signPage("1", "") : signPage("0", "<sic>" + orig + "</sic>"));
                } else {
                    reply(ex, 400, "Content-Type must be INFOSEC_SIGN/1.0 or INFOSEC_VERIFY_SIGN/1.0");
                }
            } else {
                reply(ex, 200, frame(answer(in)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static String signPage(String result, String body) {
        return "<html><head><title>Signature Result</title><result>" + result + "</result></head><body>"
                + body + "</body></html>";
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(GBK);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---- front: length field + packet ----

    private Element answer(byte[] in) {
        String msg = new String(in, GBK);
        Element ans = new Element("packet");
        Element head = new Element("head");
        ans.addContent(head);
        String transCode = "", packetID = "";
        Element body;
        try {
            String len = msg.length() >= 6 ? msg.substring(0, 6).trim() : "";
            if (!len.matches("\\d+") || Integer.parseInt(len) != in.length) {
                throw new Refusal("EFMT001", "length field '" + len + "' does not match the " + in.length
                        + " bytes received");
            }
            Element packet = parse(msg.substring(6));
            Element reqHead = packet.getChild("head");
            Element reqBody = packet.getChild("body");
            if (!"packet".equals(packet.getName()) || reqHead == null || reqBody == null) {
                throw new Refusal("EFMT002", "not a packet with head and body");
            }
            transCode = reqHead.getChildTextTrim("transCode") == null ? "" : reqHead.getChildTextTrim("transCode");
            packetID = reqHead.getChildTextTrim("packetID") == null ? "" : reqHead.getChildTextTrim("packetID");
            String masterID = reqHead.getChildTextTrim("masterID") == null ? "" : reqHead.getChildTextTrim("masterID");
            String signed = verify(String.valueOf(reqBody.getChildText("signature")));
            if (signed == null) {
                throw new Refusal("ESIG001", "the signature does not verify");
            }
            Element reqData = parse(signed);
            if (!"body".equals(reqData.getName())) {
                throw new Refusal("EFMT003", "the signed text is not a <body>");
            }
            Handler h = handlers.get(transCode);
            if (h == null) {
                throw new Refusal("ETRN001", "unknown transCode: " + transCode);
            }
            synchronized (ledger) {
                if (ledger.accountsOf(masterID).isEmpty()) {
                    throw new Refusal("ECUS001", "unknown masterID: " + masterID);
                }
                body = h.handle(new Request(transCode, masterID, reqData, ledger));
            }
            add(head, "transCode", transCode, "signFlag", "1", "packetID", packetID, "timeStamp", now(),
                    "returnCode", "AAAAAAA", "returnMsg", "交易成功");
        } catch (Refusal r) {
            body = new Element("body");
            add(head, "transCode", transCode, "signFlag", "1", "packetID", packetID, "timeStamp", now(),
                    "returnCode", r.code, "returnMsg", String.valueOf(r.getMessage()));
        }
        String text = new XMLOutputter(Format.getRawFormat().setEncoding("GBK")).outputString(body);
        ans.addContent(new Element("body").addContent(new Element("signature").setText(sign(text))));
        return ans;
    }

    /** Adds name/text pairs as children of parent; returns parent. */
    static Element add(Element parent, String... nameText) {
        for (int i = 0; i + 1 < nameText.length; i += 2) {
            parent.addContent(new Element(nameText[i]).setText(nameText[i + 1]));
        }
        return parent;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static Element parse(String xml) {
        try {
            Document d = new SAXBuilder().build(new StringReader(xml.trim()));
            return d.detachRootElement();
        } catch (Exception e) {
            throw new Refusal("EFMT004", "not well-formed XML: " + e.getMessage());
        }
    }

    private static String frame(Element packet) {
        String xml = new XMLOutputter(Format.getRawFormat().setEncoding("GBK").setOmitDeclaration(true))
                .outputString(packet);
        String len = String.valueOf(xml.getBytes(GBK).length + 6);
        StringBuilder sb = new StringBuilder();
        for (int i = len.length(); i < 6; i++) {
            sb.append(' ');
        }
        return sb.append(len).append(xml).toString();
    }

    public static void main(String[] args) {
        String data = "stubs/bank/accounts.txt";
        int port = 5775, signPort = 4437;
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) {
                throw new IllegalArgumentException("usage: SpdbBank [--data FILE] [--port N] [--sign-port N]");
            } else if ("--data".equals(args[i])) {
                data = args[i + 1];
            } else if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--sign-port".equals(args[i])) {
                signPort = Integer.parseInt(args[i + 1]);
            } else {
                throw new IllegalArgumentException("usage: SpdbBank [--data FILE] [--port N] [--sign-port N]");
            }
        }
        SpdbBank bank = new SpdbBank(Ledger.load(Paths.get(data))).start(port, signPort);
        System.out.println("SPDB stand-in: front on 127.0.0.1:" + bank.port() + ", signing service on 127.0.0.1:"
                + bank.signPort() + ", data " + data);
    }
}

// Stand-in for the EBG host class kd.ebg.egf.common.framework.communication.util.IOUtils: writes and reads whole messages in the bank's charset.
package kd.ebg.egf.common.framework.communication.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import kd.ebg.egf.common.context.RequestContextUtils;

public class IOUtils {

    public static void sendFully(OutputStream outputStream, String text) {
        try {
            outputStream.write(text.getBytes(RequestContextUtils.getCharset()));
            outputStream.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String readFully(InputStream inputStream) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = inputStream.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), RequestContextUtils.getCharset());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for the EBG host class kd.ebg.egf.common.utils.string.StringLength.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;

public class StringLength {

    public static int getLength4DataWithEncoding(String data, String encoding) {
        return data == null ? 0 : data.getBytes(Charset.forName(encoding)).length;
    }

    public static String fixedLength(String value, String pad, int length) {
        return fixed(value, pad, length, false);
    }

    /**
     * Pads value with pad up to length characters: on the right when right is true, else on the left.
     */
    public static String fixed(String value, String pad, int length, boolean right) {
        String text = value == null ? "" : value;
        StringBuilder padding = new StringBuilder();
        while (pad != null && !pad.isEmpty() && text.length() + padding.length() < length) {
            padding.append(pad);
        }
        padding.setLength(Math.max(0, Math.min(padding.length(), length - text.length())));
        return right ? text + padding : padding + text;
    }
}

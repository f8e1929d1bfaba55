// Stand-in for the EBG host class kd.ebg.egf.common.utils.string.StringUtils.
package kd.ebg.egf.common.utils.string;

import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String catWithSpace(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!isEmpty(part)) {
                sb.append(sb.length() == 0 ? "" : " ").append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Splits on the literal separator, keeping every token, empty and trailing ones included.
     */
    public static String[] split(String text, String separator) {
        return text == null ? new String[0] : text.split(Pattern.quote(separator), -1);
    }
}

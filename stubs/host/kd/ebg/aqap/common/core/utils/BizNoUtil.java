// Stand-in for the EBG host class kd.ebg.aqap.common.core.utils.BizNoUtil.
package kd.ebg.aqap.common.core.utils;

public class BizNoUtil {
    private static final String MARK = "_KD_";

    public static String cont(String id, String msg) {
        return (msg == null ? "" : msg) + MARK + (id == null ? "" : id);
    }

    public static String getId(String text) {
        int i = text == null ? -1 : text.lastIndexOf(MARK);
        return i < 0 ? "" : text.substring(i + MARK.length());
    }

    public static String getMsg(String text) {
        int i = text == null ? -1 : text.lastIndexOf(MARK);
        return i < 0 ? text : text.substring(0, i);
    }
}

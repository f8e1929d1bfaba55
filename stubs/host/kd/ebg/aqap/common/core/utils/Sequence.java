// Stand-in for the EBG host class kd.ebg.aqap.common.core.utils.Sequence.
package kd.ebg.aqap.common.core.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static final AtomicLong LAST = new AtomicLong();

    private static long next() {
        long now = System.currentTimeMillis() * 1000;
        return LAST.updateAndGet(last -> Math.max(last + 1, now));
    }

    public static String genSequence() {
        return String.valueOf(next());
    }

    public static String gen16Sequence() {
        String s = String.format("%016d", next());
        return s.substring(s.length() - 16);
    }
}

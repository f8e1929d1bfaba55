/*
 * Hands out strictly increasing numbers as strings: current millisecond time, or one past the last
 * value if larger.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.another;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 基于毫秒数的序号，同一进程内不会重复
 */
public enum MillisSequnce {
    INSTANCE;

    private final AtomicLong last = new AtomicLong();

    public String getSequnce() {
        return String.valueOf(last.updateAndGet(previous -> Math.max(previous + 1, System.currentTimeMillis())));
    }
}

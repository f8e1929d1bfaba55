// Stand-in for the EBG host class kd.ebg.aqap.common.utils.SpringContextUtil.
package kd.ebg.aqap.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpringContextUtil {
    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    // one shared instance per bean class, made with its no-argument constructor on first use
    public static <T> T getBean(Class<T> type) {
        return type.cast(BEANS.computeIfAbsent(type, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No bean of type " + c.getName(), e);
            }
        }));
    }
}

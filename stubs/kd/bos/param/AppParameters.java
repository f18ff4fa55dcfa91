// Stand-in for the platform's app parameters: values by app, org and key, set by whoever administers them.
package kd.bos.param;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppParameters {

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    public static Object get(String appId, Long orgId, String key) {
        return VALUES.get(appId + "/" + orgId + "/" + key);
    }

    public static void set(String appId, Long orgId, String key, Object value) {
        VALUES.put(appId + "/" + orgId + "/" + key, value);
    }
}

// Stand-in for the platform's shared cache: named regions of values by key, in memory.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedCache {

    private static final Map<String, Map<String, Object>> REGIONS = new ConcurrentHashMap<>();

    public static Map<String, Object> region(String name) {
        return REGIONS.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }
}

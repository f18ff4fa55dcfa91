// Stand-in for the platform's database of records: an in-memory store by entity name and id.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, Map<String, DynamicObject>> RECORDS = new LinkedHashMap<>();

    public static void put(DynamicObject record) {
        RECORDS.computeIfAbsent(record.getEntityName(), k -> new LinkedHashMap<>())
            .put(String.valueOf(record.getPkValue()), record);
    }

    public static void remove(DynamicObject record) {
        RECORDS.getOrDefault(record.getEntityName(), new LinkedHashMap<>()).remove(String.valueOf(record.getPkValue()));
    }

    public static List<DynamicObject> all() {
        return RECORDS.values().stream().flatMap(m -> m.values().stream()).collect(Collectors.toList());
    }

    /** The stored records of the entity that match every filter. */
    public static DynamicObjectCollection find(String entityName, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject record : RECORDS.getOrDefault(entityName, new LinkedHashMap<>()).values()) {
            if (Arrays.stream(filters).allMatch(f -> f.matches(record))) {
                result.add(record);
            }
        }
        return result;
    }

    public static void clear() {
        RECORDS.clear();
    }
}

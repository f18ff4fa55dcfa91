// Stand-in for the platform's save service: stores the records in the in-memory DataStore.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject record : dataEntities) {
            DataStore.put(record);
        }
        return dataEntities;
    }
}

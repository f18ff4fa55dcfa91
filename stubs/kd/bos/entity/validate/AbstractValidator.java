// Stand-in for the platform's validator base: runs over records and collects each record's messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities;

    private final Map<DynamicObject, List<String>> messages = new LinkedHashMap<>();

    public abstract void validate();

    /** Called by the host: validates the records and returns the messages of those that failed. */
    public Map<DynamicObject, List<String>> validate(List<DynamicObject> records) {
        dataEntities = records.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        messages.clear();
        validate();
        return messages;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        messages.computeIfAbsent(dataEntity.getDataEntity(), k -> new ArrayList<>()).add(message);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }
}

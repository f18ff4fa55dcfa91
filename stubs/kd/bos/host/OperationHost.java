// Stand-in for the platform's operation service: runs an operation plug-in on records as the host does.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.frm.opplugin.FrmRptAppSaveOpPlugin;

public class OperationHost {

    /** Runs the operation on the records and returns the messages; a record with an error drops out. */
    public static List<String> run(AbstractOperationServicePlugIn plugIn, String operationKey, DynamicObject... records) {
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);
        List<String> messages = new ArrayList<>();
        List<DynamicObject> passed = new ArrayList<>(Arrays.asList(records));
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            Map<DynamicObject, List<String>> failed = validator.validate(passed);
            failed.values().forEach(messages::addAll);
            passed.removeAll(failed.keySet());
        }
        if ("delete".equals(operationKey) || "disable".equals(operationKey)) {
            String ignored = "," + plugIn.getOption().getVariableValue("ignorerefentityids") + ",";
            passed.removeIf(record -> {
                for (DynamicObject other : DataStore.all()) {
                    if (!other.getEntityName().equals(record.getEntityName()) && !ignored.contains("," + other.getEntityName() + ",")
                            && other.values().stream().anyMatch(value -> isSame(value, record))) {
                        messages.add(String.format("%s %s is referenced by %s %s", record.getEntityName(),
                            record.getPkValue(), other.getEntityName(), other.getPkValue()));
                        return true;
                    }
                }
                return false;
            });
        }
        if (passed.isEmpty()) {
            return messages;
        }
        DynamicObject[] dataEntities = passed.toArray(new DynamicObject[0]);
        // No transaction is opened around this event and the steps below, so if a step throws, the
        // records already removed or stored stay that way; the platform runs these steps in a
        // transaction that it rolls back on failure.
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
        if ("delete".equals(operationKey)) {
            passed.forEach(DataStore::remove);
        } else if ("enable".equals(operationKey) || "disable".equals(operationKey)) {
            passed.forEach(record -> record.set("enable", "enable".equals(operationKey)));
        }
        if ("save".equals(operationKey) || "enable".equals(operationKey) || "disable".equals(operationKey)) {
            SaveServiceHelper.save(dataEntities);
        }
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, dataEntities));
        return messages;
    }

    private static boolean isSame(Object value, DynamicObject record) {
        return value instanceof DynamicObject && ((DynamicObject) value).getEntityName().equals(record.getEntityName())
            && String.valueOf(((DynamicObject) value).getPkValue()).equals(String.valueOf(record.getPkValue()));
    }

    /** The example: two business systems saved, one with a number that a bos_devportal_bizapp already holds. */
    public static void main(String[] args) {
        DynamicObject bizApp = new DynamicObject("bos_devportal_bizapp");
        bizApp.set("id", 1L);
        bizApp.set("number", "gl");
        DataStore.put(bizApp);
        DynamicObject originSys = new DynamicObject("frm_originsys");
        originSys.set("id", 2L);
        DynamicObject[] apps = new DynamicObject[2];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = new DynamicObject("frm_rptapp");
            apps[i].set("id", 10L + i);
            apps[i].set("number", i == 0 ? "gl" : "ar_frm");
            apps[i].set("originsys", originSys);
        }
        run(new FrmRptAppSaveOpPlugin(), "save", apps).forEach(System.out::println);
        System.out.println("saved: " + DataStore.find("frm_rptapp", new QFilter[0]).size());
    }
}

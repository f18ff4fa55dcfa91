/*
 * Implements the stop operation for reconciliation tasks. onPreparePropertys loads the fields the
 * other two steps read and write. beginOperationTransaction marks each task stopped, with an end
 * time and a message naming the requesting user, and saves the tasks at once.
 * afterExecuteOperationTransaction then writes the STOPPED status into the application task cache,
 * addressed by each task's batch number and id.
 */
package kd.fi.frm.opplugin;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.task.TaskStatusEnum;

/**
 * 对账任务-停止对账
 */
public class TaskStopOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("taskstatus");
        e.getFieldKeys().add("endtime");
        //任务批次号
        e.getFieldKeys().add("batchno");
        //错误信息
        e.getFieldKeys().add("error");
        e.getFieldKeys().add("error_tag");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for(DynamicObject task:e.getDataEntities()){
            task.set("taskstatus",TaskStatusEnum.STOPPED.getValue());
            task.set("endtime",new Date());
            // The same localized text, filled with the current user's name, is written to both
            // error and error_tag.
            task.set("error", String.format(ResManager.loadKDString("停止对账任务，发起人：%s",
                    "TaskStopOpPlugin_0", "fi-frm-opplugin"),RequestContext.get().getUserName()));
            task.set("error_tag", String.format(ResManager.loadKDString("停止对账任务，发起人：%s",
                    "TaskStopOpPlugin_0", "fi-frm-opplugin"),RequestContext.get().getUserName()));
        }
        // The changed tasks are saved here explicitly, within the begin-transaction step of the
        // operation.
        SaveServiceHelper.save(e.getDataEntities());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        //更新应用缓存
        for(DynamicObject task:e.getDataEntities()){
            // batchno is read here because onPreparePropertys added it; the task id is passed to
            // the cache helper as a string.
            String batchNo = task.getString("batchno");
            Long taskId = task.getLong("id");
            //更新任务缓存内的任务执行状态
            AppCacheHelper.updateTaskStatus(batchNo,String.valueOf(taskId),null,null, TaskStatusEnum.STOPPED,null,null);
        }
    }
}

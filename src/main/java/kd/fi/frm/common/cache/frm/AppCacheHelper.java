/*
 * Records how reconciliation tasks are progressing in the shared cache region frm_taskcache. The
 * data is a two-level map from batch number to task id to detail values. Each call creates any
 * missing level and overwrites only the details it is given as non-null. status must not be null,
 * because its value is read before any null check.
 */
package kd.fi.frm.common.cache.frm;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.SharedCache;
import kd.fi.frm.common.task.TaskStatusEnum;

/**
 * 对账任务缓存：每个批次号下，按任务id存放任务的执行情况
 */
public class AppCacheHelper {

    /**
     * Region name under which each batch number holds its map of tasks.
     */
    private static final String TASK_REGION = "frm_taskcache";

    /** Sets the task's status in its batch's cache; a null detail leaves that detail as it is. */
    @SuppressWarnings("unchecked")
    public static void updateTaskStatus(String batchNo, String taskId, Date startTime, Date endTime,
                                        TaskStatusEnum status, String error, String errorTag) {
        // The batch map is created on the first use of a batch number. The cast assumes that every
        // value in this region is such a map.
        Map<String, Map<String, Object>> batch = (Map<String, Map<String, Object>>) SharedCache.region(TASK_REGION)
            .computeIfAbsent(batchNo, k -> new ConcurrentHashMap<String, Map<String, Object>>());
        Map<String, Object> task = batch.computeIfAbsent(taskId, k -> new ConcurrentHashMap<>());
        Object[][] details = {{"starttime", startTime}, {"endtime", endTime}, {"taskstatus", status.getValue()},
            {"error", error}, {"error_tag", errorTag}};
        for (Object[] detail : details) {
            // Skipping nulls lets a later call that passes only endTime and status keep the
            // starttime stored by an earlier call. As a result, no detail can be cleared through
            // this method.
            if (detail[1] != null) {
                task.put((String) detail[0], detail[1]);
            }
        }
    }
}

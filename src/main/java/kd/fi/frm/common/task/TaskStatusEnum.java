/*
 * Maps a task status to the text code stored for it; STOPPED is "4".
 */
package kd.fi.frm.common.task;

/**
 * 对账任务状态，值存于 frm_task.taskstatus
 */
public enum TaskStatusEnum {
    STOPPED("4");

    private final String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Result of claiming a task reward: the diamonds granted, the task id and name, a source id, a
 * flag and a message, on top of whatever BaseModel carries. Fields are plain and set or read
 * without checks.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

public class RespTaskReward extends BaseModel {

    /**
     * Diamonds granted as received; may be 0 if never set.
     */
    private int diamonds;
    private int sourceId;
    /**
     * Flag as received; this class gives it no meaning and checks no range.
     */
    private int taskFlag;
    private int taskId;
    /**
     * Message text as received; it may be null if it was never set.
     */
    private String taskMessage;
    private String taskName;

    public int getDiamonds() {
        return diamonds;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getTaskFlag() {
        return taskFlag;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskMessage() {
        return taskMessage;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setTaskFlag(int taskFlag) {
        this.taskFlag = taskFlag;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskMessage(String taskMessage) {
        this.taskMessage = taskMessage;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}

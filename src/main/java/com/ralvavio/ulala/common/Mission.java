/*
 * Describes one task a user can do for a diamond reward: its id, name, type, status, count, sort
 * order and owner uid. Getters and setters only copy fields. The constants give the known task
 * types and statuses, which are compared against type and taskStatus.
 */
package com.ralvavio.ulala.common;

/**
 * 任务
 */

public class Mission {
    /**
     * Type codes come in groups by tens digit, and the variants sit next to their base, as 11
     * after 10 and 31 after 30.
     */
    public static final int TASK_TYPE_SINGLE             = 10;
    public static final int TASK_TYPE_SINGLE_INVITE_CODE = 11;


    public static final int TASK_TYPE_DAILY              = 20;

    public static final int TASK_TYPE_7DAYS              = 30;
    public static final int TASK_TYPE_7DAYS_ADDITION     = 31;
    public static final int TASK_TYPE_28DAYS             = 40;

    /**
     * Status codes; note that EXPIRED is 0, the default for an int, so a Mission whose taskStatus
     * was never set reads as expired.
     */
    public static final int TASK_STATUS_UNFINISHED       = 1;
    public static final int TASK_STATUS_REWARD           = 2;
    public static final int TASK_STATUS_DONE             = 9;
    public static final int TASK_STATUS_EXPIRED          = 0;

    private String att3;
    /**
     * Reward amount for this task, as received; no sign or range check.
     */
    private int diamonds;
    private int number;
    /**
     * Ordering key for the task; nothing in this class sorts by it.
     */
    private int sort;
    private int taskCd;
    private int taskId;
    private String taskName;
    private int taskStatus;
    private String taskStatusName;
    private int type;
    private long uid;
    private String version;

    public String getAtt3() {
        return att3;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public int getNumber() {
        return number;
    }

    public int getSort() {
        return sort;
    }

    public int getTaskCd() {
        return taskCd;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public String getTaskStatusName() {
        return taskStatusName;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public void setAtt3(String att3) {
        this.att3 = att3;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTaskCd(int taskCd) {
        this.taskCd = taskCd;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskStatusName(String taskStatusName) {
        this.taskStatusName = taskStatusName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

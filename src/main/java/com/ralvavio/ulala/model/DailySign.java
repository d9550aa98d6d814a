/*
 * Adds a task id, name, flag and diamond count on top of BaseModel. Every member here is a plain
 * int or String accessor with no logic.
 */
package com.ralvavio.ulala.model;

public class DailySign extends BaseModel{
    private int diamonds;
    private int taskFlag;
    private int taskId;
    private String taskName;

    public int getDiamonds()
    {
        return this.diamonds;
    }

    public int getTaskFlag()
    {
        return this.taskFlag;
    }

    public int getTaskId()
    {
        return this.taskId;
    }

    public String getTaskName()
    {
        return this.taskName;
    }

    public void setDiamonds(int diamonds)
    {
        this.diamonds = diamonds;
    }

    public void setTaskFlag(int taskFlag)
    {
        this.taskFlag = taskFlag;
    }

    public void setTaskId(int taskId)
    {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName)
    {
        this.taskName = taskName;
    }
}

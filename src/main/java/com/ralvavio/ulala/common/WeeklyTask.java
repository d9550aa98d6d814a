/*
 * Mutable holder for a weekly task group: a title, a summary, a diamond count, a numeric status
 * with a separate display name, and a list of Mission entries, all handled through plain accessors
 * with no checks.
 */
package com.ralvavio.ulala.common;

import java.util.List;

public class WeeklyTask {

    private int diamonds;

    /**
     * Status and statusName are independent fields; setting one never updates the other.
     */
    private int status;

    private String statusName;

    private String summary;

    /**
     * This stays null until setTaskList is called, and the list passed in is kept by reference.
     */
    private List<Mission> taskList;

    private String title;

    public int getDiamonds() {
        return diamonds;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getSummary() {
        return summary;
    }

    public List<Mission> getTaskList() {
        return taskList;
    }

    public String getTitle() {
        return title;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTaskList(List<Mission> taskList) {
        this.taskList = taskList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

/*
 * One month of tasks: its number, name, period, summary, status, gold reward and the weekly tasks
 * inside it. Fields are set and read through plain accessors with no checks.
 */
package com.ralvavio.ulala.common;

import java.util.List;

public class MonthTasks {

    /**
     * Reward for the month as a whole, separate from any rewards inside the weekly entries.
     */
    private int balalaGold;
    private int monthNo;
    private String name;
    private String period;
    private String summary;
    /**
     * Status code as received; this class does not tie it to the Mission status constants.
     */
    private int taskStatus;
    /**
     * The weekly tasks of this month; null until set, and the list is stored by reference, so
     * later changes to it by the caller show through.
     */
    private List<WeeklyTask> weeklyList;

    public int getBalalaGold() {
        return balalaGold;
    }

    public int getMonthNo() {
        return monthNo;
    }

    public String getName() {
        return name;
    }

    public String getPeriod() {
        return period;
    }

    public String getSummary() {
        return summary;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public List<WeeklyTask> getWeeklyList() {
        return weeklyList;
    }

    public void setBalalaGold(int balalaGold) {
        this.balalaGold = balalaGold;
    }

    public void setMonthNo(int monthNo) {
        this.monthNo = monthNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setWeeklyList(List<WeeklyTask> weeklyList) {
        this.weeklyList = weeklyList;
    }
}

/*
 * Groups the task lists for one response: daily tasks and single tasks, each a list of Mission, on
 * top of whatever BaseModel carries.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

import java.util.List;

/**
 * 任务列表
 */

public class MissionList extends BaseModel {

    /**
     * Either list may be null if never set; callers should check before iterating.
     */
    private List<Mission> dailyTasks;
    private List<Mission> singleTasks;

    public List<Mission> getDailyTasks() {
        return dailyTasks;
    }

    public List<Mission> getSingleTasks() {
        return singleTasks;
    }

    public void setDailyTasks(List<Mission> dailyTasks) {
        this.dailyTasks = dailyTasks;
    }

    public void setSingleTasks(List<Mission> singleTasks) {
        this.singleTasks = singleTasks;
    }
}

/*
 * Pairs the current month's tasks with the previous month's, each a MonthTasks, on top of whatever
 * BaseModel carries.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

public class MonthlyMission extends BaseModel {

    private MonthTasks currMonthlyTasks;
    /**
     * May be null if never set, for example when no earlier month was supplied.
     */
    private MonthTasks preMonthlyTasks;

    public MonthTasks getCurrMonthlyTasks() {
        return currMonthlyTasks;
    }

    public MonthTasks getPreMonthlyTasks() {
        return preMonthlyTasks;
    }

    public void setCurrMonthlyTasks(MonthTasks currMonthlyTasks) {
        this.currMonthlyTasks = currMonthlyTasks;
    }

    public void setPreMonthlyTasks(MonthTasks preMonthlyTasks) {
        this.preMonthlyTasks = preMonthlyTasks;
    }
}

/*
 * Mutable holder for one activity row: its name, start and end time with their units, calories and
 * id, all kept as strings. The constructor fills every field except isSelected, which starts
 * false. ActivityListAdapter flips it when the row's check box changes, so callers can later read
 * which rows were ticked.
 */
package com.solbevex.track;

public class ActivityList {
    String activityName;
    String startTime;
    String endTime;
    String caloriesBurned;
    String activityId;
    String startTimeUnit;
    String endTimeUnit;
    /**
     * Not set by the constructor; ActivityListAdapter writes it from the row check box and reads
     * it back to restore the box when a view is reused.
     */
    boolean isSelected;

    public ActivityList(String activityName, String startTime,
                        String endTime, String caloriesBurned, String activityId,
                        String startTimeUnit, String endTimeUnit) {
        super();
        this.activityName = activityName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.caloriesBurned = caloriesBurned;
        this.activityId = activityId;
        this.startTimeUnit = startTimeUnit;
        this.endTimeUnit = endTimeUnit;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCaloriesBurned() {
        return caloriesBurned;
    }

    public void setCaloriesBurned(String caloriesBurned) {
        this.caloriesBurned = caloriesBurned;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getStartTimeUnit() {
        return startTimeUnit;
    }

    public void setStartTimeUnit(String startTimeUnit) {
        this.startTimeUnit = startTimeUnit;
    }

    public String getEndTimeUnit() {
        return endTimeUnit;
    }

    public void setEndTimeUnit(String endTimeUnit) {
        this.endTimeUnit = endTimeUnit;
    }


}

package com.jalnomex.android.app.schedule.advanced.addedit.mvp;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2;

import java.util.Date;

/** The advanced event editor's user actions; the robot and event are set before start. */
public interface RobotSchedulingAddEditPresenter {
    /**
     * Without a robot, save and delete send nothing.
     */
    void setRobot(Robot robot);

    /** The event to edit, null to add one; once started, a new copy (e.g. with chosen days) is shown. */
    void setScheduleEvent(ScheduleEvent2 event);

    /**
     * Before this, setScheduleEvent only stores the event; the first display happens here.
     */
    void start();

    /**
     * Cancels a pending save or delete. The presenter can still be used afterwards.
     */
    void release();

    void onDeleteClicked();

    void onDateClicked();

    void onHourClicked();

    void onProfileClicked();

    void onRecurringChanged(boolean recurring);

    void onExtraCareChanged(boolean extraCare);

    /**
     * If the time cannot be formatted, the event keeps its start time.
     */
    void setTime(Date time);

    void onSaveClicked();
}

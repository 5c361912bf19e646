package com.jalnomex.android.app.schedule.advanced.quiettime;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2;

import java.util.ArrayList;
import java.util.Date;

/** The quiet time screen and its presenter. */
public interface QuietTimeContract {
    interface QuietTimePresenter {
        /**
         * Without a robot, loading from the robot and saving do nothing.
         */
        void setRobot(Robot robot);

        /** The robot's events as the screen got them; null to load them from the robot. */
        void setEvents(ArrayList<ScheduleEvent2> events);

        /**
         * Shows given events at once; otherwise fetches them from the robot, showing progress
         * meanwhile.
         */
        void load();

        /**
         * Cancels a pending load or save. The presenter can still be used afterwards.
         */
        void stop();

        void onStartTimeClicked();

        void onEndTimeClicked();

        /**
         * Changes only what save will write; nothing is sent until then.
         */
        void setQuietTimeEnabled(boolean enabled);

        void setStartTime(Date time);

        void setEndTime(Date time);

        /**
         * Replaces every quiet time event and keeps the rest of the schedule.
         */
        void save();
    }

    interface QuietTimeView {
        void showProgress();

        void hideProgress();

        void showError(String errorId);

        void close();

        void enableQuietTime();

        void disableQuietTime();

        void showStartTime(String startTime);

        void showEndTime(String endTime);

        void showStartTimePicker();

        void showEndTimePicker();
    }
}

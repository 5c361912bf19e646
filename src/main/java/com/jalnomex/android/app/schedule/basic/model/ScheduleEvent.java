/*
 * A schedule entry made of a start time string, a cleaning mode and a weekday number, filled from
 * a JSON object by loadData and marked with the Parceler annotation so its three public fields can
 * be parcelled.
 */
package com.jalnomex.android.app.schedule.basic.model;

import com.jalnomex.android.model.json.JsonLoadable;
import com.jalnomex.android.robot.constants.CleaningModes;
import com.jalnomex.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ScheduleEvent implements JsonLoadable {
    private static final String TAG = "ScheduleEvent";

    public String startTime;
    public int mode;
    public int day;

    public ScheduleEvent() {
    }

    public void loadData(JSONObject jsonObject) {
        // A null object leaves every field as it was.
        if (jsonObject == null) return;

        try {
            // Missing or null startTime and day keys keep their previous values; only mode is
            // overwritten when absent.
            if (jsonObject.has("startTime") && !jsonObject.isNull("startTime"))
                startTime = jsonObject.getString("startTime");

            // Mode is held to two values: any other number, such as 7, becomes MODE_DEFAULT, while
            // a missing or null key sets -1.
            if (jsonObject.has("mode") && !jsonObject.isNull("mode")) {
                mode = jsonObject.getInt("mode");
                if (mode != CleaningModes.MODE_DEFAULT && mode != CleaningModes.MODE_ALTERNATE) {
                    mode = CleaningModes.MODE_DEFAULT;
                }
            } else {
                mode = -1;
            }

            if (jsonObject.has("day") && !jsonObject.isNull("day"))
                day = jsonObject.getInt("day");

        } catch (JSONException e) {
            // Fields set before the failing read keep their new values; for example a non-numeric
            // "mode" leaves the new startTime in place and day unread.
            Logger.logException(TAG, "Exception", e);
        }
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}

/*
 * Reads and writes a robot's preferences through its server, both as signed POSTs built by send
 * and carried by HttpClient. loadSettings turns the reply's data into one alerts group of toggle
 * and number items, each keeping its server key. sendSettings walks the list the screen edited and
 * sends those items' key and value pairs back, so items round-trip by key and a key added in
 * loadSettings is sent with no other change.
 */
package com.jalnomex.android.network.preferences;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.preferences.model.SettingsList;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.BooleanItem;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.GroupItem;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.IntegerItem;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.SettingsItem;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.network.http.HttpClient;
import com.jalnomex.android.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A robot's preferences on its server: "getPreferences" answers them in the reply's "data"
 * ({"allAlerts": true, "dirtbinAlertCoverage": 100, ...}), "setPreferences" takes them as its params.
 * The robot's preferences the app shows, with their titles and ranges, are listed here; the
 * server's others are left alone. Both calls block, so callers run them off the main thread.
 */
public class ApiClient {
    private static final String TAG = "PreferencesApiClient";

    /** The alerts the robot gives, or an empty list when the robot did not answer with them. */
    public SettingsList loadSettings(BaseActivity activity, Robot robot) {
        SettingsList list = new SettingsList();
        try {
            // getPreferences takes no params, so an empty object is sent.
            HttpResponse response = send(robot, "getPreferences", new JSONObject());
            // A null body from a transport failure parses as "" and throws, so the catch below
            // logs it and the empty list is returned.
            JSONObject data = new JSONObject(response.getBody() != null ? response.getBody() : "").optJSONObject("data");
            // A non-200 reply or one without a data object also leaves the list empty.
            if (response.getStatusCode() != 200 || data == null) {
                return list;
            }
            GroupItem alerts = new GroupItem(R.string.robot_preferences_alerts);
            alerts.add(bool(data, "allAlerts", R.string.robot_preferences_all_alerts));
            alerts.add(bool(data, "dirtbinAlert", R.string.robot_preferences_dirtbin_alert));
            // Each number row gives min, max and step in its unit; e.g. dirtbin coverage runs from
            // 50 to 500 square meters in steps of 50, ten choices.
            alerts.add(number(data, "dirtbinAlertCoverage", R.string.robot_preferences_dirtbin_alert_coverage, 50, 500, 50, R.string.robot_preferences_unit_square_meters));
            alerts.add(number(data, "dirtBinAlertReminder", R.string.robot_preferences_dirtbin_alert_reminder, 15, 120, 15, R.string.robot_preferences_unit_minutes));
            alerts.add(number(data, "filterChangeReminder", R.string.robot_preferences_filter_change_reminder, 30, 180, 30, R.string.robot_preferences_unit_days));
            alerts.add(number(data, "brushChangeReminder", R.string.robot_preferences_brush_change_reminder, 30, 360, 30, R.string.robot_preferences_unit_days));
            // The alerts group goes in at index 0 of the list.
            list.addGroup(alerts, 0);
        } catch (JSONException e) {
            AppLogger.error(TAG, "Exception", e);
        }
        return list;
    }

    /** Sends every value of the list; the reply is the robot's state with result "ok" or why not. */
    public HttpResponse sendSettings(BaseActivity activity, Robot robot, SettingsList settings) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < settings.size(); i++) {
                // Positions holding a group header yield null, which matches neither instanceof
                // test and is skipped; only boolean and integer items add params.
                SettingsItem item = settings.getViewType(i) == SettingsList.GROUP_TYPE ? null : settings.getItem(i);
                if (item instanceof BooleanItem) {
                    params.put(item.key, ((BooleanItem) item).value);
                } else if (item instanceof IntegerItem) {
                    params.put(item.key, ((IntegerItem) item).value);
                }
            }
            return send(robot, "setPreferences", params);
        } catch (JSONException e) {
            AppLogger.error(TAG, "Exception", e);
            // A null result means the command was never built, unlike an HttpResponse with status
            // 0, which means the request got no answer.
            return null;
        }
    }

    private static HttpResponse send(Robot robot, String command, JSONObject params) throws JSONException {
        // The body has the shape {"command": ..., "params": {...}}, e.g.
        // {"command":"setPreferences","params":{"allAlerts":true}}.
        String body = new JSONObject().put("command", command).put("params", params).toString();
        return new HttpClient().request("POST", RobotUrlBuilder.buildUrl(robot), robot.serial, body, robot.secret_key);
    }

    private static BooleanItem bool(JSONObject data, String key, int titleRes) {
        BooleanItem item = new BooleanItem();
        item.key = key;
        item.titleRes = titleRes;
        // A missing or non-boolean value shows as off.
        item.value = data.optBoolean(key, false);
        return item;
    }

    private static IntegerItem number(JSONObject data, String key, int titleRes, int min, int max, int step, int unitRes) {
        IntegerItem item = new IntegerItem();
        item.key = key;
        item.titleRes = titleRes;
        item.min = min;
        item.max = max;
        item.step = step;
        item.unit = NeatoApplication.getAppContext().getString(unitRes);
        // A missing or non-numeric value starts at min; min, max and step are set before clamp is
        // called on the item.
        item.value = item.clamp(data.optInt(key, min));
        return item;
    }
}

/*
 * Fetches a robot's general info on a pool thread and builds an InfoList of one section from it.
 * The request goes through HttpClient to the address RobotUrlBuilder gives for the robot, signed
 * with the robot's serial and secret key. The callback is answered on the main thread through a
 * Handler.
 */
package com.jalnomex.android.network.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.info.InfoList;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.network.Callback;
import com.jalnomex.android.network.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks a robot's server for the robot's general info: the command "getGeneralInfo", whose reply's
 * "data" holds {"model", "serial", "firmware"}. The rows keep that order; a missing key has no row.
 */
public class ApiClient {
    /**
     * KEYS and TITLES are parallel arrays: index i pairs a reply key with its row title, so both
     * must keep the same length and order.
     */
    private static final String[] KEYS = {"model", "serial", "firmware"};
    private static final int[] TITLES = {R.string.general_info_robot_model, R.string.serial_number, R.string.robot_info_firmware};

    /** Runs off the main thread and answers the callback on it. */
    public void getRobotInfo(BaseActivity activity, final Robot robot, final Callback<InfoList> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            HttpResponse response = new HttpClient().request("POST", RobotUrlBuilder.buildUrl(robot), robot.serial,
                    "{\"command\":\"getGeneralInfo\"}", robot.secret_key);
            try {
                // HttpClient reports a transport failure as status 0 with a null body; parsing ""
                // then throws JSONException, which ends in onError(null) below.
                JSONObject reply = new JSONObject(response.getBody() != null ? response.getBody() : "");
                JSONObject data = reply.optJSONObject("data");
                // A reply counts only with HTTP 200, result "ok" in any letter case, and a "data"
                // object; otherwise onError gets the result text, or "" when the reply had none.
                if (response.getStatusCode() != 200 || !"ok".equalsIgnoreCase(reply.optString("result")) || data == null) {
                    main.post(() -> callback.onError(reply.optString("result")));
                    return;
                }
                InfoList.Section section = new InfoList.Section(R.string.robot_info_heading);
                section.rows = new ArrayList<InfoList.Row>();
                for (int i = 0; i < KEYS.length; i++) {
                    // isNull is true for a missing key as well as for JSON null, so either adds no
                    // row; e.g. data without "firmware" gives two rows.
                    if (!data.isNull(KEYS[i])) {
                        section.rows.add(new InfoList.Row(TITLES[i], data.optString(KEYS[i])));
                    }
                }
                InfoList list = new InfoList();
                list.addSection(section);
                main.post(() -> callback.onSuccess(list));
            } catch (JSONException e) {
                main.post(() -> callback.onError(null));
            }
        });
    }
}

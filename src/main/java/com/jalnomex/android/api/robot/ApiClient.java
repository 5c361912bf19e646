package com.jalnomex.android.api.robot;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.errors.ApiErrors;
import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.network.http.HttpClient;
import com.jalnomex.android.robotservices.wifi.WifiNetwork;
import com.jalnomex.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The robot's Wi-Fi networks, asked of its robot server: each call POSTs a command
 * {"command": "...", "params": {...}} to the robot's URL, signed, as NucleoRepository does, and
 * waits for the reply (the robot's state, its result "ok" or why it refused, and "data"). Calls
 * block, so callers run them off the main thread.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";

    /** The networks the robot has saved, [{ssid, signalStrength, connected}]; null on failure. */
    public ArrayList<WifiNetwork> getRobotNetworks(BaseActivity activity, Robot robot) {
        return networks(send(robot, "getWifiNetworks", null));
    }

    /** The networks the robot can see, [{ssid, signalStrength}]; null on failure. */
    public ArrayList<WifiNetwork> getAvailableNetworks(BaseActivity activity, Robot robot) {
        return networks(send(robot, "getAvailableWifiNetworks", null));
    }

    /** Saves a network on the robot: "ok", why the robot refused, or null when no reply came. */
    public String addNetwork(Robot robot, String ssid, String password) {
        return result(send(robot, "addWifiNetwork", params(ssid, password)));
    }

    /** The connected network's {ssid, ipAddress, subnetMask, router, macAddress} (empty when none); null on failure. */
    public JSONObject getNetworkDetails(Robot robot) {
        JSONObject reply = send(robot, "getWifiNetworkDetails", null);
        // Only an "ok" reply carries details, and anything else gives null.
        return "ok".equals(result(reply)) ? reply.optJSONObject("data") : null;
    }

    /**
     * Connects the robot to a saved network. Returns "ok", the robot's refusal, or null when no
     * reply came.
     */
    public String connectNetwork(Robot robot, String ssid) {
        return result(send(robot, "connectWifiNetwork", params(ssid, null)));
    }

    /**
     * Removes a saved network. Returns "ok", the robot's refusal, or null when no reply came.
     */
    public String deleteNetwork(Robot robot, String ssid) {
        return result(send(robot, "deleteWifiNetwork", params(ssid, null)));
    }

    private static JSONObject params(String ssid, String password) {
        try {
            // putOpt leaves out a null password, so connect and delete send only the ssid.
            return new JSONObject().put("ssid", ssid).putOpt("password", password);
        } catch (JSONException e) {
            // The keys are fixed strings, so this is not expected to happen.
            throw new IllegalArgumentException(e);
        }
    }

    private static ArrayList<WifiNetwork> networks(JSONObject reply) {
        // No reply, a result other than "ok", or no data array all give null. An empty list means
        // the robot has no networks.
        JSONArray data = "ok".equals(result(reply)) ? reply.optJSONArray("data") : null;
        if (data == null) {
            return null;
        }
        ArrayList<WifiNetwork> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject n = data.optJSONObject(i);
            // A missing signal strength reads as -1. Only ssid, strength and connected come from
            // the reply.
            list.add(new WifiNetwork(n.optString("ssid"), n.optInt("signalStrength", -1), false,
                    null, null, null, null, n.optBoolean("connected")));
        }
        return list;
    }

    private static String result(JSONObject reply) {
        // A reply without "result" counts the same as no reply.
        return reply != null ? reply.optString("result", null) : null;
    }

    /** The reply of a robot that answered, or null when it could not be reached. */
    private static JSONObject send(Robot robot, String command, JSONObject params) {
        try {
            JSONObject body = new JSONObject().put("command", command).putOpt("params", params);
            HttpResponse response = new HttpClient().request("POST", RobotUrlBuilder.buildUrl(robot), robot.serial,
                    body.toString(), robot.secret_key);
            // Any status other than OK, or a missing body, is treated as the robot not answering.
            if (ApiErrors.convertHttpCode(response.getStatusCode()) != ApiErrors.OK || response.getBody() == null) {
                return null;
            }
            return new JSONObject(response.getBody());
        } catch (JSONException e) {
            Logger.error(TAG, "Exception", e);
            return null;
        }
    }
}

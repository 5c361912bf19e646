/*
 * Talks to a robot in setup mode over plain HTTP with JSON bodies. Each public method names a
 * method, a path and a Reader that turns the reply into its result. call runs request and the
 * Reader on a shared pool thread, then hands the result or the error message to the callback on
 * the main thread, or through the activity for the network list. request joins ServerUrls' robot
 * address with the path and treats any status of 300 or more as a failure.
 */
package com.jalnomex.android.network.services;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jalnomex.android.app.easywifi.model.EasyWifiInfo;
import com.jalnomex.android.domain.robot.models.RobotIdStore;
import com.jalnomex.android.managers.servers.ServerUrls;
import com.jalnomex.android.network.Callback;
import com.jalnomex.android.robotservices.wifi.WifiNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of a robot in setup mode, reached over the robot's own access point: JSON over HTTP at
 * ServerUrls.getRobotApUrl(). Each call runs on a background thread and answers on the main thread.
 */
public class RobotWifiService {
    /**
     * A cached pool makes threads as calls come in and reuses idle ones, so several calls can run
     * at once without waiting on each other.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    /**
     * Applies to connecting and to reading separately, so one call can take about 20 seconds
     * before it fails.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /** What a reply's JSON stands for. */
    private interface Reader<T> {
        /**
         * Any exception a Reader throws, such as one for a missing required key, reaches the
         * callback as onError.
         */
        T read(JSONObject json) throws Exception;
    }

    /** The robot's serial, setup protocol version and mode. */
    public void getEasyWifiInfo(String robotModel, final String robotSsid, Callback<EasyWifiInfo> callback) {
        // Missing keys fall back: mode to RobotIdStore's default, version and serial to ""; the
        // SSID passed in goes into the info as it is.
        call("GET", "info", null, json -> new EasyWifiInfo(null, robotSsid,
                json.optString("mode", RobotIdStore.getDefaultMode()), null,
                json.optString("version", ""), json.optString("serial", "")), callback, null);
    }

    /** The Wi-Fi networks the robot sees: {"networks": [{"ssid", "signal_level" (percent)}]}. */
    public void getWifiNetworks(Activity activity, EasyWifiInfo info, Callback<ArrayList<WifiNetwork>> callback) {
        // getJSONArray and getString throw when "networks" or an entry's "ssid" is missing,
        // failing the whole call; a missing signal level reads as 0 and a missing "secured" as
        // true. Answers go through the activity's runOnUiThread, which runs at once when already
        // on the UI thread and posts otherwise.
        call("GET", "networks", null, json -> {
            ArrayList<WifiNetwork> networks = new ArrayList<>();
            JSONArray list = json.getJSONArray("networks");
            for (int i = 0; i < list.length(); i++) {
                JSONObject network = list.getJSONObject(i);
                networks.add(new WifiNetwork(network.getString("ssid"), network.optInt("signal_level"),
                        network.optBoolean("secured", true), null, null, null, null));
            }
            return networks;
        }, callback, activity::runOnUiThread);
    }

    /** Gives a robot the account already has one more network to join. */
    public void addWifiNetwork(JSONObject params, EasyWifiInfo info, Callback<Boolean> callback) {
        // Success needs only a status under 300; the reply's content is not read, so a successful
        // call always reports true.
        call("POST", "networks", params, json -> true, callback, null);
    }

    /** Sends a new robot its setup: home network, owner, name and, by version, the servers. */
    public void sendSetup(JSONObject params, EasyWifiInfo info, Callback<Boolean> callback) {
        call("POST", "setup", params, json -> true, callback, null);
    }

    /** How far the robot has got in joining the network and the servers: {"step", "error"}. */
    public void getSetupProgress(EasyWifiInfo info, Callback<JSONObject> callback) {
        // The reply object is passed on as it came, leaving "step" and "error" for the caller to
        // read.
        call("GET", "progress", null, json -> json, callback, null);
    }

    private <T> void call(String method, String path, JSONObject body, Reader<T> reader, Callback<T> callback, Executor answerOn) {
        // Without an executor the answer is posted to the main looper, so callbacks do not run on
        // the pool thread.
        Executor answer = answerOn != null ? answerOn : new Handler(Looper.getMainLooper())::post;
        BACKGROUND.execute(() -> {
            try {
                JSONObject reply = request(method, path, body);
                T result = reader.read(reply);
                answer.execute(() -> callback.onSuccess(result));
            } catch (Exception e) {
                // getMessage can be null, so the exception's toString is sent instead.
                answer.execute(() -> callback.onError(e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        });
    }

    private static JSONObject request(String method, String path, JSONObject body) throws Exception {
        // The path is appended as it is, with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.INSTANCE.getRobotApUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("Accept", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // For status 400 and above the body is on the error stream; getInputStream would throw
        // there instead of returning it.
        String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        // A blank body, or a null error stream read as "", becomes an empty object rather than a
        // parse error; text that is not a JSON object throws and fails the call.
        JSONObject json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        if (code >= 300) {
            // The robot's "message" text is used when present; e.g. a 404 without one fails with
            // "HTTP 404".
            throw new IllegalStateException(json.optString("message", "HTTP " + code));
        }
        return json;
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding only after every byte is read keeps multi-byte UTF-8 characters whole
            // across buffer boundaries.
            return out.toString("UTF-8");
        }
    }
}

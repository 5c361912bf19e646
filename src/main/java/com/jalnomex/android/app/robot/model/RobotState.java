package com.jalnomex.android.app.robot.model;

import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.BoundaryState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One reply of a robot's server, read by loadData. Its JSON, every key optional:
 * {"result": "ok", "isOnline": true, "state": 1, "action": 0, "robotModelName": "...",
 * "firmware": "4.5.3", "availableServices": {"generalInfo": "basic-1", ...},
 * "charge": 80, "isCharging": false, "isDocked": true, "mode": 2, "error": "...",
 * "errorDetails": "...", "alert": "...",
 * "zones": [{"id": "...", "name": "...", "color": "#RRGGBB", "state": "current"}]}.
 * result is "ok" on success and otherwise the server's error key; it is "" when the reply has
 * none or is not JSON, so callers can compare it without a null check. error and alert are the
 * robot's own texts, null when it reports none; zones are those of the cleaning under way.
 */
public final class RobotState implements Serializable {
  public static final int STATE_IDLE = 1;
  public static final int STATE_BUSY = 2;
  public static final int STATE_PAUSED = 3;
  public static final int STATE_ERROR = 4;
  // What a busy or paused robot is doing.
  public static final int ACTION_CLEANING = 1;
  public static final int ACTION_DOCKING = 2;

  /**
   * Starts as "" so a state never loaded compares unequal to "ok" without a null check.
   */
  public String result = "";
  public boolean isOnline;
  public int state;
  public int action;
  public Map<String, String> availableServices = new HashMap<String, String>();
  public String robotModelName;
  public String firmware;
  public int resourceState;
  public int charge;
  public boolean isCharging;
  public boolean isDocked;
  public CleaningMode mode = CleaningMode.TURBO;
  public String error;
  public String errorDetails;
  public String alert;
  public List<Boundary> zones = new ArrayList<Boundary>();

  /** Callers name the robot the reply is about; the reply itself holds all that is kept. */
  public RobotState(String serial) {
  }

  /**
   * Keeps apiError (an ApiErrors code, e.g. ApiErrors.convertHttpCode(status)) as resourceState and
   * reads the reply; a missing key gives false, 0 or null, and no service.
   */
  public final void loadData(int apiError, String json) {
    // Set before parsing, so it holds even when the body is not JSON.
    this.resourceState = apiError;
    // Fields are set in this order, so a failure part way leaves the fields before it updated and
    // zones holding the zones read so far.
    try {
      // A null body is parsed as "", which throws and lands in the catch like any other non-JSON
      // body.
      JSONObject reply = new JSONObject(json != null ? json : "");
      this.result = reply.optString("result", "");
      this.isOnline = reply.optBoolean("isOnline", false);
      this.state = reply.optInt("state", 0);
      this.action = reply.optInt("action", 0);
      this.robotModelName = text(reply, "robotModelName");
      this.firmware = text(reply, "firmware");
      this.charge = reply.optInt("charge", 0);
      this.isCharging = reply.optBoolean("isCharging", false);
      this.isDocked = reply.optBoolean("isDocked", false);
      // A reply without a mode passes 0, and mode becomes whatever CleaningMode.fromValue makes of
      // 0.
      this.mode = CleaningMode.fromValue(reply.optInt("mode", 0));
      this.error = text(reply, "error");
      this.errorDetails = text(reply, "errorDetails");
      this.alert = text(reply, "alert");
      // Cleared before refilling, so services missing from this reply do not remain from an
      // earlier one.
      this.availableServices.clear();
      JSONObject services = reply.optJSONObject("availableServices");
      if (services != null) {
        Iterator<String> names = services.keys();
        while (names.hasNext()) {
          String service = names.next();
          this.availableServices.put(service, services.optString(service, ""));
        }
      }
      this.data = reply.optJSONObject("data");
      // Cleared for the same reason; a reply without zones leaves the list empty.
      this.zones.clear();
      JSONArray zones = reply.optJSONArray("zones");
      for (int i = 0; zones != null && i < zones.length(); i++) {
        // An entry that is not an object throws JSONException, which ends the parse.
        JSONObject zone = zones.getJSONObject(i);
        Boundary boundary = new Boundary();
        boundary.setId(text(zone, "id"));
        boundary.setName(zone.optString("name", ""));
        boundary.setColor(zone.optString("color", "#000000"));
        // Upper-cased with Locale.ROOT so "current" becomes CURRENT on any device locale; an
        // unknown state makes valueOf throw IllegalArgumentException, caught below.
        boundary.setState(BoundaryState.valueOf(zone.optString("state", "none").toUpperCase(Locale.ROOT)));
        this.zones.add(boundary);
      }
    } catch (JSONException | IllegalArgumentException e) {
      // An empty or non-JSON body counts as a failed reply; the other fields keep their values.
      this.result = "";
    }
  }

  /** The key's text, or null when it is missing or JSON null. */
  private static String text(JSONObject json, String key) {
    // optString alone would give "" for a missing key and "null" for JSON null.
    return json.isNull(key) ? null : json.optString(key);
  }

  /** What a command that returns data answered ("data" of the reply), or null; not serialized. */
  public transient JSONObject data;
}

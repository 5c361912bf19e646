// Stand-in for the robot-settings part of the robot-control and account servers: each robot's preferences, general info, IEC test runs, cleaning mode, accepted explorations and firmware update; the account's robot rename and unlink and the firmware releases per model; used by the start and the tests.
package standin;

import standin.StandInServer.Failure;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Robot commands getPreferences (data: the preferences), setPreferences, getGeneralInfo (data:
 * model, serial, firmware), startIECTest, setCleaningMode {mode},
 * acceptExploration {mapId} (the map becomes one of FloorPlans' plans) and startSoftwareUpdate {version, url, filesize}; account routes
 * PUT and DELETE /users/me/robots/{serial} and GET /robot_models/{model}/firmwares/{version}.
 * The newest release added for a model is its offer, listed with the account's robots. All state
 * is guarded by the Robots lock, which robot commands already hold.
 */
public final class RobotSettings {
    private final StandInServer server;
    private final Robots robots;
    private final Map<String, Map<String, Object>> preferences = new HashMap<>();
    private final Map<String, Map<String, Object>> iecTests = new HashMap<>();
    private final Map<String, String> exploredMaps = new HashMap<>();
    /** By model, then version, oldest first. */
    private final Map<String, Map<String, Map<String, Object>>> releases = new HashMap<>();
    private int mapCount;

    RobotSettings(StandInServer s) {
        server = s;
        robots = s.robots;
        robots.command("getPreferences", (r, p) -> preferences(r.serial));
        robots.command("setPreferences", (r, p) -> {
            p.forEach((k, v) -> preferences(r.serial).put(String.valueOf(k), v));
            return "ok";
        });
        robots.command("getGeneralInfo", (r, p) -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("model", r.model);
            info.put("serial", r.serial);
            info.put("firmware", r.firmware);
            return info;
        });
        robots.command("startIECTest", (r, p) -> {
            if (r.state != Robots.IDLE) return "not_allowed";
            Map<String, Object> values = new LinkedHashMap<>();
            p.forEach((k, v) -> values.put(String.valueOf(k), v));
            iecTests.put(r.serial, values);
            return "ok";
        });
        robots.command("setCleaningMode", (r, p) -> {
            if (!(p.get("mode") instanceof Number mode) || mode.intValue() < 1 || mode.intValue() > 2) return "invalid_mode";
            r.mode = mode.intValue();
            return "ok";
        });
        robots.command("acceptExploration", (r, p) -> {
            Object id = p.get("mapId");
            if (id == null || !id.equals(exploredMaps.get(r.serial))) return "map_not_found";
            exploredMaps.remove(r.serial);
            server.floorPlans.addPlan(r.serial, (String) id, "Floor plan " + id);
            return "ok";
        });
        robots.command("startSoftwareUpdate", (r, p) -> {
            Object version = p.get("version");
            if (r.state != Robots.IDLE) return "robot_busy";
            if (r.firmware.equals(version)) return "firmware_up_to_date";
            if (!releases(r.model).containsKey(version)) return "firmware_not_found";
            r.firmware = (String) version;
            return "ok";
        });
        s.route("PUT", "/users/me/robots/{serial}", this::rename);
        s.route("DELETE", "/users/me/robots/{serial}", this::unlink);
        s.route("GET", "/robot_models/{model}/firmwares/{version}", this::release);
    }

    /** Adds a firmware release of the model, which becomes the model's offer. */
    public void addRelease(String model, String version, String minRequiredVersion) {
        synchronized (robots) {
            Map<String, Object> release = new LinkedHashMap<>();
            release.put("version", version);
            release.put("url", server.url() + "firmware/" + model + "-" + version + ".bin");
            release.put("filesize", 4_194_304);
            release.put("min_required_version", minRequiredVersion);
            releases(model).remove(version);
            releases(model).put(version, release);
        }
    }

    /** The model's newest release, or null; the account's robot list gives it as latest_firmware. */
    Map<String, Object> offer(String model) {
        Map<String, Object> latest = null;
        for (Map<String, Object> release : releases(model).values()) latest = release;
        return latest;
    }

    /** The robot ends its exploration on the base and keeps the map it made until it is accepted; returns the map's id. */
    public String finishExploration(String serial) {
        synchronized (robots) {
            Robots.Robot r = robots.robot(serial);
            r.state = Robots.IDLE;
            r.action = 0;
            r.docked = true;
            String id = "map-" + (++mapCount);
            exploredMaps.put(serial, id);
            return id;
        }
    }

    public Map<String, Object> preferencesOf(String serial) {
        synchronized (robots) {
            return new LinkedHashMap<>(preferences(serial));
        }
    }

    /** The values of the robot's last IEC test, or null when it ran none. */
    public Map<String, Object> lastIecTest(String serial) {
        synchronized (robots) {
            return iecTests.get(serial);
        }
    }

    private Map<String, Object> preferences(String serial) {
        return preferences.computeIfAbsent(serial, k -> new LinkedHashMap<>(Map.of(
                "allAlerts", true, "dirtbinAlert", true, "dirtbinAlertCoverage", 100,
                "dirtBinAlertReminder", 30, "filterChangeReminder", 60, "brushChangeReminder", 90)));
    }


    private Map<String, Map<String, Object>> releases(String model) {
        return releases.computeIfAbsent(model, k -> new LinkedHashMap<>());
    }

    /** The caller's own robot, else 404. */
    private Robots.Robot owned(Request r) {
        Robots.Robot robot = robots.robot(r.params().get("serial"));
        if (robot == null || robot.owner != server.accounts.me(r)) throw new Failure(404, "no such robot");
        return robot;
    }

    private Response rename(Request r) {
        synchronized (robots) {
            Robots.Robot robot = owned(r);
            if (!(r.object().get("name") instanceof String name) || name.isBlank()) throw new Failure(422, "name is required");
            robot.name = name;
            return Response.json(200, Map.of("serial", robot.serial, "name", name));
        }
    }

    private Response unlink(Request r) {
        synchronized (robots) {
            robots.removeRobot(owned(r).serial);
            return Response.json(200, Map.of());
        }
    }

    private Response release(Request r) {
        synchronized (robots) {
            Map<String, Object> release = releases(r.params().get("model")).get(r.params().get("version"));
            if (release == null) throw new Failure(404, "no such firmware");
            return Response.json(200, release);
        }
    }
}

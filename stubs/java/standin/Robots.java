// Stand-in for the robot-control server ("nucleo") and the account's robot list: robots linked to users, each robot's state kept in memory and changed by the app's signed commands, used by the start and the tests.
package standin;

import standin.StandInServer.Failure;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Robots behind /users/me/robots and /robots/{serial}/messages. A command is
 * {"command": "...", "params": {...}} signed by the robot's secret key (Date header and
 * Authorization "Signature <hex HMAC-SHA256 of lower-case serial, date and body, one per line>");
 * the reply is the robot's state with result "ok" or why the command was refused. An offline robot
 * answers 503. All state is guarded by this object's lock.
 */
public final class Robots {
    public static final int IDLE = 1;
    public static final int BUSY = 2;
    public static final int PAUSED = 3;
    public static final int ERROR = 4;
    public static final int CLEANING = 1;
    public static final int DOCKING = 2;

    /** Where a robot is, as the helpers set it. */
    public enum Status { IDLE, DOCKED, CLEANING, PAUSED, GOING_TO_BASE }

    /** A zone of the robot's floor plan: cleaning starts with every zone, one after another. */
    public record Zone(String id, String name, String color) {}

    /** A robot; the object is live, so read or change it while holding the Robots lock. */
    public static final class Robot {
        public final String serial;
        public final String secretKey;
        public final Accounts.User owner;
        public String name;
        public String model;
        public String firmware = "1.0.0";
        public boolean online = true;
        public int state = IDLE;
        public int action;
        public boolean docked = true;
        public int charge = 100;
        public boolean charging;
        public int mode = 2;
        public String error;
        public String errorDetails;
        public String alert;
        public final Map<String, String> services = new LinkedHashMap<>(Map.of(
                "findMe", "basic-1", "schedule", "basic-1", "maps", "basic-1", "generalInfo", "basic-1"));
        public final List<Zone> zones = new ArrayList<>();
        /** The zone being cleaned, an index into zones; -1 when no zone cleaning runs. */
        public int currentZone = -1;
        /** Every command the robot took, refused or not, oldest first. */
        public final List<String> commands = new ArrayList<>();

        Robot(String serial, String secretKey, Accounts.User owner) {
            this.serial = serial;
            this.secretKey = secretKey;
            this.owner = owner;
        }
    }

    /** A command that another part of the stand-in adds: it returns "ok" or why it was refused as
     *  a String, or else the reply's "data" (the result is then "ok"). */
    public interface Command {
        Object run(Robot robot, Map<?, ?> params) throws Exception;
    }

    private final Map<String, Command> extraCommands = new LinkedHashMap<>();

    public synchronized void command(String name, Command command) {
        extraCommands.put(name, command);
    }

    /** Told the robot and its action before, when a command or a helper changed what it does. */
    private final List<BiConsumer<Robot, Integer>> actionListeners = new ArrayList<>();

    public synchronized void onActionChanged(BiConsumer<Robot, Integer> listener) {
        actionListeners.add(listener);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Accounts accounts;
    private final Map<String, Robot> robots = new LinkedHashMap<>();
    private StandInServer server;

    Robots(Accounts accounts) {
        this.accounts = accounts;
    }

    void register(StandInServer s) {
        server = s;
        s.route("GET", "/users/me/robots", this::list);
        s.route("POST", "/robots/{serial}/messages", this::message);
    }

    /** Links a new robot, docked, charged and idle, with a fresh secret key, to an existing user. */
    public synchronized Robot addRobot(String email, String serial, String name, String model) {
        Accounts.User owner = accounts.user(email);
        if (owner == null) throw new IllegalArgumentException("no user " + email);
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        Robot robot = new Robot(serial, HexFormat.of().formatHex(key), owner);
        robot.name = name;
        robot.model = model;
        robots.put(serial, robot);
        return robot;
    }

    public synchronized Robot robot(String serial) {
        return robots.get(serial);
    }

    public synchronized void addZone(String serial, String id, String name, String color) {
        robots.get(serial).zones.add(new Zone(id, name, color));
    }

    /** Puts the robot in a state as if it got there by itself. */
    public synchronized void setState(String serial, Status status) {
        Robot r = robots.get(serial);
        int before = r.action;
        r.state = status == Status.PAUSED ? PAUSED : status == Status.CLEANING || status == Status.GOING_TO_BASE ? BUSY : IDLE;
        r.action = status == Status.GOING_TO_BASE ? DOCKING : status == Status.CLEANING || status == Status.PAUSED ? CLEANING : 0;
        r.docked = status == Status.DOCKED;
        if (!r.docked) r.charging = false;
        if (r.action != CLEANING) r.currentZone = -1;
        if (r.action != before) actionListeners.forEach(l -> l.accept(r, before));
    }

    public synchronized void setOffline(String serial, boolean offline) {
        robots.get(serial).online = !offline;
    }

    /** A robot with an error stops and refuses to move until the error is cleared with null. */
    public synchronized void setError(String serial, String error, String details) {
        Robot r = robots.get(serial);
        r.error = error;
        r.errorDetails = details;
        r.state = error != null ? ERROR : IDLE;
        r.action = 0;
        r.currentZone = -1;
    }

    public synchronized void setBattery(String serial, int charge, boolean charging) {
        Robot r = robots.get(serial);
        r.charge = charge;
        r.charging = charging;
    }

    public synchronized void setAlert(String serial, String alert) {
        robots.get(serial).alert = alert;
    }

    private synchronized Response list(Request r) {
        Accounts.User user = accounts.me(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Robot robot : robots.values()) {
            if (robot.owner != user) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("serial", robot.serial);
            m.put("name", robot.name);
            m.put("model", robot.model);
            m.put("secret_key", robot.secretKey);
            m.put("nucleo_url", server.url());
            m.put("latest_firmware", server.robotSettings.offer(robot.model));
            list.add(m);
        }
        return Response.json(200, Map.of("robots", list));
    }

    private synchronized Response message(Request r) throws Exception {
        Robot robot = robots.get(r.params().get("serial"));
        if (robot == null) return Response.json(404, Map.of("result", "not_found"));
        String date = r.header("Date");
        String auth = r.header("Authorization");
        String expected = "Signature " + sign(robot.secretKey, robot.serial.toLowerCase(Locale.ROOT) + "\n" + date + "\n"
                + new String(r.body(), StandardCharsets.UTF_8));
        if (date == null || auth == null || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), auth.getBytes(StandardCharsets.UTF_8))) {
            return Response.json(401, Map.of("result", "not_authorized"));
        }
        if (!robot.online) return Response.json(503, Map.of("result", "robot_offline", "isOnline", false));
        Object command = r.object().get("command");
        if (!(command instanceof String name)) throw new Failure(400, "command is required");
        robot.commands.add(name);
        Object params = r.object().get("params");
        Map<?, ?> args = params instanceof Map<?, ?> p ? p : Map.of();
        Command extra = extraCommands.get(name);
        int before = robot.action;
        Object out = extra != null ? extra.run(robot, args) : apply(robot, name, args);
        if (robot.action != before) actionListeners.forEach(l -> l.accept(robot, before));
        Map<String, Object> reply = state(robot, out instanceof String result ? result : "ok");
        if (out != null && !(out instanceof String)) reply.put("data", out);
        return Response.json(200, reply);
    }

    /** Runs the command on the robot and gives the result: "ok" or why it was refused. */
    private static String apply(Robot r, String command, Map<?, ?> params) {
        if (command.equals("getRobotState")) return "ok";
        if (command.equals("findMe")) return "ok";
        if (r.state == ERROR) return "robot_in_error";
        switch (command) {
            case "startCleaning":
                if (r.state != IDLE) return "not_allowed";
                if (params.get("mode") instanceof Number mode) r.mode = mode.intValue();
                r.state = BUSY;
                r.action = CLEANING;
                r.docked = false;
                r.charging = false;
                r.currentZone = r.zones.isEmpty() ? -1 : 0;
                return "ok";
            case "pauseCleaning":
                if (r.state != BUSY) return "not_allowed";
                r.state = PAUSED;
                return "ok";
            case "resumeCleaning":
                if (r.state != PAUSED) return "not_allowed";
                r.state = BUSY;
                return "ok";
            case "stopCleaning":
                if (r.state != BUSY && r.state != PAUSED) return "not_allowed";
                r.state = IDLE;
                r.action = 0;
                r.currentZone = -1;
                return "ok";
            case "sendToBase":
                if (r.state == BUSY || (r.state == IDLE && r.docked)) return "not_allowed";
                r.state = BUSY;
                r.action = DOCKING;
                r.currentZone = -1;
                return "ok";
            default:
                throw new Failure(400, "unknown command " + command);
        }
    }

    private static Map<String, Object> state(Robot r, String result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("isOnline", true);
        m.put("state", r.state);
        m.put("action", r.action);
        m.put("charge", r.charge);
        m.put("isCharging", r.charging);
        m.put("isDocked", r.docked);
        m.put("mode", r.mode);
        m.put("robotModelName", r.model);
        m.put("firmware", r.firmware);
        m.put("availableServices", r.services);
        if (r.error != null) m.put("error", r.error);
        if (r.errorDetails != null) m.put("errorDetails", r.errorDetails);
        if (r.alert != null) m.put("alert", r.alert);
        List<Map<String, Object>> zones = new ArrayList<>();
        for (int i = 0; r.currentZone >= 0 && i < r.zones.size(); i++) {
            Zone z = r.zones.get(i);
            zones.add(Map.of("id", z.id(), "name", z.name(), "color", z.color(),
                    "state", i < r.currentZone ? "completed" : i == r.currentZone ? "current" : "pending"));
        }
        m.put("zones", zones);
        return m;
    }

    private static String sign(String secretKey, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Unlinks the robot from its owner: it is gone from the list and its server. */
    public synchronized Robot removeRobot(String serial) {
        return robots.remove(serial);
    }
}

// Stand-in for the robots' cleaning schedules on the robot-control server: each robot's events and enabled flag, kept in memory, read and replaced by the app's schedule commands, used by the start and the tests.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "getSchedule" and "setSchedule" commands. A schedule is {"enabled": bool, "events": [...]}:
 * the robot keeps the events as the app sends them, whole, and a new robot's schedule is off and
 * empty. setSchedule replaces the list (and the flag, when given).
 */
public final class Schedules {
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, List<Object>> events = new LinkedHashMap<>();

    Schedules(Robots robots) {
        robots.command("getSchedule", (robot, params) -> Map.of("enabled", enabled(robot.serial), "events", events(robot.serial)));
        robots.command("setSchedule", (robot, params) -> {
            if (!(params.get("events") instanceof List<?> list)) return "invalid_events";
            set(robot.serial, params.get("enabled") instanceof Boolean on ? on : enabled(robot.serial), list);
            return "ok";
        });
    }

    public synchronized boolean enabled(String serial) {
        return enabled.getOrDefault(serial, false);
    }

    /** The robot's events, each a map as the app sent it; a copy. */
    public synchronized List<Object> events(String serial) {
        return new ArrayList<>(events.getOrDefault(serial, List.of()));
    }

    /** Gives the robot a schedule, as if the app had set it. */
    public synchronized void set(String serial, boolean on, List<?> list) {
        enabled.put(serial, on);
        events.put(serial, new ArrayList<>(list));
    }
}

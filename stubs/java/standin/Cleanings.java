// Stand-in for the robots' cleaning history (statistics and cleaning maps): each robot's finished cleanings kept in memory, each with a small PNG map drawn here, used by the start and the tests.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Robot commands "getCleaningHistory" (data {"cleanings": [{"id", "start" (epoch ms), "duration"
 * (s), "area" (m²), "mode" (1 eco, 2 turbo), "charging" (s)}]}, oldest first) and "getCleaningMap"
 * (params {"id"}, the newest without one; data {"id", "start", "image": base64 PNG}, or
 * "not_found"). A cleaning a robot finishes (stopped, sent to base or set idle or docked) is added
 * with 1 m² cleaned a minute. A map is the cleaned area as a square, 10 px a metre.
 */
public final class Cleanings {
    /** One finished cleaning. */
    public record Cleaning(String id, long start, int duration, double area, int mode, int charging) {}

    private final Map<String, List<Cleaning>> history = new HashMap<>();
    private final Map<String, Long> started = new HashMap<>();
    private int lastId;

    void register(StandInServer s) {
        s.robots.command("getCleaningHistory", (robot, params) -> Map.of("cleanings", list(robot.serial)));
        s.robots.command("getCleaningMap", (robot, params) -> map(robot.serial, params.get("id")));
        s.robots.onActionChanged(this::actionChanged);
    }

    private synchronized void actionChanged(Robots.Robot robot, int before) {
        long now = System.currentTimeMillis();
        if (robot.action == Robots.CLEANING) {
            started.put(robot.serial, now);
        } else if (before == Robots.CLEANING) {
            Long start = started.remove(robot.serial);
            int seconds = start == null ? 0 : (int) ((now - start) / 1000);
            add(robot.serial, start == null ? now : start, seconds, seconds / 60.0, robot.mode, 0);
        }
    }

    /** Adds a finished cleaning to the robot's history. */
    public synchronized Cleaning add(String serial, long start, int duration, double area, int mode, int charging) {
        Cleaning c = new Cleaning(String.valueOf(++lastId), start, duration, area, mode, charging);
        List<Cleaning> list = history.computeIfAbsent(serial, k -> new ArrayList<>());
        int at = list.size();
        while (at > 0 && list.get(at - 1).start() > start) at--;
        list.add(at, c);
        return c;
    }

    public synchronized List<Cleaning> history(String serial) {
        return List.copyOf(history.getOrDefault(serial, List.of()));
    }

    private List<Map<String, Object>> list(String serial) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Cleaning c : history(serial)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id());
            m.put("start", c.start());
            m.put("duration", c.duration());
            m.put("area", c.area());
            m.put("mode", c.mode());
            m.put("charging", c.charging());
            out.add(m);
        }
        return out;
    }

    private Object map(String serial, Object id) {
        List<Cleaning> list = history(serial);
        Cleaning c = id == null && !list.isEmpty() ? list.get(list.size() - 1) : null;
        for (Cleaning each : list) if (each.id().equals(id)) c = each;
        if (c == null) return "not_found";
        return Map.of("id", c.id(), "start", c.start(), "image", Base64.getEncoder().encodeToString(png(c.area())));
    }

    /** The cleaned area as a square floor with a wall around it. */
    static byte[] png(double area) {
        int side = Math.max(8, (int) Math.round(Math.sqrt(area) * 10));
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xCFE8FC));
        g.fillRect(0, 0, side, side);
        g.setColor(new Color(0x37474F));
        g.drawRect(0, 0, side - 1, side - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

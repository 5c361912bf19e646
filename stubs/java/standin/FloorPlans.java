// Stand-in for the floor plans of the account server and the robot-control server: each robot's plans (an image and a raw map the stand-in draws, served here) and their boundaries, used by the start and the tests.
package standin;

import standin.StandInServer.Failure;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A robot's floor plans. The account lists them at /users/me/robots/{serial}/persistent_maps
 * (rename with PUT {"name"}, delete with DELETE .../{id}); the images are at
 * /maps/{serial}/{id}.png and the raw maps at /maps/{serial}/{id}_raw.png. The robot takes
 * getMapBoundaries {"mapId"} (data {"mapId", "boundaries": [...]}), setMapBoundaries {"mapId",
 * "boundaries"} and startZoneCleaning {"mapId", "boundaryIds"}. Every plan is the same flat: two
 * rooms side by side with a wall between them; on the raw map (60 x 40) floor is black.
 */
public final class FloorPlans {
    public static final int RAW_WIDTH = 60;
    public static final int RAW_HEIGHT = 40;

    /** A plan; live, so read or change it while holding the Robots lock. */
    public static final class Plan {
        public final String id;
        public String name;
        /** The plan's boundaries as the robot keeps them: {"id", "type", "name", "color", "vertices", ...}. */
        public List<Map<String, Object>> boundaries = new ArrayList<>();

        Plan(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Accounts accounts;
    private final Robots robots;
    private final Map<String, List<Plan>> plans = new LinkedHashMap<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private StandInServer server;

    FloorPlans(Accounts accounts, Robots robots) {
        this.accounts = accounts;
        this.robots = robots;
    }

    void register(StandInServer s) {
        server = s;
        s.route("GET", "/users/me/robots/{serial}/persistent_maps", this::list);
        s.route("PUT", "/users/me/robots/{serial}/persistent_maps/{id}", this::rename);
        s.route("DELETE", "/users/me/robots/{serial}/persistent_maps/{id}", this::delete);
        s.route("GET", "/maps/{serial}/{file}", this::image);
        robots.command("getMapBoundaries", (robot, params) -> {
            Integer left = failures.get(robot.serial);
            if (left != null && left > 0) {
                failures.put(robot.serial, left - 1);
                return "could_not_load_map";
            }
            Plan plan = plan(robot.serial, String.valueOf(params.get("mapId")));
            return plan == null ? "not_found" : Map.of("mapId", plan.id, "boundaries", plan.boundaries);
        });
        robots.command("setMapBoundaries", (robot, params) -> {
            Plan plan = plan(robot.serial, String.valueOf(params.get("mapId")));
            if (plan == null) return "not_found";
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object b : (List<?>) params.get("boundaries")) {
                list.add(new LinkedHashMap<>((Map<String, Object>) b));
            }
            plan.boundaries = list;
            return "ok";
        });
        robots.command("startZoneCleaning", (robot, params) -> {
            Plan plan = plan(robot.serial, String.valueOf(params.get("mapId")));
            if (plan == null) return "not_found";
            if (robot.state == Robots.ERROR) return "robot_in_error";
            if (robot.state != Robots.IDLE) return "not_allowed";
            List<Robots.Zone> zones = new ArrayList<>();
            for (Object id : (List<?>) params.get("boundaryIds")) {
                Map<String, Object> b = boundary(plan, String.valueOf(id));
                if (b == null || !"polygon".equals(b.get("type"))) return "invalid_zone";
                zones.add(new Robots.Zone((String) b.get("id"), (String) b.get("name"), (String) b.get("color")));
            }
            robot.zones.clear();
            robot.zones.addAll(zones);
            robot.state = Robots.BUSY;
            robot.action = Robots.CLEANING;
            robot.docked = false;
            robot.charging = false;
            robot.currentZone = 0;
            return "ok";
        });
    }

    /** Adds a plan to the robot's; it has no boundaries yet. */
    public Plan addPlan(String serial, String id, String name) {
        synchronized (robots) {
            Plan plan = new Plan(id, name);
            plans.computeIfAbsent(serial, k -> new ArrayList<>()).add(plan);
            return plan;
        }
    }

    public Plan plan(String serial, String id) {
        synchronized (robots) {
            for (Plan p : plans.getOrDefault(serial, List.of())) {
                if (p.id.equals(id)) return p;
            }
            return null;
        }
    }

    public List<Plan> plans(String serial) {
        synchronized (robots) {
            return new ArrayList<>(plans.getOrDefault(serial, List.of()));
        }
    }

    /** A no-go line from (x1, y1) to (x2, y2), each a fraction of the plan's size. */
    public void addLine(String serial, String mapId, String id, double x1, double y1, double x2, double y2) {
        add(serial, mapId, new LinkedHashMap<>(Map.of("id", id, "type", "polyline", "color", "#000000",
                "vertices", List.of(List.of(x1, y1), List.of(x2, y2)))));
    }

    /** A zone over the rectangle from (left, top) to (right, bottom), each a fraction of the plan's size. */
    public void addZone(String serial, String mapId, String id, String name, String color,
                        double left, double top, double right, double bottom) {
        add(serial, mapId, new LinkedHashMap<>(Map.of("id", id, "type", "polygon", "name", name, "color", color,
                "vertices", List.of(List.of(left, top), List.of(right, top), List.of(right, bottom), List.of(left, bottom)))));
    }

    /** The next {@code count} boundary requests for the robot's plans fail. */
    public void failBoundaryLoads(String serial, int count) {
        synchronized (robots) {
            failures.put(serial, count);
        }
    }

    private void add(String serial, String mapId, Map<String, Object> boundary) {
        synchronized (robots) {
            plan(serial, mapId).boundaries.add(boundary);
        }
    }

    private static Map<String, Object> boundary(Plan plan, String id) {
        for (Map<String, Object> b : plan.boundaries) {
            if (id.equals(b.get("id"))) return b;
        }
        return null;
    }

    private List<Plan> owned(Request r) {
        Accounts.User user = accounts.me(r);
        Robots.Robot robot = robots.robot(r.params().get("serial"));
        if (robot == null || robot.owner != user) throw new Failure(404, "no such robot");
        return plans.computeIfAbsent(robot.serial, k -> new ArrayList<>());
    }

    private Response list(Request r) {
        synchronized (robots) {
            String serial = r.params().get("serial");
            List<Map<String, Object>> maps = new ArrayList<>();
            for (Plan p : owned(r)) {
                String base = server.url() + "maps/" + serial + "/" + p.id;
                maps.add(Map.of("id", p.id, "name", p.name, "url", base + ".png", "raw_map_url", base + "_raw.png"));
            }
            return Response.json(200, Map.of("maps", maps));
        }
    }

    private Response rename(Request r) {
        synchronized (robots) {
            Plan plan = find(owned(r), r.params().get("id"));
            Object name = r.object().get("name");
            if (!(name instanceof String s) || s.isBlank()) throw new Failure(422, "name is required");
            plan.name = s;
            return Response.json(200, Map.of("id", plan.id, "name", plan.name));
        }
    }

    private Response delete(Request r) {
        synchronized (robots) {
            List<Plan> list = owned(r);
            list.remove(find(list, r.params().get("id")));
            return Response.json(200, Map.of());
        }
    }

    private static Plan find(List<Plan> list, String id) {
        for (Plan p : list) {
            if (p.id.equals(id)) return p;
        }
        throw new Failure(404, "no such floor plan");
    }

    private Response image(Request r) throws Exception {
        String file = r.params().get("file");
        boolean raw = file.endsWith("_raw.png");
        String id = file.substring(0, file.length() - (raw ? "_raw.png" : ".png").length());
        if (plan(r.params().get("serial"), id) == null) throw new Failure(404, "no such floor plan");
        int scale = raw ? 1 : 2;
        int width = RAW_WIDTH * scale;
        int height = RAW_HEIGHT * scale;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                boolean floor = isFloor(x / scale, y / scale);
                int rgb = raw ? (floor ? 0x000000 : 0xFFFFFF) : (floor ? 0xEEEEEE : 0x455A64);
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8 & 0xFF);
                pixels.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(data)) {
            pixels.writeTo(out);
        }
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return Response.raw(200, "image/png", png.toByteArray());
    }

    /** A PNG chunk: length, type, data and the CRC of type and data. */
    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Two rooms, the left one from x 2 to 27 and the right one from x 31 to 57, both from y 2 to 37. */
    private static boolean isFloor(int x, int y) {
        return y >= 2 && y <= 37 && ((x >= 2 && x <= 27) || (x >= 31 && x <= 57));
    }
}

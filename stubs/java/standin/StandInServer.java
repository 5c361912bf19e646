// Stand-in for the app's HTTP back ends (the account server and the robot-control server), used by the start and the tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A small JSON HTTP server on 127.0.0.1 with a path router; records every request it gets. */
public final class StandInServer {
    /** Answers one request; may throw {@link Failure} for an error reply. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** An incoming request; {@code json} is the parsed body, or null when empty or not JSON. */
    public record Request(Map<String, String> params, Map<String, String> headers, Object json, byte[] body) {
        public String header(String name) {
            return headers.get(name);
        }

        /** The body as a JSON object, or an empty map when it is not one. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> object() {
            return json instanceof Map ? (Map<String, Object>) json : Map.of();
        }
    }

    /** A reply: status, content type and body bytes. */
    public record Response(int status, String contentType, byte[] body) {
        public static Response json(int status, Object value) {
            return new Response(status, "application/json; charset=utf-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response raw(int status, String contentType, byte[] body) {
            return new Response(status, contentType, body);
        }

        public static Response error(int status, String message) {
            return json(status, Map.of("message", message));
        }
    }

    /** Thrown by handlers to answer with {@code status} and {"message": message}. */
    public static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A request the server received. */
    public record Recorded(String method, String path) {}

    private record Route(String method, String[] segments, Handler handler) {}

    public final Accounts accounts = new Accounts();
    public final Robots robots = new Robots(accounts);
    public final Cleanings cleanings = new Cleanings();
    public final RobotNetworks robotNetworks = new RobotNetworks(robots);
    public final FloorPlans floorPlans = new FloorPlans(accounts, robots);
    public final RobotSettings robotSettings;
    public final Schedules schedules = new Schedules(robots);
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private StandInServer() {
        accounts.register(this);
        robots.register(this);
        cleanings.register(this);
        FloorPlanCommands.register(this);
        floorPlans.register(this);
        robotSettings = new RobotSettings(this);
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Adds a route; {@code pattern} segments like {@code {id}} match any one segment. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, split(pattern), handler));
    }

    /** Every request so far, oldest first. */
    public List<Recorded> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    public void clearRequests() {
        requests.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            // Java's HttpURLConnection can't send PATCH: the app sends POST with this header.
            if (headers.containsKey("X-HTTP-Method-Override")) method = headers.get("X-HTTP-Method-Override");
            requests.add(new Recorded(method, path));
            Response res;
            try {
                res = dispatch(method, path, headers, text, body);
            } catch (Failure f) {
                res = Response.error(f.status, f.getMessage());
            } catch (Exception e) {
                res = Response.error(500, String.valueOf(e));
            }
            if (res.contentType() != null) {
                ex.getResponseHeaders().set("Content-Type", res.contentType());
            }
            boolean empty = res.body() == null || res.body().length == 0;
            ex.sendResponseHeaders(res.status(), empty ? -1 : res.body().length);
            if (!empty) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.body());
                }
            }
        } finally {
            ex.close();
        }
    }

    private Response dispatch(String method, String path, Map<String, String> headers, String text, byte[] body)
            throws Exception {
        String[] parts = split(path);
        Route best = null;
        Map<String, String> bestParams = null;
        int bestLiterals = -1;
        for (Route r : routes) {
            if (!r.method().equalsIgnoreCase(method) || r.segments().length != parts.length) continue;
            Map<String, String> params = new LinkedHashMap<>();
            int literals = 0;
            boolean ok = true;
            for (int k = 0; k < parts.length && ok; k++) {
                String seg = r.segments()[k];
                if (seg.startsWith("{") && seg.endsWith("}")) {
                    params.put(seg.substring(1, seg.length() - 1), decode(parts[k]));
                } else if (seg.equals(parts[k])) {
                    literals++;
                } else {
                    ok = false;
                }
            }
            if (ok && literals > bestLiterals) {
                best = r;
                bestParams = params;
                bestLiterals = literals;
            }
        }
        if (best == null) return Response.error(404, "not found");
        Object json = null;
        if (!text.isBlank()) {
            try {
                json = Json.parse(text);
            } catch (IllegalArgumentException e) {
                String type = headers.getOrDefault("Content-Type", "");
                if (type.contains("json")) return Response.error(400, e.getMessage());
            }
        }
        Request req = new Request(bestParams, headers, json, body);
        return best.handler().handle(req);
    }

    private static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    /** Decodes a path segment, where '+' stays a plus. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}

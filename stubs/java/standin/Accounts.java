// Stand-in for the account server ("beehive"): users, sign-in tokens and push tokens in memory, used by the start and the tests.
package standin;

import standin.StandInServer.Failure;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** In-memory users and tokens behind the account routes. All state is guarded by this object's lock. */
public final class Accounts {
    /** A push token the app registered for a user. */
    public record PushToken(String token, String platform, String appVersion) {}

    /** An account; the object is live, so read or change it while holding the Accounts lock. */
    public static final class User {
        public String email;
        public String password;
        public String countryCode;
        public String locale;
        public boolean newsletter;
        public final List<PushToken> pushTokens = new ArrayList<>();
        public int resetRequests;

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("email", email);
            m.put("country_code", countryCode);
            m.put("locale", locale);
            m.put("newsletter", newsletter);
            return m;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();

    void register(StandInServer s) {
        s.route("POST", "/sessions", this::signIn);
        s.route("POST", "/users", this::signUp);
        s.route("POST", "/users/password_reset", this::resetPassword);
        s.route("GET", "/users/me", r -> Response.json(200, me(r).json()));
        s.route("PATCH", "/users/me", this::update);
        s.route("PUT", "/users/me/email", this::changeEmail);
        s.route("PUT", "/users/me/password", this::changePassword);
        s.route("POST", "/users/me/push_tokens", this::addPushToken);
    }

    /** Adds a user, replacing any with the same email. */
    public synchronized User addUser(String email, String password, String countryCode) {
        User u = new User();
        u.email = key(email);
        u.password = password;
        u.countryCode = countryCode;
        users.put(u.email, u);
        return u;
    }

    public synchronized User user(String email) {
        return users.get(key(email));
    }

    /** Makes a new access token for an existing user, as signing in would. */
    public synchronized String issueToken(String email) {
        if (!users.containsKey(key(email))) throw new IllegalArgumentException("no user " + email);
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, key(email));
        return token;
    }

    /** Drops every access token of the user, so the app's next call gets 401. */
    public synchronized void revokeTokens(String email) {
        tokens.values().removeIf(key(email)::equals);
    }

    private synchronized Response signIn(Request r) {
        String email = text(r, "email");
        String password = text(r, "password");
        User u = users.get(key(email));
        if (u == null || !u.password.equals(password)) throw new Failure(401, "invalid email or password");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", issueToken(u.email));
        m.put("user", u.json());
        return Response.json(200, m);
    }

    private synchronized Response signUp(Request r) {
        String email = key(text(r, "email"));
        String password = text(r, "password");
        if (users.containsKey(email)) throw new Failure(409, "email already taken");
        User u = new User();
        u.email = email;
        u.password = password;
        u.countryCode = optional(r, "country_code", String.class, null);
        u.locale = optional(r, "locale", String.class, null);
        u.newsletter = optional(r, "newsletter", Boolean.class, false);
        users.put(email, u);
        return Response.json(201, Map.of("email", email));
    }

    private synchronized Response resetPassword(Request r) {
        User u = users.get(key(text(r, "email")));
        if (u == null) throw new Failure(404, "no such user");
        u.resetRequests++;
        return Response.json(200, Map.of());
    }

    private synchronized Response update(Request r) {
        User u = me(r);
        u.newsletter = optional(r, "newsletter", Boolean.class, u.newsletter);
        u.countryCode = optional(r, "country_code", String.class, u.countryCode);
        u.locale = optional(r, "locale", String.class, u.locale);
        return Response.json(200, u.json());
    }

    private synchronized Response changeEmail(Request r) {
        User u = me(r);
        String email = key(text(r, "email"));
        String password = text(r, "password");
        if (!u.password.equals(password)) throw new Failure(403, "wrong password");
        User other = users.get(email);
        if (other != null && other != u) throw new Failure(409, "email already taken");
        String old = u.email;
        users.remove(old);
        u.email = email;
        users.put(email, u);
        tokens.replaceAll((t, e) -> e.equals(old) ? email : e);
        return Response.json(200, u.json());
    }

    private synchronized Response changePassword(Request r) {
        User u = me(r);
        String current = text(r, "current_password");
        String password = text(r, "password");
        if (!u.password.equals(current)) throw new Failure(403, "wrong password");
        u.password = password;
        return Response.json(200, Map.of());
    }

    private synchronized Response addPushToken(Request r) {
        User u = me(r);
        String token = text(r, "token");
        u.pushTokens.removeIf(p -> p.token().equals(token));
        Number appVersion = optional(r, "app_version", Number.class, null);
        u.pushTokens.add(new PushToken(token, optional(r, "platform", String.class, null),
                appVersion == null ? null : appVersion.toString()));
        return Response.json(200, Map.of());
    }

    /** The user named by the bearer token, or a 401. */
    synchronized User me(Request r) {
        String auth = r.header("Authorization");
        String email = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        User u = email == null ? null : users.get(email);
        if (u == null) throw new Failure(401, "unauthorized");
        return u;
    }

    /** A required, non-blank string field of the body, or a 422. */
    private static String text(Request r, String name) {
        Object v = r.object().get(name);
        if (!(v instanceof String s) || s.isBlank()) throw new Failure(422, name + " is required");
        return s;
    }

    /** An optional field of the given type; absent gives {@code fallback}, a wrong type a 422. */
    private static <T> T optional(Request r, String name, Class<T> type, T fallback) {
        Object v = r.object().get(name);
        if (v == null) return fallback;
        if (!type.isInstance(v)) throw new Failure(422, name + " must be a " + type.getSimpleName());
        return type.cast(v);
    }

    private static String key(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }
}

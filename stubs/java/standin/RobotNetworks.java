// Stand-in for the robots' Wi-Fi networks behind the robot-control server: each robot's saved networks (one connected), the networks it sees and the connected one's details, kept in memory and changed by the app's add, connect and delete commands; used by the start and the tests.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Robot commands for Wi-Fi networks, each answered in the reply's "data" or as its result:
 * getWifiNetworks -> [{ssid, signalStrength, connected}], getAvailableWifiNetworks ->
 * [{ssid, signalStrength}], getWifiNetworkDetails -> {ssid, ipAddress, subnetMask, router,
 * macAddress} of the connected network ({} when none), addWifiNetwork {ssid, password} -> "ok"
 * (saves or replaces it), connectWifiNetwork {ssid} -> "ok" | "not_found", deleteWifiNetwork {ssid}
 * -> "ok" | "not_found" | "network_connected". Strengths are in percent. A robot starts with
 * HomeNet (connected) and Office saved, and sees those two, Cafe and Library.
 */
public final class RobotNetworks {
    private static final class Network {
        final String password;
        final int subnet;

        Network(String password, int subnet) {
            this.password = password;
            this.subnet = subnet;
        }
    }

    private static final class Wifi {
        final Map<String, Network> saved = new LinkedHashMap<>();
        final Map<String, Integer> visible = new LinkedHashMap<>();
        String connected;
        int nextSubnet = 1;
    }

    private final Map<String, Wifi> robots = new HashMap<>();

    RobotNetworks(Robots r) {
        r.command("getWifiNetworks", (robot, p) -> saved(robot.serial));
        r.command("getAvailableWifiNetworks", (robot, p) -> visible(robot.serial));
        r.command("getWifiNetworkDetails", (robot, p) -> details(robot.serial));
        r.command("addWifiNetwork", (robot, p) -> add(robot.serial, ssid(p), p.get("password") instanceof String s ? s : ""));
        r.command("connectWifiNetwork", (robot, p) -> connect(robot.serial, ssid(p)));
        r.command("deleteWifiNetwork", (robot, p) -> delete(robot.serial, ssid(p)));
    }

    /** The robot's saved networks' names, in the order they were saved. */
    public synchronized List<String> savedNetworks(String serial) {
        return new ArrayList<>(wifi(serial).saved.keySet());
    }

    public synchronized String connected(String serial) {
        return wifi(serial).connected;
    }

    /** The password the robot keeps for a saved network, or null when it has not saved it. */
    public synchronized String password(String serial, String ssid) {
        Network n = wifi(serial).saved.get(ssid);
        return n == null ? null : n.password;
    }

    /** The robot saves a network by other means than the app. */
    public synchronized String add(String serial, String ssid, String password) {
        Wifi w = wifi(serial);
        Network old = w.saved.get(ssid);
        w.saved.put(ssid, new Network(password, old != null ? old.subnet : w.nextSubnet++));
        return "ok";
    }

    private synchronized List<Map<String, Object>> saved(String serial) {
        Wifi w = wifi(serial);
        List<Map<String, Object>> list = new ArrayList<>();
        w.saved.forEach((ssid, n) -> list.add(Map.of("ssid", ssid, "signalStrength", w.visible.getOrDefault(ssid, 0),
                "connected", ssid.equals(w.connected))));
        return list;
    }

    private synchronized List<Map<String, Object>> visible(String serial) {
        List<Map<String, Object>> list = new ArrayList<>();
        wifi(serial).visible.forEach((ssid, strength) -> list.add(Map.of("ssid", ssid, "signalStrength", strength)));
        return list;
    }

    private synchronized Map<String, Object> details(String serial) {
        Wifi w = wifi(serial);
        if (w.connected == null) return Map.of();
        int subnet = w.saved.get(w.connected).subnet;
        return Map.of("ssid", w.connected, "ipAddress", "192.168." + subnet + ".23", "subnetMask", "255.255.255.0",
                "router", "192.168." + subnet + ".1", "macAddress", "4C:11:AE:00:10:01");
    }

    private synchronized String connect(String serial, String ssid) {
        Wifi w = wifi(serial);
        if (!w.saved.containsKey(ssid)) return "not_found";
        w.connected = ssid;
        return "ok";
    }

    private synchronized String delete(String serial, String ssid) {
        Wifi w = wifi(serial);
        if (!w.saved.containsKey(ssid)) return "not_found";
        if (ssid.equals(w.connected)) return "network_connected";
        w.saved.remove(ssid);
        return "ok";
    }

    private Wifi wifi(String serial) {
        return robots.computeIfAbsent(serial, s -> {
            Wifi w = new Wifi();
            w.visible.put("HomeNet", 80);
            w.visible.put("Office", 40);
            w.visible.put("Cafe", 60);
            w.visible.put("Library", 20);
            w.saved.put("HomeNet", new Network("home-secret", w.nextSubnet++));
            w.saved.put("Office", new Network("office-secret", w.nextSubnet++));
            w.connected = "HomeNet";
            return w;
        });
    }

    private static String ssid(Map<?, ?> params) {
        if (!(params.get("ssid") instanceof String ssid)) throw new StandInServer.Failure(400, "ssid is required");
        return ssid;
    }
}

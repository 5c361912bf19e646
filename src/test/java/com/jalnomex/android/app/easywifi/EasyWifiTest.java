/*
 * Walks the robot Wi-Fi setup flow screen by screen. Each test fakes the phone's Wi-Fi state
 * through Robolectric shadows and starts a robot access point whose URL is stored as ROBOT_AP_URL.
 * It follows each screen the app opens by taking the next started intent from the host, checking
 * its class and starting it. The access point records what the app sends it, so tests check the
 * network, password, owner and name it received, and the robot server shows whether the robot was
 * added. Timeout tests move the main looper's clock on by three minutes. The helpers share the
 * robotAp field, which robotOff stops after each test.
 */
package com.jalnomex.android.app.easywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.easywifi.choosemodel.EasyWifiChooseModelActivity;
import com.jalnomex.android.app.easywifi.connecttorobot.EasyWifiConnectToRobotActivity;
import com.jalnomex.android.app.easywifi.finalization.EasyConnectFinalActivity;
import com.jalnomex.android.app.easywifi.finalization.addwifi.EasyConnectWaitRobotReconnectionActivity;
import com.jalnomex.android.app.easywifi.finalization.advanced3.EasyConnectFinalAdvanced3Activity;
import com.jalnomex.android.app.easywifi.namerobot.EasyWifiNameRobotActivity;
import com.jalnomex.android.app.easywifi.wifi.EasyWifiChooseWifiActivity;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.views.NeatoToolbar;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.views.NeatoToolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;
import host.ShadowLocationSettings;
import standin.RobotAccessPoint;

/**
 * A robot in setup mode opens its own Wi-Fi access point; the phone joins it, sends the robot
 * a home network (for a new robot also its name and owner) and waits for the robot on the
 * servers. The phone's Wi-Fi is Robolectric's, set here as the host would; the robot is the
 * stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
// The app's clock (utils.ScheduleFormatter) is the host's, which the timeout tests move on.
@Config(shadows = ShadowLocationSettings.class, instrumentedPackages = "com.jalnomex.android.utils")
public class EasyWifiTest {
    /**
     * A serial the account does not have yet, as opposed to AppHost.ROBOT_SERIAL, which it already
     * has.
     */
    private static final String NEW_SERIAL = "SN3001";
    private static final String HOME_WIFI = "HomeNet";
    private static final String HOME_PASSWORD = "home-secret";
    /**
     * The network id the phone reports on the home Wi-Fi; on the robot's access point it reports
     * the id the app enabled, or 9 where a test joins directly.
     */
    private static final int HOME_WIFI_ID = 7;

    @Rule public AppHost host = new AppHost();

    /**
     * The access point name the app must recognise in a scan; joinRobotAp checks that the saved
     * configuration carries it in quotes.
     */
    private final String robotApSsid = NeatoApplication.Companion.getVendorName() + "-3001";
    /**
     * Null until robotInSetupMode runs; tests that never start a robot leave it null, which
     * robotOff allows for.
     */
    private RobotAccessPoint robotAp;

    @Before
    public void signedInOnTheHomeWifi() throws Exception {
        host.signIn();
        // Android returns Wi-Fi scan results only to apps with a location permission, so it is
        // granted before any screen scans.
        shadowOf((Application) AppHost.context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each test starts on the home network, which the Wi-Fi choice screen later shows as the
        // picked network.
        joinWifi(HOME_WIFI, HOME_WIFI_ID);
    }

    @After
    public void robotOff() {
        if (robotAp != null) robotAp.stop();
    }

    @Test
    public void addsANewRobotFromTheDashboard() throws Exception {
        robotInSetupMode(NEW_SERIAL, "basic-1");
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));
        // "Add a robot" stands under the account's robots, in the list "Choose robot" opens.
        ((NeatoToolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_choose_robot, 0);
        // The chooser list has to be open for its "Add a robot" entry to be tappable.
        AppHost.tap(home, "Add a robot");

        Activity models = next(EasyWifiChooseModelActivity.class);
        // The model cards take clicks on a parent view, so tapRow climbs up from the matching
        // text.
        tapRow(models, "Connected robot");
        AppHost.tap(models, "Next");
        Activity connect = next(EasyWifiConnectToRobotActivity.class);
        // The connect screen shows the help message for the connected model picked on the previous
        // screen.
        assertTrue(AppHost.texts(connect).contains(connect.getString(R.string.easywifi_help_message_connected)));
        submitWifi(joinRobotAp(connect), HOME_PASSWORD);

        Activity naming = next(EasyWifiNameRobotActivity.class);
        // A name of more than twenty characters brings up the too-long dialog, and nothing has
        // been sent to the robot yet, as the empty received list shows.
        nameRobot(naming, "A name of more than twenty");
        assertEquals("Robot name too long", dialogTitle());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(robotAp.received().isEmpty());
        nameRobot(naming, "Robbie");

        Activity waiting = next(EasyConnectFinalActivity.class);
        // The first message the access point recorded carries the whole setup: network, password,
        // owner id and name.
        Map<String, Object> setup = robotAp.received().get(0);
        assertEquals(HOME_WIFI, setup.get("ssid"));
        assertEquals(HOME_PASSWORD, setup.get("password"));
        assertEquals(AppHost.USER, setup.get("user_id"));
        assertEquals("Robbie", setup.get("name"));
        // The waiting screen names the robot while the account is checked for it.
        assertTrue(AppHost.texts(waiting).contains("Robbie"));
        // It waits for the account to list the robot, then goes home, whose robot list has it.
        HomeActivity homeAgain = next(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(homeAgain).contains("On the base")));
        ((NeatoToolbar) homeAgain.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_choose_robot, 0);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(homeAgain).contains("Robbie")));
    }

    @Test
    public void advanced3RobotShowsEachStepThenGoesHome() throws Exception {
        robotInSetupMode(NEW_SERIAL, "advanced-3");
        joinWifi(robotApSsid, 9);
        // The phone already sits on the robot's access point with id 9, so the flow starts at the
        // Wi-Fi choice without scanning.
        Activity screen = setUpFromWifiChoice(HOME_PASSWORD, EasyConnectFinalAdvanced3Activity.class);
        // The advanced-3 robot's setup message carries server_urls as well.
        assertTrue(robotAp.received().get(0).containsKey("server_urls"));

        // Each step's loader appears once the previous step's image turns into a checkmark; the
        // waits follow the steps in order, ending with the OK button enabled.
        assertTrue(AppHost.waitFor(() -> visible(screen, R.id.step2loader) && image(screen, R.id.step1image) == R.drawable.icn_checkmark_fill));
        assertTrue(AppHost.waitFor(() -> visible(screen, R.id.step3loader) && image(screen, R.id.step2image) == R.drawable.icn_checkmark_fill));
        assertTrue(AppHost.waitFor(() -> text(screen, R.id.titleView).equals(screen.getString(R.string.robot_linked_successfully))));
        assertTrue(AppHost.waitFor(() -> image(screen, R.id.step4image) == R.drawable.icn_checkmark_fill && screen.findViewById(R.id.okBtn).isEnabled()));
        AppHost.tap(screen, "OK");
        // Only the intent is checked; the home screen itself is not started.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Robbie", host.server.robots.robot(NEW_SERIAL).name);
    }

    @Test
    public void advanced3WrongPasswordFailsWithRetry() throws Exception {
        robotInSetupMode(NEW_SERIAL, "advanced-3");
        joinWifi(robotApSsid, 9);
        // "wrong" differs from the password the access point knows for the home network, so step
        // one fails.
        Activity screen = setUpFromWifiChoice("wrong", EasyConnectFinalAdvanced3Activity.class);

        assertTrue(AppHost.waitFor(() -> image(screen, R.id.step1image) == R.drawable.icn_error));
        assertEquals(screen.getString(R.string.incorrect_wifi_name_or_pwd), text(screen, R.id.subtitle));
        AppHost.tap(screen, "Try again");
        Intent retry = nextStarted();
        assertEquals(EasyWifiChooseWifiActivity.class.getName(), retry.getComponent().getClassName());
        // The retry screen receives the name already given, in ROBOT_NAME.
        assertEquals("Robbie", retry.getStringExtra("ROBOT_NAME"));
        // No robot was created on the server.
        assertNull(host.server.robots.robot(NEW_SERIAL));
    }

    @Test
    public void addsWifiToARobotTheAccountHas() throws Exception {
        // The account already has this serial, so after the Wi-Fi step the flow goes to the
        // reconnection wait and asks for no name.
        robotInSetupMode(AppHost.ROBOT_SERIAL, "basic-2");
        host.server.robots.setOffline(AppHost.ROBOT_SERIAL, true);
        submitWifi(joinRobotAp(connectScreen()), HOME_PASSWORD);

        Activity waiting = next(EasyConnectWaitRobotReconnectionActivity.class);
        assertEquals(HOME_WIFI, robotAp.received().get(0).get("ssid"));
        // "Rosie" is the name of the robot the account already has.
        assertTrue(AppHost.texts(waiting).contains("Please wait while Rosie is connecting to " + HOME_WIFI));
        assertTrue(AppHost.waitFor(() -> "Robot connected".equals(dialogTitle())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noRobotAccessPointFound() throws Exception {
        Activity connect = connectScreen();
        // Neither network is the robot's access point, so the app shows a toast, offers Change
        // Wi-Fi and enables no network.
        scanFinds(connect, HOME_WIFI, "Cafe");

        assertEquals(connect.getString(R.string.no_neato_network_found), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(connect).contains("Change Wi-Fi"));
        assertNull(shadowOf(wifi()).getLastEnabledNetwork());
    }

    @Test
    public void newRobotThatNeverGetsOnlineTimesOut() throws Exception {
        robotInSetupMode(NEW_SERIAL, "basic-1");
        // The access point takes the setup, but the robot never appears on the servers.
        robotAp.reachesServers = false;
        Activity waiting = setUpFromWifiChoice(HOME_PASSWORD, EasyConnectFinalActivity.class);

        // The countdown text has to be showing before the clock moves, which shows the timer is
        // running.
        assertTrue(AppHost.waitFor(() -> !text(waiting, R.id.timerText).isEmpty()));
        threeMinutesPass();
        assertTrue(AppHost.waitFor(() -> "Robot not connected".equals(dialogTitle())));
        // After the timeout, the countdown text is cleared and no robot was created.
        assertTrue(text(waiting, R.id.timerText).isEmpty());
        assertNull(host.server.robots.robot(NEW_SERIAL));
    }

    @Test
    public void robotThatNeverComesBackOnlineTimesOut() throws Exception {
        robotInSetupMode(AppHost.ROBOT_SERIAL, "basic-2");
        robotAp.reachesServers = false;
        // Marked offline so the app has to wait for the account's robot to come back online, which
        // it never does here.
        host.server.robots.setOffline(AppHost.ROBOT_SERIAL, true);
        submitWifi(joinRobotAp(connectScreen()), HOME_PASSWORD);
        next(EasyConnectWaitRobotReconnectionActivity.class);

        threeMinutesPass();
        assertTrue(AppHost.waitFor(() -> "Robot not connected".equals(dialogTitle())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The robot, in setup mode, sees the home network and a neighbour's. */
    private void robotInSetupMode(String serial, String version) throws Exception {
        // The access point lists the home network at signal 80 with its password and a cafe
        // network at 30; "connected" is the model key the app also passes.
        robotAp = RobotAccessPoint.start(host.server, serial, version, "connected")
                .sees(HOME_WIFI, 80, HOME_PASSWORD).sees("Cafe", 30, "coffee");
        // The app reaches the robot's access point at the address stored under this preference.
        PreferenceStore.putString(AppHost.context(), "ROBOT_AP_URL", robotAp.url());
    }

    /** The host: the phone is on this Wi-Fi network and has an address on it. */
    private void joinWifi(String ssid, int networkId) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports SSIDs wrapped in double quotes, so the quotes are added as Android
        // would.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 23}));
        shadowOf(wifi()).setConnectionInfo(info);
        // Marks the active network as connected Wi-Fi, then broadcasts CONNECTIVITY_ACTION so
        // receivers in the app react at once.
        shadowOf((ConnectivityManager) AppHost.context().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
    }

    /** The connect screen as the model choice opens it, once it has loaded the account's two robots. */
    private Activity connectScreen() throws Exception {
        Activity connect = host.start(new Intent(AppHost.context(), EasyWifiConnectToRobotActivity.class)
                .putExtra("ROBOT_MODEL_KEY", "connected")
                .putParcelableArrayListExtra("ROBOTS", new ArrayList<Robot>()));
        // The activity's list is private, so reflection reads the field; the wait ends only when
        // it holds exactly two entries.
        Field robots = EasyWifiConnectToRobotActivity.class.getDeclaredField("robots");
        robots.setAccessible(true);
        assertTrue(AppHost.waitFor(() -> {
            try {
                return ((List<?>) robots.get(connect)).size() == 2;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so the error is rethrown as an
                // assertion failure.
                throw new AssertionError(e);
            }
        }));
        return connect;
    }

    /** The user asks to connect; the Wi-Fi scan it starts finds these networks (Robolectric announces it). */
    private void scanFinds(Activity connect, String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // Each result gets a BSSID ending in its index (00, then 01, ...), so the entries stay
            // distinct; signal -50 and frequency 2412 are the same for all.
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[ESS]", -50, 2412));
        }
        shadowOf(wifi()).setScanResults(results);
        // The results are set before the tap, because the tap is what starts the scan.
        AppHost.tap(connect, "Connect to my robot");
        AppHost.idle();
    }

    /** The scan finds the robot's access point, the app asks to join it and the host joins it. */
    private Activity joinRobotAp(Activity connect) throws Exception {
        scanFinds(connect, HOME_WIFI, robotApSsid);
        // The app enables a saved configuration for the access point; its network id comes from
        // the last enabled network.
        assertTrue(AppHost.waitFor(() -> shadowOf(wifi()).getLastEnabledNetwork() != null));
        int id = shadowOf(wifi()).getLastEnabledNetwork().first;
        // Saved Wi-Fi configurations hold the SSID in the same quoted form.
        assertEquals("\"" + robotApSsid + "\"", shadowOf(wifi()).getWifiConfiguration(id).SSID);
        // Joining with that id makes the phone's connection match what the app asked for, after
        // which the app opens the Wi-Fi choice.
        joinWifi(robotApSsid, id);
        return next(EasyWifiChooseWifiActivity.class);
    }

    /** From the Wi-Fi choice on, as the connect screen opens it, to the screen after the name. */
    private <T extends Activity> T setUpFromWifiChoice(String password, Class<T> finalScreen) {
        // Starts the choice screen with the extras the connect screen would pass, skipping the
        // scan.
        submitWifi(host.start(new Intent(AppHost.context(), EasyWifiChooseWifiActivity.class)
                .putExtra("ROBOT_MODEL_KEY", "connected").putExtra("CURRENT_HOME_WIFI_SSID", HOME_WIFI)
                .putExtra("ROBOT_SSID", robotApSsid).putParcelableArrayListExtra("ROBOTS", new ArrayList<Robot>())), password);
        nameRobot(next(EasyWifiNameRobotActivity.class), "Robbie");
        return next(finalScreen);
    }

    /** The robot's networks show, with the home network picked; the password goes in. */
    private void submitWifi(Activity chooseWifi, String password) {
        assertTrue(AppHost.waitFor(() -> visible(chooseWifi, R.id.wifiPasswordView)));
        // The home network is the one picked on the choice screen.
        assertEquals(HOME_WIFI, text(chooseWifi, R.id.messageText));
        ((EditText) chooseWifi.findViewById(R.id.wifi_password_field)).setText(password);
        AppHost.tap(chooseWifi, "Connect");
    }

    private void nameRobot(Activity naming, String name) {
        ((EditText) naming.findViewById(R.id.robot_name_field)).setText(name);
        AppHost.tap(naming, "Next");
    }

    /** The robot has not turned up for three minutes (the polls go on each real second). */
    private void threeMinutesPass() {
        // The extra second moves past the three-minute deadline rather than stopping on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));
    }

    private <T extends Activity> T next(Class<T> screen) {
        // Waits until the host has recorded a started intent, then takes it.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Starting the intent through the host continues the flow on the real screen; cast hands
        // the caller the concrete activity type.
        return screen.cast(host.start(intent));
    }

    private Intent nextStarted() {
        assertTrue(AppHost.waitFor(() -> host.nextStartedPeek() != null));
        return host.nextStarted();
    }

    /** Taps the list row or card that shows this text. */
    private static void tapRow(Activity activity, String text) {
        AppHost.waitFor(() -> AppHost.texts(activity).contains(text));
        // The text view itself may have no listener, so the loop climbs parents until it reaches
        // one that has.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog also gives null, so waitFor keeps polling until a dialog is showing
        // with the expected title.
        if (dialog == null || !dialog.isShowing()) return null;
        // AppCompat alert dialogs put their title in androidx.appcompat's alertTitle view, not the
        // platform one.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    private static WifiManager wifi() {
        return (WifiManager) AppHost.context().getSystemService(WifiManager.class);
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static int image(Activity activity, int id) {
        // Reads the drawable resource id the image was created from, through Robolectric's shadow,
        // so tests can compare it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

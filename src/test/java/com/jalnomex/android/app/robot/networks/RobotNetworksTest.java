/*
 * Robolectric tests that walk from the dashboard through the robot's settings to its Wi-Fi network
 * list, then to the add, password and details screens, checking the screens and the server's robot
 * network records together. openList() turns on the robot's preference and Wi-Fi services,
 * navigates, and builds the list from its captured intent into the controller `list`, which
 * closeList() tears down. Each screen the list opens is caught with nextStarted; the list is
 * paused and stopped, and the screen is started by the host. Coming back is played through the
 * controller with restart().resume(), or with newIntent after a CLEAR_TOP return. Rows are found
 * by laying out each RecyclerView at a fixed size and matching a label's text.
 */
package com.jalnomex.android.app.robot.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.networks.networkdetail.RobotNetworkDetailsActivity;
import com.jalnomex.android.app.robot.networks.networklist.RobotNetworksActivity;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.views.NeatoToolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import host.AppHost;
import standin.RobotNetworks;

/** The robot's Wi-Fi networks, opened from robot settings' Wi-Fi row, through the robot server. */
@RunWith(RobolectricTestRunner.class)
public class RobotNetworksTest {
    private static final String SERIAL = AppHost.ROBOT_SERIAL;
    /** The list and the add screen wait 7 s between asking the robot and reading its answer. */
    private static final long ROBOT_WAIT = 15_000;

    @Rule public AppHost host = new AppHost();

    /**
     * Stays null until openList() builds it; every screen the tests return to is reached through
     * this controller.
     */
    private ActivityController<RobotNetworksActivity> list;

    @Before
    public void signedIn() {
        host.signIn();
    }

    @After
    public void closeList() {
        // Only a list that was built is torn down, so a test that fails before openList() does not
        // throw again here.
        if (list != null) {
            list.pause().stop().destroy();
        }
    }

    @Test
    public void listMarksTheConnectedNetworkAndPullToRefreshReloads() throws Exception {
        openList();
        View home = row(listView(), "HomeNet");
        View office = row(listView(), "Office");
        // The connected network's name is in the primary colour with a check icon; the other
        // network is in the normal text colour with a signal-strength icon.
        assertEquals(color(R.color.color_primary), ((TextView) home.findViewById(R.id.ssidText)).getCurrentTextColor());
        assertEquals(R.drawable.connected_wifi_check, icon(home));
        assertEquals(color(R.color.text_color_primary), ((TextView) office.findViewById(R.id.ssidText)).getCurrentTextColor());
        assertEquals(R.drawable.wifi_signal_2, icon(office));

        // Garage is added on the server only, so it can appear in the list only once the list has
        // reloaded.
        networks().add(SERIAL, "Garage", "garage-secret");
        SwipeRefreshLayout swipe = list.get().findViewById(R.id.swipeContainer);
        pullToRefresh(swipe);
        assertTrue(AppHost.waitFor(() -> row(listView(), "Garage") != null, ROBOT_WAIT));
        // The spinner is stopped once the reload has finished.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aVisibleNetworkIsAddedWithThePasswordStoredOnThePhone() {
        // The password is kept on the phone under "SSID_" plus the network name; the password
        // screen should fill it in for Cafe.
        PreferenceStore.putString(AppHost.context(), "SSID_Cafe", "latte");
        Activity add = openAdd();
        // Library is waited for to know that the robot's visible networks have loaded before
        // Cafe's row is looked up.
        assertTrue(AppHost.waitFor(() -> row(add.findViewById(R.id.wifi_recycler_view), "Library") != null, ROBOT_WAIT));

        row(add.findViewById(R.id.wifi_recycler_view), "Cafe").performClick();
        Activity password = host.follow();
        assertEquals("Enter the password for \"Cafe\"", text(password, R.id.messageText));
        assertEquals("latte", text(password, R.id.pwdField));
        AppHost.tap(password, "Add network");

        backToList("Cafe");
        // The server now holds the password that came from the phone's store, with nothing typed.
        assertEquals("latte", networks().password(SERIAL, "Cafe"));
    }

    @Test
    public void thePhonesNetworkOpensThePasswordAndATypedNameIsAddedWithAnEmptyPassword() {
        WifiInfo phone = ShadowWifiInfo.newInstance();
        shadowOf(phone).setSSID("Cafe");
        // The phone reports Cafe as its own network, which makes the add screen open Cafe's
        // password screen by itself.
        shadowOf((WifiManager) AppHost.context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(phone);
        Activity add = openAdd();

        // Cafe is the phone's network, visible to the robot and not saved on it: its password opens by itself.
        assertTrue(AppHost.waitFor(() -> host.nextStartedPeek() != null, ROBOT_WAIT));
        Intent jump = host.nextStarted();
        assertEquals("Cafe", jump.getStringExtra("SSID"));
        Activity auto = host.start(jump);
        AppHost.tap(auto, "Choose another network");
        // Hands the password screen's result back to the add screen, as the system would, after
        // "Choose another network".
        AppHost.returnResult(add, jump, auto);
        assertEquals(View.VISIBLE, add.findViewById(R.id.chooseNetworkContainer).getVisibility());

        EditText ssid = add.findViewById(R.id.manualSSID);
        ssid.setText("Attic");
        // The keyboard's Done action submits the typed name without a list row.
        ssid.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Activity password = host.follow();
        // Here the choose-another button is hidden: a typed name is not the phone's own network.
        assertEquals(View.GONE, password.findViewById(R.id.chooseAnotherWifiBtn).getVisibility());
        assertEquals("", text(password, R.id.pwdField));
        // An empty password goes to the robot as it is: the robot saves an open network.
        AppHost.tap(password, "Add network");

        backToList("Attic");
        assertEquals("", networks().password(SERIAL, "Attic"));
        // Cafe was left without adding, so the robot has no password for it.
        assertNull(networks().password(SERIAL, "Cafe"));
    }

    @Test
    public void detailsShowTheConnectedNetworkAndConnectSwitchesTheRobotToAnother() {
        openList();
        RobotNetworkDetailsActivity details = openDetails("HomeNet");
        // Waiting for the status text means the details request has answered; the address fields
        // below come from that same answer.
        assertTrue(AppHost.waitFor(() -> "Connected".equals(text(details, R.id.statusText))));
        assertEquals("HomeNet", text(details, R.id.ssidText));
        assertEquals("192.168.1.23", text(details, R.id.ipAddress));
        assertEquals("255.255.255.0", text(details, R.id.subnetMask));
        assertEquals("192.168.1.1", text(details, R.id.routerText));
        assertEquals(R.drawable.wifi_signal_4, shadowOf(((ImageView) details.findViewById(R.id.strengthImage)).getDrawable()).getCreatedFromResId());
        // Connect is disabled for the network the robot is already on.
        assertFalse(details.findViewById(R.id.connect_btn).isEnabled());

        // Back to the list, to the network the robot is not on.
        details.finish();
        // Finishing the details and restarting the list plays the user returning to it.
        list.restart().resume();
        RobotNetworkDetailsActivity office = openDetails("Office");
        assertTrue(AppHost.waitFor(() -> "Not connected".equals(text(office, R.id.statusText))));
        // A network the robot is not on shows no IP block.
        assertEquals(View.GONE, office.findViewById(R.id.ipAddressContainer).getVisibility());

        office.findViewById(R.id.connect_btn).performClick();
        // After connect, the screen reloads to the new network's addresses, and the server now
        // lists Office as connected.
        assertTrue(AppHost.waitFor(() -> "Connected".equals(text(office, R.id.statusText))));
        assertEquals("Office", networks().connected(SERIAL));
        assertEquals(View.VISIBLE, office.findViewById(R.id.ipAddressContainer).getVisibility());
        assertEquals("192.168.2.23", text(office, R.id.ipAddress));
        assertEquals("192.168.2.1", text(office, R.id.routerText));
        assertFalse(office.findViewById(R.id.connect_btn).isEnabled());
    }

    @Test
    public void deleteRemovesANetworkButTheRobotKeepsTheOneItIsOn() {
        openList();
        RobotNetworkDetailsActivity home = openDetails("HomeNet");
        assertTrue(AppHost.waitFor(() -> "Connected".equals(text(home, R.id.statusText))));
        delete(home);
        // The refusal comes as a dialog; the screen stays open and the server keeps the network.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Your robot is connected to this network, so it cannot be deleted.",
                String.valueOf(((TextView) refused.findViewById(android.R.id.message)).getText()));
        assertFalse(home.isFinishing());
        assertTrue(networks().savedNetworks(SERIAL).contains("HomeNet"));
        refused.dismiss();
        home.finish();

        list.restart().resume();
        RobotNetworkDetailsActivity office = openDetails("Office");
        assertTrue(AppHost.waitFor(() -> "Not connected".equals(text(office, R.id.statusText))));
        delete(office);
        // A network the robot is not on is deleted, and its details screen closes.
        assertTrue(AppHost.waitFor(office::isFinishing));
        assertFalse(networks().savedNetworks(SERIAL).contains("Office"));

        list.restart().resume();
        // Restarting the list reloads it from the robot: Office is gone and HomeNet is still
        // there.
        assertTrue(AppHost.waitFor(() -> row(listView(), "Office") == null, ROBOT_WAIT));
        assertNotNull(row(listView(), "HomeNet"));
    }

    /** Opens the robot's network list as a user does: dashboard, Rosie's settings, the Wi-Fi row. */
    private void openList() {
        // Locked because the server's threads read the robot record; both services are needed for
        // the settings row and the network screens.
        synchronized (host.server.robots) {
            host.server.robots.robot(SERIAL).services.put("preferences", "basic-1");
            host.server.robots.robot(SERIAL).services.put("wifi", "basic-1");
        }
        HomeActivity home = host.start(HomeActivity.class);
        // "On the base" shows that the dashboard has the robot's state, before the robot chooser
        // is opened.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));
        ((NeatoToolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_choose_robot, 0);
        RecyclerView robots = home.findViewById(R.id.robotsRecyclerView);
        assertTrue(AppHost.waitFor(() -> row(robots, R.id.name, "Rosie") != null));
        row(robots, R.id.name, "Rosie").findViewById(R.id.robot_settings_button).performClick();
        // host.follow() starts the screen the settings button queued and returns it.
        RecyclerView settings = host.follow().findViewById(R.id.robot_settings_recycler_view);
        assertTrue(AppHost.waitFor(() -> row(settings, R.id.keyText, "Wi-Fi networks") != null));
        row(settings, R.id.keyText, "Wi-Fi networks").performClick();
        // setup() runs the list through create, start and resume; the controller is kept so later
        // steps can restart it or hand it a new intent.
        list = Robolectric.buildActivity(RobotNetworksActivity.class, host.nextStarted()).setup();
        assertTrue(AppHost.waitFor(() -> row(listView(), "HomeNet") != null));
    }

    private Activity openAdd() {
        openList();
        list.get().findViewById(R.id.float_btn_plus).performClick();
        Intent intent = host.nextStarted();
        // The list goes to the background before the next screen starts, as it would on a real
        // device.
        list.pause().stop();
        return host.start(intent);
    }

    private RobotNetworkDetailsActivity openDetails(String ssid) {
        row(listView(), ssid).performClick();
        Intent intent = host.nextStarted();
        list.pause().stop();
        return (RobotNetworkDetailsActivity) host.start(intent);
    }

    private static void delete(RobotNetworkDetailsActivity details) {
        ((NeatoToolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete_network, 0);
        // Lets the menu action's posted work and dialog run before the caller checks them.
        AppHost.idle();
    }

    /**
     * The password screen goes back to the list with CLEAR_TOP: the list is single-top, so the
     * screens above it close and the list itself comes back and reloads.
     */
    private void backToList(String added) {
        assertTrue(AppHost.waitFor(() -> host.nextStartedPeek() != null));
        Intent back = host.nextStarted();
        // The return must name the list screen and carry CLEAR_TOP, or newIntent below would not
        // match what the app sent.
        assertEquals(RobotNetworksActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // newIntent hands the intent to the existing list, as a single-top activity gets it, and
        // then brings that list back to the front.
        list.newIntent(back).restart().resume();
        assertTrue(AppHost.waitFor(() -> row(listView(), added) != null, ROBOT_WAIT));
    }

    /**
     * Drags the list down as a finger does. The spinner then settles in an animation that calls the
     * refresh listener at its end; Robolectric draws no frames, so that call is made here.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down at y 50, then moves from 60 to 400 in steps of 20, each stamped 1 ms per pixel
        // after the down time; the 350 px pull is enough for the layout to report refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // The listener is private, so it is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private RecyclerView listView() {
        return list.get().findViewById(R.id.robot_networks_recycler_view);
    }

    private RobotNetworks networks() {
        return host.server.robotNetworks;
    }

    private static View row(RecyclerView rows, String ssid) {
        return row(rows, R.id.ssidText, ssid);
    }

    /** The list's row whose label is the text, laying the list out first. */
    private static View row(RecyclerView rows, int label, String text) {
        // Children exist only after layout; only rows that fit the 1080 x 1920 area are searched,
        // and null means no row had the text.
        layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(label);
            // contentEquals compares against any CharSequence, including styled text.
            if (view != null && text.contentEquals(view.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void layout(View view) {
        // A fixed phone-sized area with EXACTLY specs, so each search sees the same rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static int icon(View row) {
        // The resource id the ImageView's drawable was made from, as Robolectric's shadow records
        // it.
        return shadowOf(((ImageView) row.findViewById(R.id.wifiIcon)).getDrawable()).getCreatedFromResId();
    }

    private static int color(int res) {
        return AppHost.context().getColor(res);
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns the view's CharSequence into a String for assertEquals.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}

/*
 * Runs the watch's dashboard and command screens under Robolectric with AppHost, whose server
 * keeps each robot's state. Each test signs in or stays signed out, polls the list rows' texts
 * until the phone's replies arrive, and then checks the robot's state on the server or the failure
 * confirmation that was started. The helpers find a row by its name text, and assertError takes
 * the next started intent from the host's queue.
 */
package com.jalnomex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.wear.activity.ConfirmationActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import standin.Robots;

/** The watch screen asks the phone's listener for the robots and has it start and stop one. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * Gives each test a fresh host, with its server, its robots and its record of started intents.
     */
    @Rule public AppHost host = new AppHost();

    @Before
    public void noListYet() {
        // The watch screen keeps the last list in a static field; each test starts without one.
        DashboardActivity.elements = new JSONArray();
    }

    @Test
    public void listShowsTheAccountsRobotsWithStateAndBattery() {
        host.signIn();
        // A charge of 15 while charging lies between the limits 5 and 20, so the row shows the
        // orange charging icon checked below.
        host.server.robots.setBattery(AppHost.ROBOT_SERIAL, 15, true);
        host.server.robots.setOffline(AppHost.OTHER_ROBOT_SERIAL, true);
        DashboardActivity watch = host.start(DashboardActivity.class);

        // Both robots are awaited together because the list and each robot's state come in
        // separate replies.
        assertTrue(AppHost.waitFor(() -> "Charging".equals(state(watch, "Rosie")) && "Offline".equals(state(watch, "Dusty"))));
        assertEquals(R.drawable.icn_battery_orange_charging, battery(watch, "Rosie"));
        // An offline robot's state has no charge: the icon is the empty one.
        assertEquals(R.drawable.icn_battery_empty, battery(watch, "Dusty"));

        // An offline robot is not opened: the confirmation screen says why.
        row(watch, "Dusty").performClick();
        assertError("Your robot is not available or is offline.");
    }

    @Test
    public void startAndStopFromTheWatchReachTheRobot() {
        host.signIn();
        DashboardActivity watch = host.start(DashboardActivity.class);
        assertTrue(AppHost.waitFor(() -> "On the base".equals(state(watch, "Rosie"))));

        row(watch, "Rosie").performClick();
        // The row click only records the intent; the test checks its extras and then starts that
        // intent itself.
        Intent opened = host.nextStarted();
        assertEquals(AppHost.ROBOT_SERIAL, opened.getStringExtra("ROBOT_SERIAL"));
        assertEquals(host.server.url(), opened.getStringExtra("NUCLEO_URL"));
        RobotCommandsActivity commands = (RobotCommandsActivity) host.start(opened);
        TextView state = commands.findViewById(R.id.state);

        AppHost.tap(commands, "Clean");
        assertTrue(AppHost.waitFor(() -> "Cleaning".contentEquals(state.getText())));
        // The robot's state on the server is checked too, so the shown text alone cannot pass the
        // test.
        assertEquals(Robots.BUSY, host.server.robots.robot(AppHost.ROBOT_SERIAL).state);

        AppHost.tap(commands, "Stop");
        assertTrue(AppHost.waitFor(() -> "Ready to clean".contentEquals(state.getText())));
        assertEquals(Robots.IDLE, host.server.robots.robot(AppHost.ROBOT_SERIAL).state);

        // A command the robot refuses comes back as a failure: the confirmation screen shows it.
        AppHost.tap(commands, "Stop");
        // This second Stop reaches a robot that is already idle, and its refusal must open the
        // failure screen.
        assertError("Something went wrong. Please try again.");
    }

    @Test
    public void phoneNotSignedInRemindsToSignInThere() {
        DashboardActivity watch = host.start(DashboardActivity.class);
        // Without a sign-in the phone answers with the sign-in reminder, and the reload button is
        // offered.
        assertError("Sign in on your phone first.");
        assertEquals(View.VISIBLE, watch.findViewById(R.id.reloadButton).getVisibility());

        host.signIn();
        // Reloading after sign-in must load the list and hide the button again.
        watch.findViewById(R.id.reloadButton).performClick();
        assertTrue(AppHost.waitFor(() -> "On the base".equals(state(watch, "Rosie"))));
        assertEquals(View.GONE, watch.findViewById(R.id.reloadButton).getVisibility());
    }

    private void assertError(String message) {
        // Waits first, because the reply that starts the confirmation arrives asynchronously;
        // nextStarted then consumes it.
        assertTrue(AppHost.waitFor(() -> host.nextStartedPeek() != null));
        Intent confirmation = host.nextStarted();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        // The default of -1 makes a missing animation extra fail the test.
        assertEquals(ConfirmationActivity.FAILURE_ANIMATION, confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, -1));
        assertEquals(message, confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
    }

    /** The list row showing the robot's name, or null while there is none. */
    private static View row(DashboardActivity watch, String name) {
        ViewGroup list = watch.findViewById(R.id.wearable_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The text is a CharSequence, so contentEquals compares it without needing a String.
            if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
                return row;
            }
        }
        return null;
    }

    private static String state(DashboardActivity watch, String name) {
        View row = row(watch, name);
        // Null while the list is hidden, so waitFor keeps polling instead of reading a row that is
        // not shown.
        return row == null || watch.findViewById(R.id.wearable_list).getVisibility() != View.VISIBLE ? null
                : String.valueOf(((TextView) row.findViewById(R.id.state)).getText());
    }

    private static int battery(DashboardActivity watch, String name) {
        // The shadow reports the resource id the drawable came from, which can be compared with
        // the R.drawable ids.
        return shadowOf(((ImageView) row(watch, name).findViewById(R.id.battery)).getDrawable()).getCreatedFromResId();
    }
}

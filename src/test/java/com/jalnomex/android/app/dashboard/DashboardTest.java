/*
 * Drives HomeActivity under Robolectric against the robot and account servers reached through the
 * AppHost rule. It checks that each dashboard control sends the matching robot command, and that
 * the screen follows the robot's state, errors, alerts and offline status. Each test seeds robot
 * data through host.server.robots, opens the home screen with open, then acts through click or
 * toolbar menu actions. Screen updates arrive asynchronously, so assertions on views are wrapped
 * in AppHost.waitFor. Edits to a robot's fields and copies of its command list are made while
 * holding host.server.robots' lock.
 */
package com.jalnomex.android.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.views.NeatoToolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import standin.Robots;

/** The dashboard commands the selected robot through its robot server and shows the replies. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The robot the signed-in account already has; robot() and every server seeding call in this
     * class use this serial.
     */
    private static final String SERIAL = AppHost.ROBOT_SERIAL;

    @Rule public AppHost host = new AppHost();

    /**
     * Set by open, or directly by host.start, in each test; the view helpers read from it, so they
     * cannot run before a screen is started.
     */
    private HomeActivity home;

    /**
     * Runs before each test, and is called again by the account-failure test to sign back in after
     * its tokens are revoked.
     */
    @Before
    public void signedIn() {
        host.signIn();
    }

    @Test
    public void startCleaningMakesTheRobotCleanAndTheDashboardShowsIt() {
        // open waits for "On the base", so the robot starts docked and idle.
        open("On the base");
        click(R.id.clean_button);

        // The server-side state is only read after the screen shows the change, so by then the
        // clean command has been handled.
        assertTrue(AppHost.waitFor(() -> "Cleaning".equals(text(R.id.robotStateText)) && visible(R.id.cleaning_state_container)));
        assertEquals(Robots.BUSY, robot().state);
        assertEquals(Robots.CLEANING, robot().action);
        assertTrue(visible(R.id.pause_button));
        assertFalse(visible(R.id.idleContainer));
    }

    @Test
    public void pauseResumeStopSendToBaseAndFindMeReachTheRobot() {
        // Seeding CLEANING before open makes the dashboard start on the cleaning panel, where the
        // pause button is.
        host.server.robots.setState(SERIAL, Robots.Status.CLEANING);
        open("Cleaning");

        click(R.id.pause_button);
        assertTrue(AppHost.waitFor(() -> "Paused".equals(text(R.id.robotStateText))));
        assertEquals(Robots.PAUSED, robot().state);
        assertTrue(visible(R.id.resume_button));
        // While paused, the dock button is enabled, unlike while cleaning, which is checked below.
        assertTrue(home.findViewById(R.id.dock_button).isEnabled());

        click(R.id.resume_button);
        assertTrue(AppHost.waitFor(() -> "Cleaning".equals(text(R.id.robotStateText))));
        assertEquals(Robots.BUSY, robot().state);
        // While cleaning the dock button is off; its mask explains why instead of docking.
        assertFalse(home.findViewById(R.id.dock_button).isEnabled());
        // The mask sits over the disabled dock button; tapping it leaves the action at CLEANING
        // and only shows a dialog.
        click(R.id.dock_button_mask);
        assertEquals(Robots.CLEANING, robot().action);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.pause_button);
        assertTrue(AppHost.waitFor(() -> "Paused".equals(text(R.id.robotStateText))));
        // Once paused, the same mask sends the robot home, which records the sendToBase command.
        click(R.id.dock_button_mask);
        assertTrue(AppHost.waitFor(() -> "Returning to base".equals(text(R.id.robotStateText))));
        assertEquals(Robots.DOCKING, robot().action);

        click(R.id.stop_button);
        assertTrue(AppHost.waitFor(() -> "Ready to clean".equals(text(R.id.robot_status)) && visible(R.id.idleContainer)));
        assertEquals(Robots.IDLE, robot().state);

        // Opens the robot chooser list through the toolbar menu.
        toolbar().getMenu().performIdentifierAction(R.id.action_choose_robot, 0);
        RecyclerView list = home.findViewById(R.id.robotsRecyclerView);
        // The find-me button counts as ready once its translationX is 0; row lays the list out
        // again on each poll, so rows bound later are found.
        assertTrue(AppHost.waitFor(() -> {
            View row = row(list, "Rosie");
            return row != null && row.findViewById(R.id.findMeButton).getTranslationX() == 0;
        }));
        row(list, "Rosie").findViewById(R.id.findMeButton).performClick();
        assertTrue(AppHost.waitFor(() -> robot().commands.contains("findMe")));
        List<String> commands;
        // Copied under the server's lock so the list is not read while the server is appending to
        // it.
        synchronized (host.server.robots) {
            commands = new ArrayList<>(robot().commands);
        }
        // State polls add getRobotState entries at unpredictable points, so they are dropped; the
        // user commands left must match exactly and in order, including the second pauseCleaning.
        commands.removeIf("getRobotState"::equals);
        assertEquals(List.of("pauseCleaning", "resumeCleaning", "pauseCleaning", "sendToBase", "stopCleaning", "findMe"), commands);
    }

    @Test
    public void batteryBubbleShowsTheRobotsLevel() {
        // Level 42 while charging; the bubble should show "42%" and the label "Charging".
        host.server.robots.setBattery(SERIAL, 42, true);
        open("Charging");

        click(R.id.robot_charge_button);
        View bubble = home.findViewById(R.id.battery_info_container);
        assertTrue(AppHost.waitFor(() -> "42%".contentEquals(((TextView) bubble.findViewById(R.id.batteryLevel)).getText())));
        assertEquals("Charging", String.valueOf(((TextView) bubble.findViewById(R.id.timeToEmptyLabel)).getText()));
        assertEquals(View.VISIBLE, bubble.getVisibility());
    }

    @Test
    public void robotInErrorShowsTheErrorAndItsDetails() {
        host.server.robots.setState(SERIAL, Robots.Status.CLEANING);
        open("Cleaning");
        // The error is set after the screen has opened, so the dashboard still shows cleaning when
        // pause is tapped.
        host.server.robots.setError(SERIAL, "Brush stuck", "Remove the hair wound around the brush.");

        // The robot, stuck meanwhile, refuses to pause and says why; the details come on request.
        click(R.id.pause_button);
        assertTrue(AppHost.waitFor(() -> "Brush stuck".equals(dialogMessage())));
        assertTrue(robot().commands.contains("pauseCleaning"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the toast that the dialog's negative button asks for reach ShadowToast.
        AppHost.idle();
        assertEquals("Remove the hair wound around the brush.", ShadowToast.getTextOfLatestToast());

        assertTrue(AppHost.waitFor(() -> "Needs attention".equals(text(R.id.robot_status)) && visible(R.id.error_box)));
        assertEquals("Brush stuck", text(R.id.error_title));
        assertEquals("Remove the hair wound around the brush.", text(R.id.error_subtitle));
        // In error, the clean button is disabled along with the box showing the error's title and
        // subtitle.
        assertFalse(home.findViewById(R.id.clean_button).isEnabled());

        // One dialog at a time: the error box opens its own once the last one is long closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(R.id.error_box);
        assertEquals("Remove the hair wound around the brush.", dialogMessage());
        // The robot stays in ERROR; asking for details does not change its state.
        assertEquals(Robots.ERROR, robot().state);
    }

    @Test
    public void robotAlertShowsUntilClosedAndStaysClosed() {
        // Seeded before the screen opens, so the alert shows on the first load.
        host.server.robots.setAlert(SERIAL, "Empty the dirt bin.");
        open("On the base");
        assertTrue(visible(R.id.notification_box));
        assertEquals("Empty the dirt bin.", text(R.id.notification_message));

        click(R.id.notification_box);
        assertFalse(visible(R.id.notification_box));
        // The robot still reports the same alert: after a reload it stays closed.
        synchronized (host.server.robots) {
            // The rename gives the reload a visible effect to wait for, which shows the reload
            // finished before the alert is checked again.
            robot().name = "Rosie Two";
        }
        toolbar().getMenu().performIdentifierAction(R.id.action_reload_list, 0);
        assertTrue(AppHost.waitFor(() -> text(R.id.robotName).contains("Rosie Two")));
        assertFalse(visible(R.id.notification_box));
    }

    @Test
    public void offlineRobotShowsOfflineAndItsServerRefusesCommands() {
        host.server.robots.setOffline(SERIAL, true);
        // The offline label is read from resources, because open matches the exact text the screen
        // shows.
        open(AppHost.context().getString(R.string.offline));

        assertTrue(visible(R.id.robot_image_offline));
        assertFalse(home.findViewById(R.id.clean_button).isEnabled());
        assertFalse(home.findViewById(R.id.cleaning_mode_button).isEnabled());

        click(R.id.clean_button);
        assertTrue(AppHost.waitFor(() -> home.getString(R.string.robot_is_not_available_or_offline).equals(ShadowToast.getTextOfLatestToast())));
        // No command is recorded and the state stays IDLE, so the tap only produced the toast.
        assertTrue(robot().commands.isEmpty());
        assertEquals(Robots.IDLE, robot().state);
    }

    @Test
    public void commandTheRobotRefusesShowsWhyAndTheRobotsState() {
        host.server.robots.setState(SERIAL, Robots.Status.CLEANING);
        open("Cleaning");
        // Meanwhile the robot finished and went home by itself.
        host.server.robots.setState(SERIAL, Robots.Status.DOCKED);

        // The pause is sent while the screen still shows cleaning, but the server's robot is
        // already docked.
        click(R.id.pause_button);
        assertTrue(AppHost.waitFor(() -> "The robot can't do that right now.".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal, the dashboard shows the robot's real state: docked and idle.
        assertTrue(AppHost.waitFor(() -> "On the base".equals(text(R.id.robot_status)) && visible(R.id.idleContainer)));
        assertEquals(Robots.IDLE, robot().state);
    }

    @Test
    public void reloadRefreshesFromTheServers() {
        open("On the base");
        // State and name change on the server after the screen has loaded, so only the reload can
        // bring them in.
        host.server.robots.setState(SERIAL, Robots.Status.CLEANING);
        synchronized (host.server.robots) {
            robot().name = "Rosie Two";
        }

        toolbar().getMenu().performIdentifierAction(R.id.action_reload_list, 0);
        assertTrue(AppHost.waitFor(() -> "Cleaning".equals(text(R.id.robotStateText))));
        assertTrue(text(R.id.robotNameCleaning).contains("Rosie Two"));
    }

    @Test
    public void accountWithoutRobotsOffersToAddOne() {
        // A fresh account with no robots; its token is stored under ACCESS_TOKEN, so HomeActivity
        // loads as this user and not as AppHost.USER.
        host.server.accounts.addUser("new@example.com", "secret123", "US");
        PreferenceStore.putString(AppHost.context(), "ACCESS_TOKEN", host.server.accounts.issueToken("new@example.com"));
        home = host.start(HomeActivity.class);

        assertTrue(AppHost.waitFor(() -> visible(R.id.noRobotsContainer)));
        assertTrue(visible(R.id.add_new_button_no_robot));
        assertFalse(visible(R.id.idleContainer));
    }

    @Test
    public void accountServerFailureShowsTheErrorAndTryAgainReloads() {
        // With the user's tokens revoked, the account server rejects the load and the generic
        // error panel shows.
        host.server.accounts.revokeTokens(AppHost.USER);
        home = host.start(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> visible(R.id.generic_error_container)));
        assertEquals(home.getString(R.string.generic_server_error_message), text(R.id.generic_error_message));

        // Signing in again restores a working token before try again is tapped.
        signedIn();
        click(R.id.try_again_button);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));
        assertFalse(visible(R.id.generic_error_container));
    }

    @Test
    public void theDashboardFollowsTheRobotAsTheStateServicePollsIt() {
        open("On the base");
        // No reload happens here; the screen has to pick up CLEANING and then DOCKED from its own
        // state polling.
        host.server.robots.setState(SERIAL, Robots.Status.CLEANING);
        assertTrue(AppHost.waitFor(() -> "Cleaning".equals(text(R.id.robotStateText)) && visible(R.id.cleaning_state_container)));
        host.server.robots.setState(SERIAL, Robots.Status.DOCKED);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base") && !visible(R.id.cleaning_state_container)));
    }

    /** Starts the home screen and waits for the dashboard to show the robot's status. */
    private void open(String status) {
        home = host.start(HomeActivity.class);
        // Waiting on the status text ensures the robot's data has loaded before a test clicks
        // anything.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains(status)));
    }

    private Robots.Robot robot() {
        // Looked up on the server again on each call, so the state, action and commands read
        // reflect what the server has handled so far.
        return host.server.robots.robot(SERIAL);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Idling runs the main-looper work the tap posted; effects that go through the servers
        // still need waitFor.
        AppHost.idle();
    }

    private boolean visible(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return String.valueOf(((TextView) home.findViewById(id)).getText());
    }

    private NeatoToolbar toolbar() {
        return home.findViewById(R.id.toolbar);
    }

    /**
     * Returns null when no dialog has been shown or it has no standard message view, so waitFor
     * conditions using equals stay false instead of throwing.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    /** The robot list's row showing the name, laying the list out first. */
    private static View row(RecyclerView list, String name) {
        // The list is measured exactly 1080 wide and at most 1920 high, then laid out; a
        // RecyclerView adds row children during layout, so without this getChildCount could stay
        // 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Returns the first laid-out row whose name view matches exactly; rows beyond the
            // 1920-pixel height are not children and are not found.
            if (name.contentEquals(((TextView) child.findViewById(R.id.name)).getText())) {
                return child;
            }
        }
        return null;
    }
}

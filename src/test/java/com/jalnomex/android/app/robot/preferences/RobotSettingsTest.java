/*
 * Robolectric tests that reach the robot settings screen the way a user does and check both the
 * screens and what the server of the AppHost rule stores. Each test is signed in by the rule and
 * setUp, and opens HomeActivity through settingsFromDashboard, which taps Rosie's settings button
 * and starts the captured intent. Rows are found by their label text with row(), which lays the
 * list out first, and remote loads are awaited with AppHost.waitFor. settingsFromDashboard fills
 * the home and settingsIntent fields, so it must run before anything reads them, such as
 * returnResult or the Dusty check.
 */
package com.jalnomex.android.app.robot.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.iec.IECTestActivity;
import com.jalnomex.android.app.robot.editname.RobotEditNameActivity;
import com.jalnomex.android.app.robot.info.RobotInfoActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import host.AppHost;
import standin.Robots;

/** Robot settings, rename, info and the IEC test, reached from the dashboard's robot list. */
@RunWith(RobolectricTestRunner.class)
public class RobotSettingsTest {
    /**
     * Serial of Rosie, the robot every test acts on; robot() and the server lookups all go through
     * it.
     */
    private static final String SERIAL = AppHost.ROBOT_SERIAL;

    @Rule public AppHost host = new AppHost();

    /**
     * Set by settingsFromDashboard and null until then; later steps reuse it to return results or
     * tap other robots.
     */
    private HomeActivity home;
    private Intent settingsIntent;

    /**
     * Runs after the rule has built its server, so host.server.robots exists here.
     */
    @Before
    public void signedIn() {
        host.signIn();
        // Changes the robot's services under the same lock as the IEC test does; giving it the
        // preferences service is what the settings checks below expect to yield rows such as "Dirt
        // bin alert".
        synchronized (host.server.robots) {
            robot().services.put("preferences", "basic-1");
        }
    }

    /**
     * savedName is static, so a name saved in one test would otherwise still be there in the next.
     */
    @After
    public void forgetRename() {
        RobotEditNameActivity.savedName = null;
    }

    @Test
    public void settingsComeFromTheRobotAndSubmittedChangesStayThere() {
        RobotSettingsActivity settings = openSettings("On the base");
        RecyclerView list = settings.findViewById(R.id.robot_settings_recycler_view);
        // Rows arrive after an asynchronous load, so the test waits for one before reading the
        // others at once.
        assertTrue(AppHost.waitFor(() -> row(list, "Dirt bin alert") != null));
        assertNotNull(row(list, "Robot information"));
        assertNotNull(row(list, "Edit name"));
        assertEquals("60 days", value(row(list, "Filter change reminder every")));

        row(list, "Dirt bin alert").performClick();
        assertFalse(((SwitchCompat) row(list, "Dirt bin alert").findViewById(R.id.switchView)).isChecked());
        SeekBar filter = row(list, "Filter change reminder every").findViewById(R.id.seekBar);
        // Calls the bar's listener directly with progress 90 as if the user had dragged it; the
        // stored value checked below is 120, so progress and days are not the same number.
        shadowOf(filter).getOnSeekBarChangeListener().onProgressChanged(filter, 90, true);
        // Lets the posted work from the toggle and the bar run before submit reads the screen's
        // state.
        AppHost.idle();
        settings.findViewById(R.id.submit_btn).performClick();

        // A successful submit finishes the screen; waiting on that also waits for the server call.
        assertTrue(AppHost.waitFor(settings::isFinishing));
        Map<String, Object> kept = host.server.robotSettings.preferencesOf(SERIAL);
        assertEquals(false, kept.get("dirtbinAlert"));
        assertEquals(120L, ((Number) kept.get("filterChangeReminder")).longValue());
        // allAlerts was not touched, so the server must still hold true for it.
        assertEquals(true, kept.get("allAlerts"));

        // Starting again from the same intent shows the values come back from the server, not from
        // the old screen.
        RobotSettingsActivity again = (RobotSettingsActivity) host.start(settingsIntent);
        RecyclerView reloaded = again.findViewById(R.id.robot_settings_recycler_view);
        assertTrue(AppHost.waitFor(() -> row(reloaded, "Dirt bin alert") != null));
        assertFalse(((SwitchCompat) row(reloaded, "Dirt bin alert").findViewById(R.id.switchView)).isChecked());
        assertEquals("120 days", value(row(reloaded, "Filter change reminder every")));
    }

    @Test
    public void failedSubmitShowsTheErrorAndKeepsTheScreen() {
        RobotSettingsActivity settings = openSettings("On the base");
        RecyclerView list = settings.findViewById(R.id.robot_settings_recycler_view);
        assertTrue(AppHost.waitFor(() -> row(list, "All alerts") != null));
        row(list, "All alerts").performClick();
        // Set offline only after the rows loaded, so loading works and only the submit fails.
        host.server.robots.setOffline(SERIAL, true);

        settings.findViewById(R.id.submit_btn).performClick();
        assertTrue(AppHost.waitFor(() -> settings.getString(R.string.generic_server_error_message).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(settings.isFinishing());
        // The toggle of "All alerts" must not reach the server when the submit fails.
        assertEquals(true, host.server.robotSettings.preferencesOf(SERIAL).get("allAlerts"));
    }

    @Test
    public void offlineRobotShowsItsOwnInfoAndResetsItsWifi() {
        host.server.robots.setOffline(SERIAL, true);
        // The status text for an offline robot comes from a string resource, not a literal.
        RobotSettingsActivity settings = openSettings(AppHost.context().getString(R.string.offline));
        RecyclerView list = settings.findViewById(R.id.robot_settings_recycler_view);
        // No remote rows are awaited offline, so one layout pass is enough before checking that
        // "All alerts" is absent.
        layout(list);
        assertNull(row(list, "All alerts"));
        assertEquals(View.GONE, settings.findViewById(R.id.submit_btn).getVisibility());

        row(list, "Robot information").performClick();
        RobotInfoActivity info = (RobotInfoActivity) host.follow();
        RecyclerView rows = info.findViewById(R.id.robot_info_recycler_view);
        layout(rows);
        assertEquals("RV-100", value(row(rows, "Model")));
        assertEquals(SERIAL, value(row(rows, "Serial number")));

        // Clears the log so a later robots request can only come from the Wi-Fi reset.
        host.server.clearRequests();
        settings.findViewById(R.id.reset_wifi_btn).performClick();
        assertTrue(settings.isFinishing());
        // Hands the finished screen's result to home, which is what triggers the refresh of the
        // robot list checked next.
        AppHost.returnResult(home, settingsIntent, settings);
        assertTrue(AppHost.waitFor(() -> host.server.requests().stream().anyMatch(r -> r.path().equals("/users/me/robots"))));
    }

    @Test
    public void deletedRobotIsGoneFromTheAccountAndHome() {
        RobotSettingsActivity settings = openSettings("On the base");
        // Removing asks for confirmation; the positive button of that dialog does the delete.
        AppHost.tap(settings, "Remove robot");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After deletion the app starts a new HomeActivity; the test waits for that start before
        // taking it.
        assertTrue(AppHost.waitFor(() -> host.nextStartedPeek() != null));
        Intent next = host.nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(host.server.robots.robot(SERIAL));
        Activity newHome = host.start(next);
        // The new home lists the remaining robot Dusty and no longer Rosie.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(newHome).stream().anyMatch(t -> t.contains("Dusty"))));
        assertFalse(AppHost.texts(newHome).stream().anyMatch(t -> t.contains("Rosie")));
    }

    @Test
    public void tooLongNameIsRefusedWithTheDialog() {
        RobotEditNameActivity edit = openEditName(openSettings("On the base"));
        TextView name = edit.findViewById(R.id.nameField);
        // A 22-character name, which the edit screen must refuse without finishing or touching the
        // server.
        name.setText("Rosie the Robot Vacuum");
        AppHost.tap(edit, "Save name");

        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Robot name too long", String.valueOf(title.getText()));
        assertFalse(edit.isFinishing());
        assertEquals("Rosie", robot().name);
    }

    @Test
    public void goodNameIsSavedAndShownOnReturn() {
        // Built with a controller rather than host.start so the test can pause, resume and save
        // this screen's state itself.
        ActivityController<RobotSettingsActivity> settings =
                Robolectric.buildActivity(RobotSettingsActivity.class, settingsFromDashboard("On the base")).setup();
        // The intent is parcelled before anything runs, so recreation below uses it as it was sent
        // and not as the screen may have changed it.
        Parcel sent = Parcel.obtain();
        settingsIntent.writeToParcel(sent, 0);
        RobotEditNameActivity edit = openEditName(settings.get());
        // Paused as a real screen would be while the edit screen is on top; resume then has to
        // refresh the title.
        settings.pause();
        ((TextView) edit.findViewById(R.id.nameField)).setText("Rosie Two");
        AppHost.tap(edit, "Save name");

        assertTrue(AppHost.waitFor(edit::isFinishing));
        assertEquals("Rosie Two", robot().name);
        settings.resume();
        assertEquals("Rosie Two", String.valueOf(((NeatoToolbar) settings.get().findViewById(R.id.toolbar)).getTitle()));
        // Recreated after the process is gone: from the intent as it was sent, and the saved state.
        Bundle saved = new Bundle();
        settings.saveInstanceState(saved);
        // Rewinds the parcel so the intent is read from its start.
        sent.setDataPosition(0);
        RobotSettingsActivity restored = Robolectric.buildActivity(RobotSettingsActivity.class, Intent.CREATOR.createFromParcel(sent)).setup(saved).get();
        assertEquals("Rosie Two", String.valueOf(((NeatoToolbar) restored.findViewById(R.id.toolbar)).getTitle()));
        // The original controller is torn down only after the restored copy has been checked.
        settings.pause().stop().destroy();
    }

    @Test
    public void aRenameShowsOnlyOnTheRobotRenamed() {
        // Runs the rename test first to leave home set and Rosie renamed, then checks that Dusty's
        // settings keep Dusty's name.
        goodNameIsSavedAndShownOnReturn();
        RecyclerView robots = home.findViewById(R.id.robotsRecyclerView);
        row(robots, "Dusty").findViewById(R.id.robot_settings_button).performClick();
        RobotSettingsActivity dusty = (RobotSettingsActivity) host.follow();
        assertEquals("Dusty", String.valueOf(((NeatoToolbar) dusty.findViewById(R.id.toolbar)).getTitle()));
    }

    @Test
    public void infoShowsTheRobotsRowsAndFiveTapsOpenTheIecTest() {
        synchronized (host.server.robots) {
            // The IECTest service is what the five taps below need to open the IEC test screen.
            robot().services.put("IECTest", "advanced-1");
        }
        RobotSettingsActivity settings = openSettings("On the base");
        RecyclerView list = settings.findViewById(R.id.robot_settings_recycler_view);
        assertTrue(AppHost.waitFor(() -> row(list, "Robot information") != null));
        row(list, "Robot information").performClick();
        RobotInfoActivity info = (RobotInfoActivity) host.follow();
        RecyclerView rows = info.findViewById(R.id.robot_info_recycler_view);
        assertTrue(AppHost.waitFor(() -> row(rows, "Firmware") != null));
        assertEquals("1.0.0", value(row(rows, "Firmware")));
        assertEquals(SERIAL, value(row(rows, "Serial number")));

        View image = info.findViewById(R.id.robotImage);
        // Five ACTION_UP events on the robot image, each a tap, open the IEC test.
        for (int i = 0; i < 5; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        IECTestActivity iec = (IECTestActivity) host.follow();
        assertEquals(View.VISIBLE, iec.findViewById(R.id.cleaningModeContainer).getVisibility());
        ((TextView) iec.findViewById(R.id.distanceField)).setText("1500");
        ((TextView) iec.findViewById(R.id.speedField)).setText("80");
        AppHost.tap(iec, "Carpet boost");
        AppHost.tap(iec, "Run test");

        assertTrue(AppHost.waitFor(() -> host.server.robotSettings.lastIecTest(SERIAL) != null));
        // The request the server got must carry these values as strings, including the ones typed
        // and the carpet boost tap.
        assertEquals(Map.of("mode", "0", "speed", "80", "distance", "1500", "carpet", "true"), host.server.robotSettings.lastIecTest(SERIAL));
    }

    private RobotSettingsActivity openSettings(String status) {
        // Returns the started screen; the cast holds because the captured intent targets
        // RobotSettingsActivity.
        return (RobotSettingsActivity) host.start(settingsFromDashboard(status));
    }

    /** Opens the dashboard and taps the settings button of Rosie in its robot list; gives the intent that starts. */
    private Intent settingsFromDashboard(String status) {
        // Kept in the field so later steps can return results to this home or tap its other
        // robots.
        home = host.start(HomeActivity.class);
        // Waits until the dashboard shows the given status, so the robot list is loaded before it
        // is opened.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains(status)));
        ((NeatoToolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_choose_robot, 0);
        RecyclerView robots = home.findViewById(R.id.robotsRecyclerView);
        assertTrue(AppHost.waitFor(() -> row(robots, "Rosie") != null));
        row(robots, "Rosie").findViewById(R.id.robot_settings_button).performClick();
        // The tap only records the intent; the caller decides how to start it.
        settingsIntent = host.nextStarted();
        return settingsIntent;
    }

    private RobotEditNameActivity openEditName(RobotSettingsActivity settings) {
        RecyclerView list = settings.findViewById(R.id.robot_settings_recycler_view);
        // Edit name is one of the loaded rows, so it appears only after the settings load.
        assertTrue(AppHost.waitFor(() -> row(list, "Edit name") != null));
        row(list, "Edit name").performClick();
        // follow() starts the activity the tap asked for and hands it back.
        return (RobotEditNameActivity) host.follow();
    }

    private Robots.Robot robot() {
        // Looks the robot up each time, so after deletion this gives what the server now holds.
        return host.server.robots.robot(SERIAL);
    }

    /** Lets a frame pass, as the list applies its changes on one, and lays the list out. */
    private static void layout(RecyclerView list) {
        // Twenty milliseconds of main-looper time is more than one frame, so pending list updates
        // are applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Exactly 1080 wide and up to 5000 high, so the list can lay out as many rows as it holds
        // at once, not only a screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        // Uses the measured height so every laid-out row becomes a child that row() can search.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** The list's row whose key (or name) is the text, laying the list out first. */
    private static View row(RecyclerView list, String text) {
        // Lays out first, so rows added since the last pass are counted.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Settings rows, info rows and robot list rows label themselves with different views,
            // so each is tried in turn.
            for (int id : new int[] {R.id.keyText, R.id.titleText, R.id.name}) {
                TextView label = child.findViewById(id);
                // contentEquals compares with the label's CharSequence as is; the first match wins
                // and a missing label is skipped.
                if (label != null && text.contentEquals(label.getText())) {
                    return child;
                }
            }
        }
        // null when no laid-out row carries the text, which lets callers poll with waitFor.
        return null;
    }

    private static String value(View row) {
        // Throws if the row has no valueText view, so it fits only key-value rows such as settings
        // and info rows.
        return String.valueOf(((TextView) row.findViewById(R.id.valueText)).getText());
    }
}

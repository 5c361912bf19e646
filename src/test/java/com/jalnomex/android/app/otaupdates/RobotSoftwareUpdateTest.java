/*
 * Checks the robot software update and release notes screens against releases held on the server.
 * Before each test the account signs in and two releases for RV-100 form a chain: 2.0.0 requires
 * 1.0.0, and 3.0.0 requires 2.0.0. start opens home, waits for the dashboard, and taps the
 * cleaning mode button to capture the robot it passes on. It then starts the wanted screen with
 * that robot. Firmware on the server is read and written under the robots object's lock.
 */
package com.jalnomex.android.app.otaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.otaupdates.ota.RobotOTAUpdateActivity;
import com.jalnomex.android.app.otaupdates.otainfo.RobotOTAUpdateInfoActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.utils.LocaleProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import standin.Robots;

/**
 * The host starts the update screens with the robot the dashboard loaded (its firmware offer
 * comes with the account's robot list), as nothing in the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotSoftwareUpdateTest {
    /**
     * The serial of the account's robot, used to look up its server record.
     */
    private static final String SERIAL = AppHost.ROBOT_SERIAL;

    @Rule public AppHost host = new AppHost();

    @Before
    public void signedInWithReleases() {
        host.signIn();
        // Each release names the version a robot must run before taking it. A robot on 1.0.0 can
        // therefore take only 2.0.0.
        host.server.robotSettings.addRelease("RV-100", "2.0.0", "1.0.0");
        host.server.robotSettings.addRelease("RV-100", "3.0.0", "2.0.0");
    }

    @Test
    public void olderRobotGetsTheReleaseItCanTakeAndReportsItAfterTheUpdate() {
        RobotOTAUpdateActivity ota = start(RobotOTAUpdateActivity.class);
        TextView message = ota.findViewById(R.id.messageText);
        // The robot runs 1.0.0: the offer 3.0.0 needs 2.0.0 first, so 2.0.0 is offered.
        assertTrue(AppHost.waitFor(() -> String.valueOf(message.getText()).contains(" 2.0.0. ")));
        assertTrue(ota.findViewById(R.id.update_btn).isEnabled());

        AppHost.tap(ota, "Update");
        // The restart message only shows once the update has gone through on the server.
        assertTrue(AppHost.waitFor(() -> ota.getString(R.string.ota_wait_robot_restart_message).equals(dialogMessage())));
        synchronized (host.server.robots) {
            // The robot moved one step, to 2.0.0, not to 3.0.0.
            assertEquals("2.0.0", robot().firmware);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void upToDateRobotGetsTheNotUpdatedMessage() {
        synchronized (host.server.robots) {
            // Set before the screen starts, so the screen loads the robot as already on the newest
            // release.
            robot().firmware = "3.0.0";
        }
        RobotOTAUpdateActivity ota = start(RobotOTAUpdateActivity.class);
        TextView message = ota.findViewById(R.id.messageText);
        assertTrue(AppHost.waitFor(() -> String.valueOf(message.getText()).contains(" 3.0.0. ")));

        AppHost.tap(ota, "Update");
        // Tapping Update then yields a dialog whose message and title are compared as literal
        // text.
        assertTrue(AppHost.waitFor(() -> "Your robot already has the latest software.".equals(dialogMessage())));
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Robot software not updated", String.valueOf(title.getText()));
        synchronized (host.server.robots) {
            assertEquals("3.0.0", robot().firmware);
        }
    }

    @Test
    public void releaseNotesLoadTheModelsPageInTheWebView() {
        RobotOTAUpdateInfoActivity info = start(RobotOTAUpdateInfoActivity.class);
        WebView web = info.findViewById(R.id.webview);
        // The expected URL embeds the current locale and the robot's model RV-100.
        assertEquals("https://www.example.com/" + LocaleProvider.getLocale() + "/robots/RV-100/release-notes", shadowOf(web).getLastLoadedUrl());
        assertFalse(info.isFinishing());
    }

    /** Takes the robot the dashboard loaded (as its cleaning mode button hands it on) and starts the screen with it. */
    private <T extends android.app.Activity> T start(Class<T> screen) {
        // The robot is taken from the intent the cleaning mode button starts, so its fields are
        // exactly as the dashboard loaded them with the account's robot list.
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));
        home.findViewById(R.id.cleaning_mode_button).performClick();
        Robot robot = host.nextStarted().getParcelableExtra("ROBOT");
        // The target screen receives the robot under the same "ROBOT" key, wrapped with Parcels.
        return screen.cast(host.start(new Intent(AppHost.context(), screen).putExtra("ROBOT", Parcels.wrap(robot))));
    }

    private Robots.Robot robot() {
        // Returns the server's record for the robot; callers hold the robots lock around it.
        return host.server.robots.robot(SERIAL);
    }

    private static String dialogMessage() {
        // Returns null while no dialog or no message view exists, so waitFor conditions stay false
        // instead of throwing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : String.valueOf(text.getText());
    }
}

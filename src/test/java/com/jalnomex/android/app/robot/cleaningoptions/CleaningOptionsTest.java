/*
 * Signs in, opens home, and waits for the dashboard to load. It then follows the cleaning mode
 * button to the options screen, where turbo starts checked. Switching turbo off must send
 * setCleaningMode to the robot on the server, whose stored mode then becomes 1.
 */
package com.jalnomex.android.app.robot.cleaningoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import standin.Robots;

/** The dashboard's cleaning mode button shows the robot's mode and switching saves it on the robot. */
@RunWith(RobolectricTestRunner.class)
public class CleaningOptionsTest {
    @Rule public AppHost host = new AppHost();

    @Test
    public void switchingOffTurboPutsTheRobotInEcoMode() {
        host.signIn();
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));

        home.findViewById(R.id.cleaning_mode_button).performClick();
        CleaningOptionsActivity options = (CleaningOptionsActivity) host.follow();
        SwitchCompat turbo = options.findViewById(R.id.turboModeSwitch);
        // The robot's starting mode shows turbo as on.
        assertTrue(turbo.isChecked());

        turbo.performClick();
        Robots.Robot robot = host.server.robots.robot(AppHost.ROBOT_SERIAL);
        // The command reaches the server asynchronously, so the test waits until the robot's
        // command list holds it.
        assertTrue(AppHost.waitFor(() -> robot.commands.contains("setCleaningMode")));
        synchronized (host.server.robots) {
            // The mode is read under the robots lock; 1 is the value expected after turbo is
            // switched off.
            assertEquals(1, robot.mode);
        }
    }
}

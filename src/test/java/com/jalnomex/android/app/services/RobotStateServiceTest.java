/*
 * Creates RobotStateService through Robolectric, hands it a robot that points at the host's
 * server, and watches the app's broadcasts. The first ON_NEW_ROBOT_STATE broadcast must carry the
 * robot at full charge. After the server's battery is set to 40, a later broadcast must carry the
 * new charge, and that must happen no sooner than six seconds after binding. The service is
 * destroyed in finally so that its polling stops even when an assertion fails.
 */
package com.jalnomex.android.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnomex.android.app.robot.model.Robot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;

/** The bound robot state service polls the robot's server and broadcasts the robot. */
@RunWith(RobolectricTestRunner.class)
public class RobotStateServiceTest {
    @Rule public AppHost host = new AppHost();

    @Test
    public void boundServicePollsEveryFiveSecondsAndBroadcastsTheRobotsState() {
        Robot robot = new Robot();
        robot.serial = AppHost.ROBOT_SERIAL;
        robot.secret_key = host.server.robots.robot(AppHost.ROBOT_SERIAL).secretKey;
        robot.nucleo_url = host.server.url();
        Intent bind = new Intent(AppHost.context(), RobotStateService.class);
        // Only create() is run; onBind is called by hand below, so the binder is taken straight
        // from the service.
        ServiceController<RobotStateService> controller = Robolectric.buildService(RobotStateService.class, bind).create();
        try {
            // The binding client hands the service its robot.
            long boundAt = System.nanoTime();
            ((RobotStateService.RobotStateBinder) controller.get().onBind(bind)).getService().setRobot$android(robot);

            assertTrue(AppHost.waitFor(() -> !states().isEmpty()));
            Robot first = states().get(0);
            assertEquals(AppHost.ROBOT_SERIAL, first.serial);
            // 100 is the charge the server reports before setBattery is called.
            assertEquals(100, first.state.charge);

            // The next poll, due 5 seconds after the first (6 after binding), shows the change.
            host.server.robots.setBattery(AppHost.ROBOT_SERIAL, 40, false);
            // The longer 30-second limit leaves room for the poll interval to pass before the
            // changed state is broadcast.
            assertTrue(AppHost.waitFor(() -> states().size() > 1 && states().get(states().size() - 1).state.charge == 40, 30_000));
            // Shows the change arrived through a later timed poll, not a request made right after
            // binding.
            assertTrue(System.nanoTime() - boundAt >= TimeUnit.SECONDS.toNanos(6));
        } finally {
            controller.destroy();
        }
    }

    private static List<Robot> states() {
        List<Robot> robots = new ArrayList<>();
        // Collects, in send order, the ROBOT extra of every ON_NEW_ROBOT_STATE broadcast so far.
        // Robolectric keeps all broadcast intents, so the list only grows across calls.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.jalnomex.android.ON_NEW_ROBOT_STATE".equals(i.getAction())) robots.add(i.getParcelableExtra("ROBOT"));
        }
        return robots;
    }
}

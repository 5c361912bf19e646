/*
 * Starts the two exploration screens directly with a Robot built from the server's record. Tapping
 * "Start exploring" must finish the first screen and leave the server's robot busy and exploring.
 * The server then finishes the exploration and returns a map id. That id becomes a PersistentMap,
 * which is passed with the robot to the accept screen. Keeping the floor plan must store it on the
 * server under that serial and id.
 */
package com.jalnomex.android.app.robot.exploration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalnomex.android.app.robot.exploration.accept.AcceptExplorationActivity;
import com.jalnomex.android.app.robot.exploration.start.StartExplorationActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import host.AppHost;
import standin.FloorPlanCommands;
import standin.Robots;

/** The host starts the exploration screens with the robot (and the explored map), as nothing in the app does. */
@RunWith(RobolectricTestRunner.class)
public class ExplorationTest {
    private static final String SERIAL = AppHost.ROBOT_SERIAL;

    @Rule public AppHost host = new AppHost();

    @Test
    public void robotExploresAndItsMapIsKeptAsFloorPlan() throws Exception {
        // Only the serial, secret key and server URL are set; these are what the screens are given
        // to command the robot on the server.
        Robot robot = new Robot();
        robot.serial = SERIAL;
        robot.secret_key = host.server.robots.robot(SERIAL).secretKey;
        robot.nucleo_url = host.server.url();

        StartExplorationActivity start = (StartExplorationActivity) host.start(new Intent(AppHost.context(), StartExplorationActivity.class).putExtra("ROBOT", robot));
        AppHost.tap(start, "Start exploring");
        // The screen finishes only after the start is handled, so the test waits before checking
        // the server's state.
        assertTrue(AppHost.waitFor(start::isFinishing));
        synchronized (host.server.robots) {
            assertEquals(Robots.BUSY, host.server.robots.robot(SERIAL).state);
            assertEquals(FloorPlanCommands.EXPLORING, host.server.robots.robot(SERIAL).action);
        }

        // The map is built from JSON that holds only the id finishExploration returns.
        PersistentMap map = PersistentMap.fromJson(new JSONObject().put("id", host.server.robotSettings.finishExploration(SERIAL)));
        AcceptExplorationActivity accept = (AcceptExplorationActivity) host.start(new Intent(AppHost.context(), AcceptExplorationActivity.class)
                .putExtra("ROBOT", robot).putExtra("MAP", map));
        AppHost.tap(accept, "Keep floor plan");
        assertTrue(AppHost.waitFor(accept::isFinishing));
        // After keeping, a plan must exist on the server under this serial and map id.
        assertNotNull(host.server.floorPlans.plan(SERIAL, map.getId()));
    }
}

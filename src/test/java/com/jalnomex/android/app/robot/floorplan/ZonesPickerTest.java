/*
 * Robolectric tests that open the zone picker from the schedule's zones screen and from the home
 * dashboard, tap zone icons on the drawn map, and check what reaches the test server: the schedule
 * entry's zone ids, or the robot's zones and busy state. The setup seeds one plan, "m1", with
 * three zones and one line. open() starts a captured picker intent and waits until the map image
 * is loaded and its three zones carry centroids. pick() then needs those fields: it reads a zone's
 * centroid by reflection, maps it to view coordinates and sends one down/up gesture. A third test
 * closes the first-time intro by its button and by its toolbar icon.
 */
package com.jalnomex.android.app.robot.floorplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.floorplan.zonespicker.ZonesPickerActivity;
import com.jalnomex.android.app.robot.floorplanfirsttime.FirstTimeFloorPlanActivity;
import com.jalnomex.android.app.robot.model.CleaningMode;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.MapPoint;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.view.ZonesPickerImageView;
import com.jalnomex.android.app.robot.scheduling.zones.addcleaningdays.AddCleaningDaysZonesActivity;
import com.jalnomex.android.robotservices.scheduling.model.RobotSchedule;
import com.jalnomex.android.robotservices.scheduling.model.ScheduleEvent;
import com.jalnomex.android.views.NeatoToolbar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;
import standin.FloorPlans;
import standin.Robots;

/** The zone picker (from the schedule screen, and from the dashboard for a zone clean) and the first-time intro. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZonesPickerTest {
    /**
     * Gives each test the app host and the server the screens talk to; started intents are queued
     * here and read back with nextStarted or nextStartedPeek.
     */
    @Rule public AppHost host = new AppHost();

    /**
     * Set by open(); centroid() and pick() use both fields, so open() must run before them.
     */
    private ZonesPickerActivity picker;
    private ZonesPickerImageView map;

    @Before
    public void signedIn() {
        // Glide outlives each test's application: a fresh one keeps this test's caches and servers.
        com.bumptech.glide.Glide.tearDown();
        // Signs in before the plans are seeded on the account's robot, under the same serial the
        // screens later ask for.
        host.signIn();
        FloorPlans plans = host.server.floorPlans;
        plans.addPlan(AppHost.ROBOT_SERIAL, "m1", "Ground floor");
        // A zone over the wall only, with no floor to fill: the zones after it are filled all the same.
        plans.addZone(AppHost.ROBOT_SERIAL, "m1", "z3", "Wall", "#2E7D32", 0.46, 0.3, 0.5, 0.6);
        // The two rooms sit either side of z3, with no overlap, so a tap on one centroid can
        // select only that zone.
        plans.addZone(AppHost.ROBOT_SERIAL, "m1", "z1", "Kitchen", "#FF8F00", 0.05, 0.1, 0.45, 0.9);
        plans.addZone(AppHost.ROBOT_SERIAL, "m1", "z2", "Hall", "#1565C0", 0.55, 0.1, 0.95, 0.9);
        // One line in the plan, so the picker loads a plan with lines as well as zones.
        plans.addLine(AppHost.ROBOT_SERIAL, "m1", "l1", 0.3, 0.3, 0.3, 0.7);
    }

    @Test
    public void twoZonesPickedFromTheScheduleScreenAreSavedWithItsEntry() throws Exception {
        // The schedule's zones screen on its 08:00 entry of Monday, which has no zones yet.
        ArrayList<ScheduleEvent> events = new ArrayList<>(List.of(new ScheduleEvent("08:00", CleaningMode.TURBO, 1, null, null, null)));
        // Built by hand with a controller, not through host.start, so the test can pause, resume
        // and finally destroy it itself.
        ActivityController<AddCleaningDaysZonesActivity> schedule = Robolectric.buildActivity(AddCleaningDaysZonesActivity.class,
                new Intent(AppHost.context(), AddCleaningDaysZonesActivity.class).putExtra("ROBOT", robot())
                        .putExtra("EVENTS_LIST", new RobotSchedule(false, events))
                        .putExtra("EDIT_START_TIME", "08:00").putExtra("EDIT_ECO_MODE", CleaningMode.TURBO.getValue())).setup();
        // The click only queues the picker's intent; the test starts it itself through open().
        schedule.get().findViewById(R.id.zoneContainer).performClick();
        assertTrue(AppHost.waitFor(() -> host.nextStartedPeek() != null));
        open(host.nextStarted());
        // Hall is picked before Kitchen, and the saved entry below keeps that order as z2, z1.
        pick("Hall");
        pick("Kitchen");
        picker.findViewById(R.id.confirmButton).performClick();
        AppHost.idle();
        assertTrue(picker.isFinishing());

        // Pausing and resuming brings the schedule screen back to the front, as after the picker
        // closes, before its confirm action is used.
        schedule.pause().resume();
        ((NeatoToolbar) schedule.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_confirm, 0);
        assertTrue(AppHost.waitFor(() -> schedule.get().isFinishing()));
        // The entry keeps its start time and day, sends TURBO as mode 2, and lists only the two
        // picked zones; the wall zone z3 was never tapped.
        assertEquals(List.of(Map.of("startTime", "08:00", "mode", 2L, "day", 1L, "zoneIds", List.of("z2", "z1"))),
                host.server.schedules.events(AppHost.ROBOT_SERIAL));
        // The controller was built by hand, so it is torn down by hand.
        schedule.pause().stop().destroy();
    }

    @Test
    public void twoZonesPickedFromTheDashboardAreCleanedByTheRobot() {
        // Locked because the server reads this robot record from its own threads while the app is
        // calling it.
        synchronized (host.server.robots) {
            // With this maps service level, the dashboard offers the zone clean button the test
            // waits for next.
            host.server.robots.robot(AppHost.ROBOT_SERIAL).services.put("maps", "advanced-1");
        }
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains(home.getString(R.string.dashboard_clean_zones))));
        home.findViewById(R.id.zonesSelectionButton).performClick();
        assertTrue(AppHost.waitFor(() -> host.nextStartedPeek() != null));
        open(host.nextStarted());
        pick("Kitchen");
        pick("Hall");
        picker.findViewById(R.id.confirmButton).performClick();
        Robots.Robot robot = host.server.robots.robot(AppHost.ROBOT_SERIAL);
        // Polled under the same lock, until the confirm's clean request has reached the server and
        // set the robot busy.
        assertTrue(AppHost.waitFor(() -> { synchronized (host.server.robots) { return robot.state == Robots.BUSY; } }));
        synchronized (host.server.robots) {
            // The robot gets the zones in the order they were picked: Kitchen first, then Hall.
            assertEquals("Kitchen", robot.zones.get(0).name());
            assertEquals("Hall", robot.zones.get(1).name());
        }
        // Back on the dashboard, the zone clean shows without a reload, as the state service polls.
        assertTrue(picker.isFinishing());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("Kitchen")));
    }

    @Test
    public void theFirstTimeIntroClosesOnEitherButton() {
        FirstTimeFloorPlanActivity intro = host.start(FirstTimeFloorPlanActivity.class);
        // The first way out: the intro's own button.
        AppHost.tap(intro, "Got it");
        assertTrue(intro.isFinishing());

        FirstTimeFloorPlanActivity again = host.start(FirstTimeFloorPlanActivity.class);
        androidx.appcompat.widget.Toolbar toolbar = again.findViewById(R.id.toolbar);
        // The second way out: each ImageButton child of the toolbar is clicked, which covers its
        // navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(again.isFinishing());
    }

    /** Rosie as the account lists her. */
    private Robot robot() throws Exception {
        // Built from the server's own record so that the serial and secret key match what the
        // server expects.
        Robots.Robot stored = host.server.robots.robot(AppHost.ROBOT_SERIAL);
        // The server url goes in as nucleo_url, so the schedule screen sends its requests to the
        // test server.
        return Robot.fromJson(new JSONObject().put("serial", stored.serial).put("secret_key", stored.secretKey)
                .put("nucleo_url", host.server.url()).put("name", stored.name));
    }

    /** The picker this intent starts, shown with its zones filled. */
    private void open(Intent intent) {
        picker = (ZonesPickerActivity) host.start(intent);
        map = picker.findViewById(R.id.mapImage);
        // Zone count and centroid are checked as well as the image, since the Hall centroid can
        // still be null while the image already shows.
        assertTrue(AppHost.waitFor(() -> drawn() && map.getZones().size() == 3 && centroid("Hall") != null));
    }

    private boolean drawn() {
        View root = picker.getWindow().getDecorView();
        // Drawing the whole window into a bitmap stands in for a frame, which Robolectric does not
        // draw; Math.max keeps the size at 1 or more, because createBitmap rejects a zero width or
        // height.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        return map.isImageLoaded();
    }

    /** The zone's centre on the raw map, where its pick icon is. */
    private MapPoint centroid(String name) {
        // Returns null when no zone has the name; a missing field becomes an AssertionError, so a
        // renamed field fails the test plainly.
        try {
            for (ZonesPickerImageView.Zone zone : map.getZones()) {
                if (name.equals(zone.zoneName)) {
                    // The centroid is private, so it is read by reflection.
                    java.lang.reflect.Field field = ZonesPickerImageView.Zone.class.getDeclaredField("centroid");
                    field.setAccessible(true);
                    return (MapPoint) field.get(zone);
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the zone's pick icon. */
    private void pick(String name) {
        MapPoint c = centroid(name);
        // The centroid is in raw map units and the picker's image is scaled to sWidth; for
        // example, if RAW_WIDTH were 1000 and sWidth 500, a centroid at (400, 300) becomes source
        // point (200, 150).
        float scale = (float) map.getSWidth() / FloorPlans.RAW_WIDTH;
        PointF p = map.sourceToViewCoord(c.x * scale, c.y * scale);
        long down = SystemClock.uptimeMillis();
        // Both events share one down time, so the view takes them as one tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
            map.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets posted work run so the selection has been applied before it is read.
        AppHost.idle();
        List<String> picked = new ArrayList<>();
        // Earlier picks stay selected, so the check is that the name is among the picked zones,
        // not that it is the only one.
        for (ZonesPickerImageView.Zone zone : map.getZones()) {
            if (zone.selected) picked.add(zone.zoneName);
        }
        assertTrue(name + " not picked: " + picked, picked.contains(name));
    }
}

/*
 * Drives the floor plan zone editor end to end against the host's fake server. Setup gives the
 * robot an advanced maps service and one plan holding two zones. The single test opens the editor
 * from the home screen and edits zones with synthetic touches on the map view. It then renames one
 * zone through its own screen, saves, and finally clears all zones. Touches pass through center,
 * tapCenter, touch and drag: a zone's centre is read from the view by reflection, turned into a
 * fraction of the raw map, then into source image and view coordinates. What the editor saved is
 * read back from the fake server's plan.
 */
package com.jalnomex.android.app.robot.persistentmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.floorplan.zones.rename.ZoneRenameActivity;
import com.jalnomex.android.app.robot.persistentmaps.model.MapPoint;
import com.jalnomex.android.app.robot.persistentmaps.zones.ZonesMapFragment;
import com.jalnomex.android.app.robot.persistentmaps.zones.view.ZonesImageView;
import com.jalnomex.android.views.NeatoToolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import host.AppHost;
import standin.FloorPlans;

/** Zones on a floor plan, for a robot whose maps have zones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZonesMapTest {
    @Rule public AppHost host = new AppHost();

    private HomeActivity home;
    private ZonesImageView map;

    @Before
    public void signedIn() {
        // Glide's shared instance is torn down before each test, so it is built again for this
        // test's application rather than carried over.
        com.bumptech.glide.Glide.tearDown();
        host.signIn();
        // The service change is made under the robots store's lock, so it cannot interleave with
        // other code that synchronizes on the same store.
        synchronized (host.server.robots) {
            host.server.robots.robot(AppHost.ROBOT_SERIAL).services.put("maps", "advanced-1");
        }
        FloorPlans plans = host.server.floorPlans;
        plans.addPlan(AppHost.ROBOT_SERIAL, "m1", "Ground floor");
        // Kitchen spans 0.05 to 0.45 across the plan and Hall spans 0.55 to 0.95. The drags and
        // saved-value checks below rely on these edges.
        plans.addZone(AppHost.ROBOT_SERIAL, "m1", "z1", "Kitchen", "#FF8F00", 0.05, 0.1, 0.45, 0.9);
        plans.addZone(AppHost.ROBOT_SERIAL, "m1", "z2", "Hall", "#1565C0", 0.55, 0.1, 0.95, 0.9);
    }

    @Test
    public void drawResizeRenameDeleteSaveThenClearAll() throws Exception {
        home = host.start(HomeActivity.class);
        View cell = home.findViewById(R.id.floorPlanningCell);
        // Clicking waits until the home screen shows the robot on its base and the floor planning
        // cell is enabled.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base") && cell.isEnabled()));
        cell.performClick();
        AppHost.idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ZonesMapFragment);
        map = home.findViewById(R.id.mapImage);
        // Each poll runs a draw pass. The taps need the map image loaded and both zones given
        // centres, since they land on those centres.
        assertTrue(AppHost.waitFor(() -> drawn() && center("Hall") != null && center("Kitchen") != null));

        // Selecting Kitchen and deleting it empties the left room. The new zone is then drawn from
        // (0.1, 0.2) to (0.6, 0.8), beyond Hall's left edge at 0.55.
        tapCenter("Kitchen");
        AppHost.tap(home, "Delete zone");
        AppHost.tap(home, "Add zone");               // over the wall: fills the left room
        drag(0.1f, 0.2f, 0.6f, 0.8f);
        tapCenter("Hall");                           // resize by the lower right corner
        // The drag starts at (0.95, 0.9), Hall's right and bottom edges from setup, and moves the
        // corner to (0.8, 0.7). The save check reads this back as the x of Hall's third vertex.
        drag(0.95f, 0.9f, 0.8f, 0.7f);

        // Tapping the zone name starts the rename screen with the selected zone's current name as
        // NAME.
        home.findViewById(R.id.zoneNameContainer).performClick();
        Intent rename = host.nextStarted();
        assertEquals("Hall", rename.getStringExtra("NAME"));
        // The rename screen is started by hand from the captured intent. Tapping the first
        // suggested name must show it, then typed text replaces it with "Hall 2" and the check
        // action must finish the screen.
        ZoneRenameActivity renaming = (ZoneRenameActivity) host.start(rename);
        String suggested = renaming.getString(R.string.suggested_zone_names_1);
        AppHost.tap(renaming, suggested);
        assertTrue(AppHost.texts(renaming).contains(suggested));
        renaming.findViewById(R.id.zoneName).performClick();
        ((EditText) renaming.findViewById(R.id.zoneNameEditText)).setText("Hall 2");
        ((NeatoToolbar) renaming.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_check, 0);
        assertTrue(renaming.isFinishing());
        // Home comes back to the front: its content resumes as the framework resumes it.
        home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).onResume();
        // The home screen must show the new name once its fragment has resumed.
        assertTrue(AppHost.waitFor(() -> "Hall 2".equals(String.valueOf(((android.widget.TextView) home.findViewById(R.id.zoneName)).getText()))));

        // The wait is on the save dialog, and the server's boundaries are read only after it
        // shows.
        AppHost.tap(home, "Save zones");
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The saved list holds Hall first and the drawn polygon second. Hall's third vertex is its
        // moved corner, so its x must be 0.8 within 0.02.
        List<Map<String, Object>> saved = host.server.floorPlans.plan(AppHost.ROBOT_SERIAL, "m1").boundaries;
        assertEquals(2, saved.size());
        Map<String, Object> hall = saved.get(0);
        assertEquals("z2", hall.get("id"));
        assertEquals("Hall 2", hall.get("name"));
        assertEquals(0.8, ((Number) ((List<?>) ((List<?>) hall.get("vertices")).get(2)).get(0)).doubleValue(), 0.02);
        Map<String, Object> drawn = saved.get(1);
        assertEquals("polygon", drawn.get("type"));
        // The seed point's x must be below 0.46, just right of Kitchen's old edge at 0.45, so it
        // sits in the left room.
        double seedX = ((Number) ((List<?>) drawn.get("relevancePoint")).get(0)).doubleValue();
        assertTrue("seed in the left room: " + seedX, seedX < 0.46);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        ((NeatoToolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.persistent_map_edit, 0);
        // Clearing goes through the edit menu's redraw item and its confirm dialog. The wait ends
        // when the server's plan has no boundaries left.
        home.findViewById(R.id.redrew_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> host.server.floorPlans.plan(AppHost.ROBOT_SERIAL, "m1").boundaries.isEmpty()));
    }

    /**
     * Draws the whole window into a throwaway bitmap on each poll, so the view tree is drawn
     * before the map's loaded flag is read. Math.max keeps the bitmap at least 1 by 1 because
     * Bitmap.createBitmap rejects a zero width or height, as the window has before its first
     * layout.
     */
    private boolean drawn() {
        View root = home.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        return map.isImageLoaded();
    }

    /** The named zone's centre on the raw map, where it is picked up. */
    private MapPoint center(String name) {
        // Reads the view's private zones list and returns the centre of the first zone whose name
        // matches, or null when none does. A reflection failure becomes an AssertionError, so the
        // test fails at the lookup.
        try {
            java.lang.reflect.Field zones = ZonesImageView.class.getDeclaredField("zones");
            zones.setAccessible(true);
            for (Object zone : (List<?>) zones.get(map)) {
                java.lang.reflect.Field n = zone.getClass().getDeclaredField("name");
                java.lang.reflect.Field c = zone.getClass().getDeclaredField("center");
                n.setAccessible(true);
                c.setAccessible(true);
                if (name.equals(n.get(zone))) return (MapPoint) c.get(zone);
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void tapCenter(String name) {
        MapPoint c = center(name);
        assertNotNull(name, c);
        // Dividing by the raw map size gives a fraction; a centre at half of RAW_WIDTH gives x
        // 0.5. Down and up share one down time, making a single tap.
        float x = c.x / FloorPlans.RAW_WIDTH;
        float y = c.y / FloorPlans.RAW_HEIGHT;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        touch(MotionEvent.ACTION_UP, down, x, y);
    }

    private void touch(int action, long down, float fx, float fy) {
        // Fractions are scaled by the view's source image size and mapped to view pixels. The
        // event carries the gesture's down time and the current time. After dispatch it is
        // recycled, and the main looper is idled so the view's reaction is done before the next
        // step.
        PointF p = map.sourceToViewCoord(fx * map.getSWidth(), fy * map.getSHeight());
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
        map.dispatchTouchEvent(event);
        event.recycle();
        AppHost.idle();
    }

    /**
     * A drag is a down at the start, four moves at quarter steps, and an up at the end. For
     * drag(0.1f, 0.2f, 0.6f, 0.8f), x passes 0.225, 0.35, 0.475 and 0.6, and y passes 0.35, 0.5,
     * 0.65 and 0.8, so the last move already sits at the release point.
     */
    private void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x1, y1);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, down, x2, y2);
    }
}

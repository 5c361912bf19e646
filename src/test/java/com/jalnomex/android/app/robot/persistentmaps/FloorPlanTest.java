/*
 * Robolectric tests that open floor planning from the dashboard cell and drive the no-go line
 * editor on the test server's floor plans. They check switching plans, drawing, moving, deleting
 * and saving lines, the prompt on leaving with unsaved lines, a retry after a failed line load,
 * and renaming and deleting a plan. The setup seeds plan m1 with vertical lines l1 at x 0.3 and l4
 * at x 0.5, both from y 0.3 to 0.7, and plan m2 with one line. Touches are given as fractions of
 * the map's source size and turned into view points by touch(). The lines shown are read from the
 * map's private field, and the saved result from host.server.floorPlans.
 */
package com.jalnomex.android.app.robot.persistentmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalnomex.android.R;
import com.jalnomex.android.app.dashboard.RobotFragment;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.persistentmaps.nogolines.PersistentMapFragment;
import com.jalnomex.android.views.NeatoToolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;
import standin.FloorPlans;

/** The floor plans with their no-go lines, reached from the side menu's floor planning. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorPlanTest {
    @Rule public AppHost host = new AppHost();

    /**
     * Set by openFloorPlanning(); every test calls it before using the dashboard or the map.
     */
    private HomeActivity home;
    /**
     * The map view of the open plan; drawn(), shownIds() and touch() all use it.
     */
    private SubsamplingScaleImageView map;

    @Before
    public void signedIn() {
        // Glide outlives each test's application: a fresh one keeps this test's caches and servers.
        com.bumptech.glide.Glide.tearDown();
        host.signIn();
        FloorPlans plans = host.server.floorPlans;
        plans.addPlan(AppHost.ROBOT_SERIAL, "m1", "Ground floor");
        plans.addLine(AppHost.ROBOT_SERIAL, "m1", "l1", 0.3, 0.3, 0.3, 0.7);
        // l4's middle is at (0.5, 0.5) and l1's at (0.3, 0.5); the taps in the editing test land
        // there.
        plans.addLine(AppHost.ROBOT_SERIAL, "m1", "l4", 0.5, 0.3, 0.5, 0.7);
        plans.addPlan(AppHost.ROBOT_SERIAL, "m2", "Upstairs");
        plans.addLine(AppHost.ROBOT_SERIAL, "m2", "l2", 0.4, 0.2, 0.6, 0.2);
    }

    @Test
    public void floorPlanningShowsTheFirstPlanWithItsLinesAndSwitchesPlans() throws Exception {
        assertTrue(openFloorPlanning() instanceof PersistentMapFragment);
        assertEquals("Ground floor", String.valueOf(((NeatoToolbar) home.findViewById(R.id.toolbar)).getTitle()));
        assertEquals(List.of("l1", "l4"), shownIds());

        home.findViewById(R.id.titleContainer).performClick();
        RecyclerView list = home.findViewById(R.id.floorPlansList);
        assertEquals(View.VISIBLE, list.getVisibility());
        row(list, "Upstairs").performClick();
        // Both the title and the lines must switch; the title alone may change before the new
        // lines load.
        assertTrue(AppHost.waitFor(() -> "Upstairs".equals(String.valueOf(((NeatoToolbar) home.findViewById(R.id.toolbar)).getTitle()))
                && shownIds().equals(List.of("l2"))));
    }

    @Test
    public void drawMoveDeleteAndSaveLeavesTheServerWithTheNewLines() throws Exception {
        openFloorPlanning();
        AppHost.tap(home, "Draw line");
        // Draw mode is on, so this drag adds a line from (0.62, 0.2) to (0.7, 0.5) next to l1 and
        // l4.
        drag(0.62f, 0.2f, 0.7f, 0.5f);
        assertEquals(3, shownIds().size());
        // The save button's parent shows only while there are unsaved changes; it is hidden again
        // after saving.
        assertEquals(View.VISIBLE, ((View) home.findViewById(R.id.saveFab).getParent()).getVisibility());

        tap(0.5f, 0.5f);                  // select l4, then move its lower end
        // Starts on l4's lower end at (0.5, 0.7), so the drag moves that end to (0.45, 0.8) and
        // leaves (0.5, 0.3) in place.
        drag(0.5f, 0.7f, 0.45f, 0.8f);
        tap(0.3f, 0.5f);                  // select l1 and delete it
        AppHost.tap(home, "Delete line");
        assertFalse(shownIds().contains("l1"));

        AppHost.tap(home, "Save");
        // The dialog comes after the save, so by then the server holds the new lines.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        List<Map<String, Object>> saved = host.server.floorPlans.plan(AppHost.ROBOT_SERIAL, "m1").boundaries;
        assertEquals(2, saved.size());
        assertEquals("l4", saved.get(0).get("id"));
        // l4 keeps its id and comes first with its moved end; the new line follows. The values are
        // rounded because they pass through view coordinates and back.
        assertEquals(List.of(List.of(0.5, 0.3), List.of(0.45, 0.8)), rounded(saved.get(0)));
        assertEquals(List.of(List.of(0.62, 0.2), List.of(0.7, 0.5)), rounded(saved.get(1)));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(View.GONE, ((View) home.findViewById(R.id.saveFab).getParent()).getVisibility());
    }

    @Test
    public void leavingWithAnUnsavedLineAsksAndNoDropsItAndLeaves() throws Exception {
        openFloorPlanning();
        AppHost.tap(home, "Draw line");
        drag(0.62f, 0.2f, 0.7f, 0.5f);

        // The unsaved line keeps the fragment open and brings up a dialog instead of leaving.
        home.onBackPressed();
        AppHost.idle();
        assertTrue(content() instanceof PersistentMapFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(content() instanceof RobotFragment);
        // "No" leaves without saving: the server still has m1's two original lines.
        assertEquals(2, host.server.floorPlans.plan(AppHost.ROBOT_SERIAL, "m1").boundaries.size());
    }

    @Test
    public void linesThatFailToLoadAreOfferedAgain() throws Exception {
        // Makes the server fail the line load, so the screen shows no lines and offers to load
        // them again.
        host.server.floorPlans.failBoundaryLoads(AppHost.ROBOT_SERIAL, 1);
        openFloorPlanning();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(shownIds().isEmpty());
        // The dialog's positive button loads the lines again, and this time both of m1's lines
        // appear.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> shownIds().equals(List.of("l1", "l4"))));
    }

    @Test
    public void renameAndDeleteAPlanThroughTheEditMenu() throws Exception {
        openFloorPlanning();
        NeatoToolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.persistent_map_edit, 0);
        home.findViewById(R.id.rename_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Basement");
        // The rename is sent to the server; the toolbar title and the server's plan name change
        // together.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> "Basement".equals(String.valueOf(toolbar.getTitle()))));
        assertEquals("Basement", host.server.floorPlans.plan(AppHost.ROBOT_SERIAL, "m1").name);

        // Lets the rename's posted work finish before the edit menu is opened again.
        AppHost.idle();
        toolbar.getMenu().performIdentifierAction(R.id.persistent_map_edit, 0);
        home.findViewById(R.id.delete_item).performClick();
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the first plan is deleted, the screen moves to the one left, Upstairs, and the
        // server has one plan.
        assertTrue(AppHost.waitFor(() -> "Upstairs".equals(String.valueOf(toolbar.getTitle()))));
        assertEquals(1, host.server.floorPlans.plans(AppHost.ROBOT_SERIAL).size());
    }

    private Fragment openFloorPlanning() {
        home = host.start(HomeActivity.class);
        View cell = home.findViewById(R.id.floorPlanningCell);
        // Waits for the robot's state and an enabled floor planning cell, as the cell cannot be
        // used before.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base") && cell.isEnabled()));
        cell.performClick();
        // Lets the fragment change commit, so mapImage can be found right after.
        AppHost.idle();
        map = home.findViewById(R.id.mapImage);
        // Shown: the image, and the lines or the offer to load them again.
        assertTrue(AppHost.waitFor(() -> drawn() && (!shownIds().isEmpty()
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())));
        // Returns the fragment now in the container, so callers can check what the cell opened.
        return content();
    }

    private Fragment content() {
        // The fragment now in the main container: the map fragment while editing, RobotFragment
        // after leaving.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Draws the screen, as a frame would, and tells whether the map shows its image. */
    private boolean drawn() {
        View root = home.getWindow().getDecorView();
        // Math.max keeps the bitmap at 1 x 1 or more, because createBitmap rejects a zero size
        // before layout.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        return map.isImageLoaded();
    }

    /** The ids of the lines the map shows. */
    @SuppressWarnings("unchecked")
    private List<String> shownIds() {
        try {
            // getDeclaredField looks only at the map's runtime class, not its superclasses, so the
            // field must be declared there.
            java.lang.reflect.Field field = map.getClass().getDeclaredField("boundaries");
            field.setAccessible(true);
            List<String> ids = new ArrayList<>();
            List<com.jalnomex.android.app.robot.persistentmaps.model.Boundary> list =
                    (List<com.jalnomex.android.app.robot.persistentmaps.model.Boundary>) field.get(map);
            // A null list counts as no lines, which the wait in openFloorPlanning relies on before
            // loading ends.
            for (int i = 0; list != null && i < list.size(); i++) {
                ids.add(list.get(i).getId());
            }
            return ids;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void touch(int action, long down, float fx, float fy) {
        // Fractions become source pixels and then view pixels; for example, 0.5 on a source 1000
        // wide is 500 before sourceToViewCoord.
        PointF p = map.sourceToViewCoord(fx * map.getSWidth(), fy * map.getSHeight());
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
        map.dispatchTouchEvent(event);
        event.recycle();
        // Runs posted work after each event, so the view has handled one event before the next
        // comes.
        AppHost.idle();
    }

    private void tap(float fx, float fy) {
        // Down and up share one down time, so the map takes them as one tap.
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, fx, fy);
        touch(MotionEvent.ACTION_UP, down, fx, fy);
    }

    private void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x1, y1);
        // Four steps of a quarter each; drag(0.5, 0.7, 0.45, 0.8) moves through (0.4875, 0.725),
        // (0.475, 0.75), (0.4625, 0.775) and ends at (0.45, 0.8), where the up event is sent too.
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, down, x2, y2);
    }

    private static android.widget.Button button(int which) {
        // The latest dialog is taken to be an androidx AlertDialog, which holds for the dialogs
        // these tests open.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /** A boundary's vertices as the server keeps them, to two decimals. */
    private static List<List<Double>> rounded(Map<String, Object> boundary) {
        List<List<Double>> out = new ArrayList<>();
        for (Object v : (List<?>) boundary.get("vertices")) {
            List<?> xy = (List<?>) v;
            // Each coordinate is rounded to two places; for example, 0.4499 gives 44.99, which
            // rounds to 45 and becomes 0.45.
            out.add(List.of(Math.round(((Number) xy.get(0)).doubleValue() * 100) / 100.0, Math.round(((Number) xy.get(1)).doubleValue() * 100) / 100.0));
        }
        return out;
    }

    /** The list's row showing the name, laying the list out first. */
    static View row(RecyclerView list, String name) {
        // AT_MOST lets the list take only its content's height, up to 1920, before the layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            android.widget.TextView text = child.findViewById(R.id.floor_plan_name);
            if (text != null && name.contentEquals(text.getText())) {
                return child;
            }
        }
        // Throws rather than returning null, so a missing plan name fails the test at the lookup
        // itself.
        throw new AssertionError("no row " + name);
    }
}

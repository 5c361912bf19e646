/*
 * Checks the signed-in home screen against the server's two robots, "Rosie" first and "Dusty". The
 * tests cover the dashboard, the drawer's side menu, choosing the other robot from the toolbar's
 * robot list, and how back moves between the other contents and the dashboard. Each test starts
 * HomeActivity and keeps it in home, which the helpers read. settle runs the drawer's slide to its
 * end. row lays out the robot list so its rows exist before they are searched.
 */
package com.jalnomex.android.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.dashboard.RobotFragment;
import com.jalnomex.android.features.robot.status.RobotStatusFragment;
import com.jalnomex.android.views.NeatoToolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import host.AppHost;

/** The home screen, its drawer and side menu, and the dashboard it shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule public AppHost host = new AppHost();

    private HomeActivity home;

    /**
     * Runs before each test, so every HomeActivity here starts signed in.
     */
    @Before
    public void signedIn() {
        // What a sign-in leaves behind: the account's token, remembered.
        host.signIn();
    }

    @Test
    public void homeShowsTheFirstRobotsDashboardAndTheDrawerItsMenu() throws Exception {
        home = host.start(HomeActivity.class);
        // "On the base" only appears once the robot's status has loaded, so later reads of the
        // dashboard see loaded data.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));
        assertTrue(text(R.id.robotName).contains("Rosie"));

        // The drawer opens with a slide, so settle must finish it before the open state is
        // checked.
        navigationButton().performClick();
        settle();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(3));
        // The email in the side menu is filled asynchronously, so the test waits for it.
        assertTrue(AppHost.waitFor(() -> AppHost.USER.equals(text(R.id.emailText))));
        assertEquals("Rosie", text(R.id.robotText));
        List<String> texts = AppHost.texts(home);
        for (String cell : new String[] {"Scheduling", "Floor planning", "Shop", "Help", "My settings"}) {
            assertTrue(cell, texts.contains(cell));
        }

        // The robot cell leads back to the dashboard and closes the drawer.
        home.findViewById(R.id.robotCell).performClick();
        settle();
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(3));
    }

    @Test
    public void choosingTheOtherRobotSwitchesDashboardAndSideMenu() {
        home = host.start(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> "Rosie".equals(text(R.id.robotText))));

        // performIdentifierAction runs the menu item's handler as a tap would, which shows the
        // robot list.
        toolbar().getMenu().performIdentifierAction(R.id.action_choose_robot, 0);
        RecyclerView list = home.findViewById(R.id.robotsRecyclerView);
        // The test waits for Dusty's row to exist and for its status text to be non-empty, so the
        // click lands on a fully bound row.
        assertTrue(AppHost.waitFor(() -> row(list, "Dusty") != null && ((TextView) row(list, "Dusty").findViewById(R.id.status)).length() > 0));
        row(list, "Dusty").performClick();

        assertTrue(AppHost.waitFor(() -> "Dusty".equals(text(R.id.robotText))));
        assertTrue(text(R.id.robotName).contains("Dusty"));
        // Choosing a robot hides the list container again.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.robotListContainer).getVisibility());
    }

    @Test
    public void theChosenRobotStaysChosenAfterAnotherContent() {
        // Reuses the previous test as setup, leaving home started with Dusty chosen.
        choosingTheOtherRobotSwitchesDashboardAndSideMenu();
        navigationButton().performClick();
        settle();
        home.findViewById(R.id.floorPlanningCell).performClick();
        settle();
        // Floor planning replaces the dashboard fragment in the content area.
        assertFalse(content() instanceof RobotFragment);

        // Back pops to the dashboard, which must still show Dusty rather than the first robot.
        home.onBackPressed();
        AppHost.idle();
        assertTrue(content() instanceof RobotFragment);
        assertTrue(AppHost.waitFor(() -> text(R.id.robotName).contains("Dusty") && AppHost.texts(home).contains("On the base")));
        assertEquals("Dusty", text(R.id.robotText));
    }

    @Test
    public void backFromAnotherContentReturnsToTheDashboard() {
        // The zones are added on the server before home starts, so the dashboard loads them;
        // "Kitchen" is the first zone added and is the name the selection text shows.
        host.server.robots.addZone(AppHost.ROBOT_SERIAL, "z1", "Kitchen", "#FF8F00");
        host.server.robots.addZone(AppHost.ROBOT_SERIAL, "z2", "Hall", "#1565C0");
        home = host.start(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));
        // Starting a clean is what makes the zones selection button appear.
        home.findViewById(R.id.clean_button).performClick();
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.zonesSelectionButton).getVisibility() == View.VISIBLE));
        assertEquals("Kitchen", text(R.id.zonesSelectionText));

        // The zones button shows the cleaning's zones in the content area.
        home.findViewById(R.id.zonesSelectionButton).performClick();
        AppHost.idle();
        assertTrue(content() instanceof RobotStatusFragment);
        assertTrue(AppHost.texts(home).containsAll(List.of("Kitchen", "Hall")));

        home.onBackPressed();
        AppHost.idle();
        assertTrue(content() instanceof RobotFragment);
        assertFalse(home.isFinishing());

        // On the dashboard back first closes an open robot list, then leaves.
        toolbar().getMenu().performIdentifierAction(R.id.action_choose_robot, 0);
        // The list container is visible here, so the next back only hides it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.robotListContainer).getVisibility());
        home.onBackPressed();
        AppHost.idle();
        assertFalse(home.isFinishing());
        // With the list closed, back on the dashboard finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Lets the drawer's slide run to its end: time passes, then a frame is drawn. */
    private void settle() {
        // Advances the main looper's clock by one second so the slide's timed steps become due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = home.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this needs the window already
        // laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs what was posted during the drawn frame before the test asserts.
        AppHost.idle();
    }

    private NeatoToolbar toolbar() {
        return home.findViewById(R.id.toolbar);
    }

    /**
     * The toolbar's navigation icon is found as its first ImageButton child; if there is none, the
     * test fails with an AssertionError.
     */
    private View navigationButton() {
        NeatoToolbar toolbar = toolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    private String text(int id) {
        // String.valueOf turns any CharSequence, styled text included, into a plain String for
        // comparison.
        return String.valueOf(((TextView) home.findViewById(id)).getText());
    }

    private Object content() {
        // Returns whichever fragment currently fills fragmentContainer, or null if none does.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The robot list's row showing the name, laying the list out first. */
    static View row(RecyclerView list, String name) {
        // A RecyclerView only creates child rows during layout, so each call measures the list at
        // exactly 1080 px wide and at most 1920 px tall, then lays it out. Rows that fall beyond
        // those 1920 px are not created and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) list.getChildAt(i);
            // Returns null when no row's name matches, which the waitFor conditions treat as not
            // ready yet.
            if (name.contentEquals(((TextView) child.findViewById(R.id.name)).getText())) {
                return child;
            }
        }
        return null;
    }
}

/*
 * Checks the statistics and cleaning map screens against cleanings added to the fake server's
 * history, each at 10:00 a given number of days back. The tests open a screen from a home screen
 * button via open, or start the standalone map statistics screen directly. They then read totals,
 * labels, visibilities, and the bar charts' pages of days. The screen field holds the activity
 * under test, and the small helpers click and read its views by id.
 */
package com.jalnomex.android.app.robot.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.statistics.localstats.RobotStatisticsActivity;
import com.jalnomex.android.app.robot.statistics.localstats.model.CleaningDay;
import com.jalnomex.android.app.robot.statistics.maps.details.MapsActivity;
import com.jalnomex.android.app.robot.statistics.maps.details.view.NeatoStaticMapImageView;
import com.jalnomex.android.app.robot.statistics.maps.stats.RobotMapStatisticsActivity;
import com.jalnomex.android.views.NeatoToolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import host.AppHost;
import standin.Robots;

/** The robot's cleaning statistics and its cleaning maps, from the history its robot server keeps. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static final String SERIAL = AppHost.ROBOT_SERIAL;

    @Rule public AppHost host = new AppHost();

    private Activity screen;

    @Before
    public void signedIn() {
        host.signIn();
    }

    @Test
    public void aWeekOfCleaningsShowsItsTotalsAndAveragesAndThePopupSwitchesToCharging() {
        int[] minutes = {30, 45, 60, 90, 20, 75, 40};
        int[] areas = {20, 25, 30, 35, 15, 40, 25};
        // Index d is cleaned 6 - d days ago, so the arrays run oldest to newest. Today gets 40
        // minutes and 25 m², and every cleaning adds 10 minutes of charging.
        for (int day = 0; day < 7; day++) {
            clean(6 - day, minutes[day] * 60, areas[day], 10 * 60);
        }
        open(R.id.stats_button, RobotStatisticsActivity.class);

        // 360 min over 7 cleanings; 190 m².
        assertTrue(AppHost.waitFor(() -> "6:00".equals(text(R.id.totalTimeCleaned))));
        // 360 / 7 = 51.4 minutes shows as 0:51, and 190 / 7 = 27.1 shows as 27 m².
        assertEquals("0:51", text(R.id.avarageCleaningTime));
        assertEquals("190 m²", text(R.id.totalAreaCleaned));
        assertEquals("27 m²", text(R.id.avarageCleaningArea));
        assertEquals("Area cleaned (m²)", text(R.id.areaCleanedChartTitle));
        assertFalse(visible(R.id.cleaningTimesNoData));
        RobotCleaningsBarChartView chart = screen.findViewById(R.id.cleaningTimesChart);
        // A page lists days oldest first, so index 3 is the 90 minute cleaning. On the time chart,
        // a day's area value is the minutes beyond its whole hours.
        List<CleaningDay> week = chart.getDaysForPage(chart.getCurrentPage());
        assertEquals(7, week.size());
        // 90 minutes: one hour and 30 minutes.
        assertEquals(1, week.get(3).getHours());
        assertEquals(30.0, week.get(3).getArea(), 0);

        // The title's popup switches the time chart to cleaning and charging: 70 min more.
        click(R.id.titleCleaningChart);
        assertTrue(visible(R.id.cleaningModePopup));
        click(R.id.popupCleaningPlusCharginItem);
        assertFalse(visible(R.id.cleaningModePopup));
        // Adding 7 × 10 minutes of charging gives 430 minutes, shown as 7:10, and 430 / 7 = 61.4
        // gives 1:01. Today's 40 + 10 = 50 minutes is under an hour, so its area value is 50.
        assertEquals("7:10", text(R.id.totalTimeCleaned));
        assertEquals("1:01", text(R.id.avarageCleaningTime));
        assertEquals("Average cleaning and charging time", text(R.id.averageCleaningLabel));
        assertEquals(50.0, chart.getDaysForPage(chart.getCurrentPage()).get(6).getArea(), 0);

        // Choosing cleaning only must restore the first total and its label.
        click(R.id.titleCleaningChart);
        click(R.id.popupCleaningItem);
        assertEquals("6:00", text(R.id.totalTimeCleaned));
        assertEquals("Average cleaning time", text(R.id.averageCleaningLabel));
    }

    @Test
    public void chartsPageThroughTheWeeksNewestFirstAndAreasFollowTheUnitsSetting() {
        // Imperial units are committed before the screen opens. The 30 m² total times 10.764 is
        // 322.9, shown as 323 ft².
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putString("units", "imperial").commit();
        clean(10, 3600, 10, 0);
        clean(0, 1800, 20, 0);
        open(R.id.stats_button, RobotStatisticsActivity.class);
        assertTrue(AppHost.waitFor(() -> "1:30".equals(text(R.id.totalTimeCleaned))));
        assertEquals("323 ft²", text(R.id.totalAreaCleaned));
        assertEquals("Area cleaned (ft²)", text(R.id.areaCleanedChartTitle));

        // 11 days: the newest 7 first, then the 4 before them.
        RobotCleaningsBarChartView chart = screen.findViewById(R.id.cleaningTimesChart);
        // Pages are numbered from 1, and the chart opens on the newest, page 2. From there only
        // the previous button is enabled.
        assertEquals(2, chart.getCurrentPage());
        assertTrue(enabled(R.id.cleaningTimePrevBtn));
        assertFalse(enabled(R.id.cleaningTimeNextBtn));
        click(R.id.cleaningTimePrevBtn);
        assertEquals(1, chart.getCurrentPage());
        assertEquals(4, chart.getDaysForPage(1).size());
        // The first day of the older page is 10 days ago, the 60 minute cleaning.
        assertEquals(1, chart.getDaysForPage(1).get(0).getHours());
        assertFalse(enabled(R.id.cleaningTimePrevBtn));
        assertTrue(enabled(R.id.cleaningTimeNextBtn));
        RobotCleaningsBarChartView areaChart = screen.findViewById(R.id.avarageCleaningAreaChart);
        // Paging the time chart leaves the area chart on its own page 2.
        assertEquals(2, areaChart.getCurrentPage());
        click(R.id.cleaningTimeNextBtn);
        assertEquals(2, chart.getCurrentPage());
    }

    @Test
    public void aRobotWithoutCleaningsShowsNoDataUntilItFinishesOne() {
        open(R.id.stats_button, RobotStatisticsActivity.class);
        // With no history, both charts show their no-data views and the totals read zero.
        assertTrue(AppHost.waitFor(() -> visible(R.id.cleaningTimesNoData) && visible(R.id.cleanedAreaNoData)));
        assertEquals("0:00", text(R.id.totalTimeCleaned));
        assertEquals("0 m²", text(R.id.totalAreaCleaned));

        // A cleaning the robot runs and finishes joins its history.
        host.server.robots.setState(SERIAL, Robots.Status.CLEANING);
        host.server.robots.setState(SERIAL, Robots.Status.DOCKED);
        // A new screen started from a copy of the first one's intent loads the history again.
        screen = host.start(new Intent(screen.getIntent()));
        assertTrue(AppHost.waitFor(() -> !visible(R.id.cleaningTimesNoData)));
        assertFalse(visible(R.id.cleanedAreaNoData));
    }

    @Test
    public void mapsShowTheNewestCleaningsMapAnotherDaysOnTapAndTheStatsItemTogglesTheStatistics() throws Exception {
        // Areas of 25, 36 and 49 m² make squares of 50, 60 and 70 px. The screen opens on today's
        // map, 70 px wide.
        clean(3, 1200, 25, 0);
        clean(1, 1500, 36, 0);
        clean(0, 1800, 49, 0);
        open(R.id.maps_button, MapsActivity.class);

        // Each map is its cleaned area as a square, 10 px a metre.
        NeatoStaticMapImageView map = screen.findViewById(R.id.mapImage);
        assertTrue(AppHost.waitFor(() -> map.getSWidth() == 70));
        // Maps show first with the statistics pane invisible, and the stats action toggles between
        // the two.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.statsFragmentContainer).getVisibility());

        stats();
        assertTrue(visible(R.id.statsFragmentContainer));
        assertEquals(View.GONE, screen.findViewById(R.id.mapsFragmentContainer).getVisibility());
        RobotCleaningsBarChartView chart = screen.findViewById(R.id.cleaningChart);
        List<CleaningDay> days = chart.getDaysForPage(chart.getCurrentPage());
        // The chart has four days, from three days ago to today, and today starts selected.
        assertEquals(4, days.size());
        assertTrue(days.get(3).isSelected());

        // Tapping yesterday's column, where the drawn screen shows it, selects that day in both
        // charts and shows its map.
        AppHost.screenshot(screen, "maps-statistics");
        // The tap lands at 3/5 of the chart's width and 10 px above its bottom; on a 500 px wide
        // chart that is x 300. Down and up share one timestamp.
        float x = 3 * chart.getWidth() / 5f;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() - 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, chart.getHeight() - 10, 0));
        // Yesterday's 36 m² map is 60 px wide. The earlier days list must show the new selection,
        // so its items change in place.
        assertTrue(AppHost.waitFor(() -> map.getSWidth() == 60));
        assertTrue(days.get(2).isSelected() && !days.get(3).isSelected());
        RobotCleaningsBarChartView areaChart = screen.findViewById(R.id.cleanedAreaChart);
        assertTrue(areaChart.getDaysForPage(areaChart.getCurrentPage()).get(2).isSelected());

        stats();
        // A second stats action turns back to the maps.
        assertTrue(visible(R.id.mapsFragmentContainer));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.statsFragmentContainer).getVisibility());
    }

    @Test
    public void theStandaloneMapStatisticsScreenShowsTheRobotItIsStartedWith() {
        clean(2, 1200, 25, 0);
        // The robot is built field by field from the fake server's key and address, with no name
        // set.
        Robot robot = new Robot();
        robot.serial = SERIAL;
        robot.secret_key = host.server.robots.robot(SERIAL).secretKey;
        robot.nucleo_url = host.server.url();
        screen = host.start(new Intent(AppHost.context(), RobotMapStatisticsActivity.class).putExtra("ROBOT", robot));

        RobotCleaningsBarChartView chart = screen.findViewById(R.id.cleanedAreaChart);
        // Three days run from two days ago to today. Page 1's first day, the only one cleaned,
        // must start selected.
        assertTrue(AppHost.waitFor(() -> chart.getTotalItemsCount() == 3 && chart.getDaysForPage(1).get(0).isSelected()));
        assertFalse(visible(R.id.cleanedAreaNoDataMessage));
        ((NeatoToolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_home, 0);
        // The home action must start the home screen.
        assertEquals(HomeActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    /** Adds a finished cleaning to the robot's history, at 10:00 the given number of days ago. */
    private void clean(int daysAgo, int seconds, double area, int charging) {
        // The start time counts back calendar days from today in the system time zone, so each
        // cleaning falls on the intended day.
        long start = LocalDate.now().minusDays(daysAgo).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        host.server.cleanings.add(SERIAL, start, seconds, area, 2, charging);
    }

    /** Opens the screen from the dashboard's button, as a tap does. */
    private void open(int button, Class<? extends Activity> type) {
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("On the base")));
        home.findViewById(button).performClick();
        screen = host.follow();
        assertEquals(type, screen.getClass());
    }

    /**
     * After the menu action, the main looper's clock advances by one second, running every task
     * posted with a delay up to then.
     */
    private void stats() {
        ((NeatoToolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_stats, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        AppHost.idle();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not visible.
     */
    private boolean visible(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean enabled(int id) {
        return screen.findViewById(id).isEnabled();
    }

    /**
     * String.valueOf turns the CharSequence from getText into a String for equality checks.
     */
    private String text(int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }
}

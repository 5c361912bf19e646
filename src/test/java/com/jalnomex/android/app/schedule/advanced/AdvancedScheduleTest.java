/*
 * Drives the advanced scheduling screens through the AppHost rule. Each test signs in first and
 * opens an add/edit, choose-days or quiet-time activity with a parceled Robot extra. It then works
 * the screen's views and dialogs and reads back what the host's server stored for ROBOT_SERIAL.
 * The add test chains two screens: it takes the day chooser's start request from
 * host.nextStarted(), runs it, and hands the result back with AppHost.returnResult before saving.
 * The helpers follow one pattern (click, AppHost.idle(), then act on the latest dialog), because
 * the time picker exists only after the main looper has run.
 */
package com.jalnomex.android.app.schedule.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.app.schedule.advanced.addedit.RobotSchedulingAdvancedAddEditActivity;
import com.jalnomex.android.app.schedule.advanced.choosedays.RobotSchedulingAdvancedChooseDaysActivity;
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2;
import com.jalnomex.android.app.schedule.advanced.quiettime.RobotSchedulingAdvancedQuietTimeActivity;
import com.jalnomex.android.views.NeatoToolbar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import host.AppHost;

/** The advanced schedule screens, started by the host with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedScheduleTest {
    @Rule public AppHost host = new AppHost();

    /**
     * The recurring cleaning event the add flow is expected to save; the quiet-time test also uses
     * it as the schedule already on the server. Map.of makes it immutable, and map equality
     * compares entries, so key order does not matter.
     */
    private static final Map<String, Object> CLEANING = Map.of("type", "cleaning", "recurring", true, "days", List.of(1L, 5L),
            "startTime", "06:45", "mode", 2L, "extraCare", true);

    @Before
    public void signedIn() {
        host.signIn();
    }

    @Test
    public void anEventIsAddedWithItsDaysAndThenEditedInPlace() throws Exception {
        Activity add = host.start(new Intent(AppHost.context(), RobotSchedulingAdvancedAddEditActivity.class)
                .putExtra("ROBOT", Parcels.wrap(robot())));
        // A screen started without an EVENT extra shows no delete button.
        assertEquals(View.GONE, add.findViewById(R.id.deleteButton).getVisibility());

        // Tapping the date cell starts the day chooser. Its request is taken off the started queue
        // and run, so that its result can later be returned to this same add screen.
        add.findViewById(R.id.dateCell).performClick();
        Intent request = host.nextStarted();
        Activity days = host.start(request);
        assertTrue(days instanceof RobotSchedulingAdvancedChooseDaysActivity);
        // row() waits until the list has bound a row with that text, since rows may appear only
        // after the looper runs.
        row(days, "Every Monday").performClick();
        row(days, "Every Friday").performClick();
        // Back press is how the chooser hands back its picks; returnResult then delivers them to
        // the add screen through the original request.
        days.onBackPressed();
        AppHost.returnResult(add, request, days);
        pickTime(add, R.id.hourCell, 6, 45);
        // The expected CLEANING entry has mode 2 and extraCare true after these two taps.
        add.findViewById(R.id.profileContainer).performClick();
        add.findViewById(R.id.extraCareSwitch).performClick();
        confirm(add);
        // Saving goes to the server asynchronously, so the test waits for the screen to finish
        // before reading what was stored.
        assertTrue(AppHost.waitFor(() -> add.isFinishing()));
        // Exactly one event is stored, and it equals CLEANING entry by entry: days 1 and 5 follow
        // the Monday and Friday taps, and 06:45 follows the picked time.
        assertEquals(List.of(CLEANING), events());

        // The saved event opened again and made a one-off: it replaces itself, dated today.
        ScheduleEvent2 saved = ScheduleEvent2.Companion.listFromJson(new JSONObject().put("events",
                new org.json.JSONArray().put(new JSONObject(CLEANING)))).get(0);
        // Starting with an EVENT extra opens the screen on that saved event instead of a blank
        // one.
        Activity edit = host.start(new Intent(AppHost.context(), RobotSchedulingAdvancedAddEditActivity.class)
                .putExtra("ROBOT", Parcels.wrap(robot())).putExtra("EVENT", saved));
        // Switching recurring off turns the event into a one-off. The stored list still holds one
        // entry afterwards, so the edit replaced the event rather than adding one.
        edit.findViewById(R.id.recurringSwitch).performClick();
        confirm(edit);
        assertTrue(AppHost.waitFor(() -> edit.isFinishing()));
        assertEquals(1, events().size());
        Map<?, ?> oneOff = (Map<?, ?>) events().get(0);
        assertEquals(false, oneOff.get("recurring"));
        // Locale.US keeps the formatted digits ASCII whatever the default locale is, matching the
        // yyyy-MM-dd text the server holds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), oneOff.get("date"));
    }

    @Test
    public void aTimePickedAfterTheScreenIsRecreatedIsShown() throws Exception {
        // Built with Robolectric directly rather than host.start, so that the controller can
        // recreate the activity; setup() runs it through create, start and resume.
        ActivityController<RobotSchedulingAdvancedAddEditActivity> add = Robolectric.buildActivity(RobotSchedulingAdvancedAddEditActivity.class,
                new Intent(AppHost.context(), RobotSchedulingAdvancedAddEditActivity.class).putExtra("ROBOT", Parcels.wrap(robot()))).setup();
        add.get().findViewById(R.id.hourCell).performClick();
        AppHost.idle();
        // The activity is recreated while the picker is open; add.get() afterwards returns the new
        // instance, so the assertion checks that the picked time reaches the recreated screen.
        add.recreate();
        AppHost.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Only the prefix is compared, so any suffix after 7:30, such as a day-period marker, is
        // accepted.
        assertTrue(((TextView) add.get().findViewById(R.id.hourText)).getText().toString().startsWith("7:30"));
    }

    @Test
    public void quietTimeSwitchedOnSavesItsStartAndEnd() throws Exception {
        // Seeds the server's schedule for the robot with the single CLEANING event before the
        // quiet-time screen loads it.
        host.server.schedules.set(AppHost.ROBOT_SERIAL, true, List.of(CLEANING));
        Activity quiet = host.start(new Intent(AppHost.context(), RobotSchedulingAdvancedQuietTimeActivity.class)
                .putExtra("ROBOT", Parcels.wrap(robot())));
        // The start-time text fills only once the schedule has loaded, so waiting for it keeps the
        // switch tap from racing the load.
        assertTrue(AppHost.waitFor(() -> ((TextView) quiet.findViewById(R.id.startTimeText)).length() > 0));

        quiet.findViewById(R.id.enableSwitch).performClick();
        pickTime(quiet, R.id.startTimeCell, 22, 30);
        pickTime(quiet, R.id.endTimeCell, 6, 15);
        confirm(quiet);

        assertTrue(AppHost.waitFor(() -> quiet.isFinishing()));
        // The quiet-time entry is appended after the existing cleaning event, with empty days,
        // extraCare false and the picked 22:30 to 06:15 span. The cleaning event itself is sent
        // back unchanged.
        assertEquals(List.of(CLEANING, Map.of("type", "quietTime", "recurring", true, "days", List.of(),
                "startTime", "22:30", "endTime", "06:15", "mode", 2L, "extraCare", false)), events());
        assertTrue(host.server.schedules.enabled(AppHost.ROBOT_SERIAL));
    }

    /** Rosie as the account lists her, with the services her state tells: eco/turbo and extra care. */
    private Robot robot() throws Exception {
        // Uses the server's own secret key and URL for this serial, so that the robot's requests
        // go to the host's server and match what it expects.
        Robot robot = Robot.fromJson(new JSONObject().put("serial", AppHost.ROBOT_SERIAL).put("name", "Rosie")
                .put("secret_key", host.server.robots.robot(AppHost.ROBOT_SERIAL).secretKey).put("nucleo_url", host.server.url()));
        // The state is set by hand, and availableServices gets only the houseCleaning entry.
        robot.state = new RobotState(AppHost.ROBOT_SERIAL);
        robot.state.availableServices.put("houseCleaning", "basic-3");
        return robot;
    }

    private List<Object> events() {
        // Reads the server's events for ROBOT_SERIAL at call time, so each call reflects the
        // latest save.
        return host.server.schedules.events(AppHost.ROBOT_SERIAL);
    }

    /**
     * Opens the time picker from the given cell and idles so the dialog exists. It then sets the
     * time, presses the positive button, and idles again so the listener's update reaches the
     * screen.
     */
    private static void pickTime(Activity activity, int cell, int hour, int minute) {
        activity.findViewById(cell).performClick();
        AppHost.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** The list row of the day. */
    private static View row(Activity activity, String day) {
        // A one-element array lets the lambda record the found row, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        // The waitFor result is ignored; a day that never appears leaves null, and the caller's
        // performClick then fails.
        AppHost.waitFor(() -> (row[0] = find(activity.getWindow().getDecorView(), day)) != null);
        return row[0];
    }

    private static View find(View view, String day) {
        // Depth-first search of the view tree for the dayText view whose text equals the day. It
        // returns that view's parent, the whole row, as the click target, and null when nothing
        // matches.
        if (view.getId() == R.id.dayText && day.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Saves by firing the toolbar menu's check action directly, the same item a tap would trigger,
     * then idles so the save work is posted.
     */
    private static void confirm(Activity activity) {
        ((NeatoToolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_check, 0);
        AppHost.idle();
    }
}

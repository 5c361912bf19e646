/*
 * Checks the cleaning schedule screens against the host's fake server, reading each outcome back
 * as the per-day events the server stores. Entries are added, edited, refused when empty, deleted,
 * and kept with their zones. A test either reaches a screen through the home screen's scheduling
 * cell (openScheduling) or starts an edit screen directly from editIntent, after seedTwoEntries
 * has put a matching schedule on the server. Repeat days are picked on a separate screen, whose
 * rows row finds by searching the view tree for a day's text. Expected events are maps of start
 * time, mode, day and, for zone robots, zone ids.
 */
package com.jalnomex.android.app.robot.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.model.CleaningMode;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.scheduling.base.addcleaningdays.AddCleaningDaysActivity;
import com.jalnomex.android.app.robot.scheduling.base.repeatingdays.RepeatingDaysActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.AppHost;

/** A robot's cleaning schedule, entry by entry: add, edit, delete, with zones where it has them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Rule public AppHost host = new AppHost();

    @Before
    public void signedIn() {
        host.signIn();
    }

    @Test
    public void addAnEntryFromTheSideMenu() {
        Activity add = host.start(openScheduling());
        assertTrue(add instanceof AddCleaningDaysActivity);
        assertTrue(AppHost.texts(add).contains("Add cleaning"));

        // The test picks 7:30 and checks Monday and Wednesday. The expected events hold days 1 and
        // 3, so the stored schedule counts Monday as 1.
        pickTime(add, R.id.timeText, 7, 30);
        AppHost.tap(add, "Repeat");
        Activity repeat = host.follow();
        assertTrue(repeat instanceof RepeatingDaysActivity);
        row(repeat, "Every Monday").performClick();
        row(repeat, "Every Wednesday").performClick();
        // Back leaves the repeat screen, and the days chosen there must reach the add screen for
        // the save.
        repeat.onBackPressed();
        add.findViewById(R.id.profile_item).performClick();
        confirm(add, R.id.action_confirm);

        assertTrue(AppHost.waitFor(() -> events().size() == 2 && add.isFinishing()));
        // The expectations use long literals because Map.equals compares values with equals, and
        // Integer 2 never equals Long 2L. The test therefore expects the stored numbers as Long
        // values.
        assertEquals(Map.of("startTime", "07:30", "mode", 2L, "day", 1L), events().get(0));
        assertEquals(Map.of("startTime", "07:30", "mode", 2L, "day", 3L), events().get(1));
    }

    @Test
    public void editingChangesTheDaysAndKeepsTheOtherEntrysDayLocked() throws Exception {
        seedTwoEntries();
        Activity edit = host.start(editIntent(AddCleaningDaysActivity.class));
        // The edit screen opens on the 08:00 entry, which covers Monday and Tuesday.
        assertTrue(AppHost.texts(edit).containsAll(List.of("Edit cleaning", "Mon, Tue")));

        AppHost.tap(edit, "Repeat");
        Activity repeat = host.follow();
        assertTrue(checkBox(repeat, "Every Tuesday").isChecked());
        // Wednesday belongs to the 18:00 entry, so its row hides the check box and shows that
        // entry's time. Clicking it must change nothing.
        View wednesday = row(repeat, "Every Wednesday");
        assertEquals(View.GONE, wednesday.findViewById(R.id.robot_settings_button).getVisibility());
        assertEquals(View.VISIBLE, wednesday.findViewById(R.id.timeText).getVisibility());
        wednesday.performClick();
        // Unchecking Tuesday and checking Friday leaves the edited entry on days 1 and 5. The
        // other entry's event comes first in what the server stores.
        row(repeat, "Every Tuesday").performClick();
        row(repeat, "Every Friday").performClick();
        repeat.onBackPressed();
        confirm(edit, R.id.action_confirm);

        assertTrue(AppHost.waitFor(() -> edit.isFinishing()));
        assertEquals(List.of(Map.of("startTime", "18:00", "mode", 1L, "day", 3L),
                Map.of("startTime", "08:00", "mode", 2L, "day", 1L),
                Map.of("startTime", "08:00", "mode", 2L, "day", 5L)), events());
    }

    @Test
    public void aTimePickedWhileEditingStaysWhenTheScreenIsRecreated() throws Exception {
        for (Class<? extends Activity> screen : List.of(AddCleaningDaysActivity.class, AddCleaningDaysZonesActivity.class)) {
            // The screen is built through an ActivityController rather than host.start so the test
            // can call recreate. Both the plain screen and the zones screen must keep the picked
            // time. The text is matched by prefix, so a suffix from the time format still counts.
            ActivityController<? extends Activity> edit = Robolectric.buildActivity(screen, editIntent(screen)).setup();
            pickTime(edit.get(), R.id.timeText, 9, 15);
            edit.recreate();
            assertTrue(screen.getSimpleName(), AppHost.texts(edit.get()).stream().anyMatch(text -> text.startsWith("9:15")));
        }
    }

    @Test
    public void withNoDayChosenSavingIsRefusedWithTheMessage() throws Exception {
        // An add screen with an empty schedule, where no day gets picked before confirming.
        Activity add = host.start(new Intent(AppHost.context(), AddCleaningDaysActivity.class)
                .putExtra("ROBOT", robot()).putExtra("EVENTS_LIST", new RobotSchedule(false, new ArrayList<>())));
        confirm(add, R.id.action_confirm);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Select at least one day to repeat the cleaning on.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(add.isFinishing());
        // No setSchedule in the robot's command log means nothing was sent.
        assertFalse(host.server.robots.robot(AppHost.ROBOT_SERIAL).commands.contains("setSchedule"));
    }

    @Test
    public void deletingAnEntryRemovesItsEvents() throws Exception {
        seedTwoEntries();
        Activity edit = host.start(editIntent(AddCleaningDaysActivity.class));
        AppHost.tap(edit, "Remove");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only the 18:00 eco event on Wednesday may remain.
        assertTrue(AppHost.waitFor(() -> events().size() == 1 && edit.isFinishing()));
        assertEquals(Map.of("startTime", "18:00", "mode", 1L, "day", 3L), events().get(0));
    }

    @Test
    public void aRobotWithZonesGetsTheZonesScreenAndTheEntryKeepsItsZones() throws Exception {
        // With the basic-2 schedule service, the scheduling cell must open the zones screen
        // instead.
        host.server.robots.robot(AppHost.ROBOT_SERIAL).services.put("schedule", "basic-2");
        seedTwoEntries("z1", "z2");
        Intent started = openScheduling();
        assertEquals(AddCleaningDaysZonesActivity.class.getName(), started.getComponent().getClassName());

        // Opened on the entry's zones, as its list would open it.
        Activity edit = host.start(new Intent(started).putExtra("EDIT_START_TIME", "08:00").putExtra("EDIT_ECO_MODE", 2)
                .putStringArrayListExtra("EDIT_ZONE_IDS", new ArrayList<>(List.of("z1", "z2")))
                .putStringArrayListExtra("EDIT_ZONE_NAMES", new ArrayList<>(List.of("Kitchen", "Hall"))));
        // With two zones selected, the screen must show "Multiple zones".
        assertTrue(AppHost.texts(edit).contains("Multiple zones"));
        AppHost.tap(edit, "Repeat");
        Activity repeat = host.follow();
        row(repeat, "Every Thursday").performClick();
        repeat.onBackPressed();
        confirm(edit, R.id.action_confirm);

        assertTrue(AppHost.waitFor(() -> edit.isFinishing()));
        List<Object> events = events();
        // The seeded Monday, Tuesday and Wednesday events plus the new Thursday one make four. The
        // new one is last and carries both zone ids.
        assertEquals(4, events.size());
        assertEquals(Map.of("startTime", "08:00", "mode", 2L, "day", 4L, "zoneIds", List.of("z1", "z2")), events.get(3));
    }

    @Test
    public void theZonesScreenKeepsTheTappedEcoAfterTheRepeatDays() {
        host.server.robots.robot(AppHost.ROBOT_SERIAL).services.put("schedule", "basic-2");
        // The screen is built with a controller so pause and resume can be driven by hand around
        // the repeat screen. The tapped profile must survive that cycle and still read "Eco",
        // stored as mode 1.
        ActivityController<AddCleaningDaysZonesActivity> add = Robolectric.buildActivity(AddCleaningDaysZonesActivity.class, openScheduling()).setup();
        add.get().findViewById(R.id.profileItem).performClick();
        AppHost.tap(add.get(), "Repeat");
        add.pause();
        Activity repeat = host.follow();
        row(repeat, "Every Thursday").performClick();
        repeat.onBackPressed();
        add.resume();
        assertTrue(AppHost.texts(add.get()).contains("Eco"));
        confirm(add.get(), R.id.action_confirm);
        assertTrue(AppHost.waitFor(() -> add.get().isFinishing()));
        assertEquals(1L, ((Map<?, ?>) events().get(0)).get("mode"));
    }

    /** Opens the side menu's scheduling cell on the home screen; gives the screen it starts. */
    private Intent openScheduling() {
        HomeActivity home = host.start(HomeActivity.class);
        // The test waits for the cell to be enabled and the robot to be on its base. It then waits
        // until a started intent can be peeked before taking it, and checks that the intent
        // carries the schedule as EVENTS_LIST.
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.schedulingCell).isEnabled() && AppHost.texts(home).contains("On the base")));
        home.findViewById(R.id.schedulingCell).performClick();
        assertTrue(AppHost.waitFor(() -> host.nextStartedPeek() != null));
        Intent started = host.nextStarted();
        assertNotNull(started.getParcelableExtra("EVENTS_LIST"));
        return started;
    }

    /** Two entries: 08:00 turbo on Monday and Tuesday (in the zones given), 18:00 eco on Wednesday. */
    private void seedTwoEntries(String... zoneIds) {
        // Map.of is immutable, so each Monday and Tuesday event is copied into a LinkedHashMap
        // before zoneIds may be added. With no zone ids given, the key is left out.
        List<Object> events = new ArrayList<>();
        for (int day : new int[] {1, 2}) {
            Map<String, Object> event = new LinkedHashMap<>(Map.of("startTime", "08:00", "mode", 2, "day", day));
            if (zoneIds.length > 0) event.put("zoneIds", List.of(zoneIds));
            events.add(event);
        }
        events.add(Map.of("startTime", "18:00", "mode", 1, "day", 3));
        host.server.schedules.set(AppHost.ROBOT_SERIAL, false, events);
    }

    /** The 08:00 turbo entry opened for editing, as its list would open it. */
    private Intent editIntent(Class<?> screen) throws Exception {
        // The schedule handed to the screen mirrors seedTwoEntries without zones. EDIT_START_TIME
        // and EDIT_ECO_MODE pick the entry to edit: the turbo events at 08:00.
        ArrayList<ScheduleEvent> events = new ArrayList<>();
        events.add(new ScheduleEvent("08:00", CleaningMode.TURBO, 1, null, null, null));
        events.add(new ScheduleEvent("08:00", CleaningMode.TURBO, 2, null, null, null));
        events.add(new ScheduleEvent("18:00", CleaningMode.ECO, 3, null, null, null));
        return new Intent(AppHost.context(), screen).putExtra("ROBOT", robot())
                .putExtra("EVENTS_LIST", new RobotSchedule(false, events))
                .putExtra("EDIT_START_TIME", "08:00").putExtra("EDIT_ECO_MODE", CleaningMode.TURBO.getValue());
    }

    private Robot robot() throws Exception {
        // The robot's secret key comes from the fake server, and nucleo_url is the server's
        // address.
        return Robot.fromJson(new JSONObject().put("serial", AppHost.ROBOT_SERIAL).put("name", "Rosie")
                .put("secret_key", host.server.robots.robot(AppHost.ROBOT_SERIAL).secretKey).put("nucleo_url", host.server.url()));
    }

    private List<Object> events() {
        return host.server.schedules.events(AppHost.ROBOT_SERIAL);
    }

    /**
     * Clicking the cell opens a time picker, and idling lets it show so it is the latest dialog.
     * The time is then set and confirmed, and a second idle lets the screen take it.
     */
    private static void pickTime(Activity activity, int cell, int hour, int minute) {
        activity.findViewById(cell).performClick();
        AppHost.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Runs the toolbar menu item by id, as a tap would, then idles so the screen's handling
     * completes.
     */
    private static void confirm(Activity activity, int action) {
        ((NeatoToolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(action, 0);
        AppHost.idle();
    }

    /** The list row of the day. */
    static View row(Activity activity, String day) {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. waitFor's result is ignored; the null check after it fails with the screen's
        // texts listed.
        View[] row = new View[1];
        AppHost.waitFor(() -> (row[0] = find(activity.getWindow().getDecorView(), day)) != null);
        if (row[0] == null) throw new AssertionError("no row " + day + ": " + AppHost.texts(activity));
        return row[0];
    }

    /**
     * Depth-first search: a dayText view whose text equals the day returns its parent, the row.
     * Children of any ViewGroup are searched in order and the first hit wins, otherwise null.
     * contentEquals compares the CharSequence from getText without converting it.
     */
    private static View find(View view, String day) {
        if (view.getId() == R.id.dayText && day.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    private static CheckBox checkBox(Activity activity, String day) {
        // The row's check box carries the id robot_settings_button.
        return row(activity, day).findViewById(R.id.robot_settings_button);
    }
}

/*
 * Lets the user pick the weekdays a schedule event repeats on, shown as seven rows in the locale's
 * week order. onCreate reads the schedule, the edited start time and the mode from the intent,
 * builds DayAdapter, then loads the selection saved under SCHEDULE_REPEAT_DAYS_SELECTED. The
 * selection is one JSONObject that maps a day index string ("0" Sunday to "6" Saturday) to a
 * boolean, and the adapter's bind and click code share it. Back, the navigation icon and the check
 * action all go through submitClick, which writes that JSON to the same preference key and
 * finishes, so the caller reads the result from preferences.
 */
package com.jalnomex.android.app.robot.scheduling.base.repeatingdays;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.robotservices.scheduling.model.ScheduleEvent;
import com.jalnomex.android.robotservices.scheduling.model.RobotSchedule;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.core.api.ApiConstants;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.utils.ScheduleFormatter;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.utils.ScheduleEventLoader;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeatingDaysActivity extends BaseActivity {
    /**
     * These three names serve both as intent extra keys and as preference store keys.
     */
    public static String EVENTS_LIST_EXTRA = "EVENTS_LIST";
    public static String EDIT_START_TIME_EXTRA = "EDIT_START_TIME";
    public static String EDIT_ECO_MODE_EXTRA = "EDIT_ECO_MODE";
    protected static boolean restored = false;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Must be non-null before DayAdapter is built, because the adapter's field initializers call
     * parseEventsByDay and getEvents on it.
     */
    private RobotSchedule eventsList;
    /**
     * Start-time name of the event being edited, compared ignoring case; when null, the
     * constructor checks and locks no days.
     */
    private String editStartTime = null;
    private int ecoMode;
    /**
     * Day index string to checked flag; a missing key reads as unchecked in both bind and click.
     */
    private JSONObject selectedDays = new JSONObject();
    NeatoToolbar toolbar;

    private void restoreState() {
        // The preference store is shared by key with the zones screen, which writes the same keys.
        eventsList = getIntent().getParcelableExtra(EVENTS_LIST_EXTRA);
        // When the activity is recreated, these stored values replace whatever the intent bundle
        // gave.
        editStartTime = getPreferenceStore().getString(EDIT_START_TIME_EXTRA, null);
        ecoMode = getPreferenceStore().getInt(EDIT_ECO_MODE_EXTRA, ApiConstants.DEFAULT_MODE);
    }

    @Override
    public void onBackPressed() {
        // Back saves the selection through submitClick; finish() there closes the screen in place
        // of super.onBackPressed().
        submitClick(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values go to the preference store, not to outState, and restoreState reads them back
        // when savedInstanceState is non-null.
        getPreferenceStore().putString(EDIT_START_TIME_EXTRA, editStartTime);
        getPreferenceStore().putInt(EDIT_ECO_MODE_EXTRA, ecoMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeating_days);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            eventsList = bundle.getParcelable(EVENTS_LIST_EXTRA);
            editStartTime = bundle.getString(EDIT_START_TIME_EXTRA);
            // getInt yields 0 when the extra is absent.
            ecoMode = bundle.getInt(EDIT_ECO_MODE_EXTRA);
        }
        // Runs after the bundle reads, so the saved preference values win on recreation.
        if (savedInstanceState != null) {
            restoreState();
        }
        toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.title_activity_repeating_days));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitClick(null);
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item is reported as handled; only the check action saves and closes.
                if (item.getItemId() == R.id.action_check) {
                    submitClick(null);
                    return true;
                } else {
                    return true;
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.country_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter constructor reads eventsList, editStartTime and ecoMode, so it has to run
        // after they are set.
        adapter = new DayAdapter();
        recyclerView.setAdapter(adapter);
        try {
            // The constructor has already written the edited event's days into
            // selectedDays, but this line replaces that object with the persisted selection, so
            // those seeded entries are lost unless the stored JSON repeats them. A malformed
            // stored string lands in the catch and leaves the seeded object in place.
            selectedDays = new JSONObject(PreferenceStore.getString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", "{}"));
            // Rebinds all seven rows against the replaced selection.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            Logger.logException("RepeatingDaysActivity", "Exception", e);
        }

    }

    public void submitClick(View view) {
        // The stored string has the form {"1":true,"3":false}, for example after Monday was
        // toggled on and Wednesday toggled on and off again.
        PreferenceStore.putString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", selectedDays.toString());
        Logger.log("RepeatingDaysActivity", "REPEAT DAYS: " + selectedDays.toString());
        finish();
    }

    public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
        /**
         * dayNameIds and dayIndices are parallel: position p shows dayNameIds[p] and reads and
         * writes the key dayIndices[p].
         */
        private int[] dayNameIds = {R.string.every_sunday, R.string.every_monday, R.string.every_tuesday, R.string.every_wednesday, R.string.every_thursday, R.string.every_friday, R.string.every_saturday};
        private int[] dayIndices = {0, 1, 2, 3, 4, 5, 6};
        /**
         * Day index to the schedule event on that day, as built by
         * ScheduleEventLoader.parseEventsByDay.
         */
        HashMap<Integer, ScheduleEvent> scheduledDays = ScheduleEventLoader.parseEventsByDay(eventsList);
        /**
         * Days that belong to the edited event; a scheduled day is locked only if it is missing
         * here.
         */
        HashMap<Integer, Boolean> checkedDays = new HashMap<>();
        ArrayList<ScheduleEvent> events = eventsList.getEvents();
        ArrayList<Integer> checkedList = new ArrayList<>();

        public DayAdapter() {
            // Start the list on Monday where the locale's week does
            if (Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY) {
                dayNameIds = new int[]{R.string.every_monday, R.string.every_tuesday, R.string.every_wednesday, R.string.every_thursday, R.string.every_friday, R.string.every_saturday, R.string.every_sunday};
                // With a Monday-first week, position 0 is Monday with index 1 and position 6 is
                // Sunday with index 0.
                dayIndices = new int[]{1, 2, 3, 4, 5, 6, 0};
            }
            if (editStartTime != null) {
                for (int i = 0; i < events.size(); i++) {
                    // An event counts as the edited one when its name matches editStartTime and
                    // its mode value equals ecoMode; its getDuration value is used as the day
                    // index.
                    if (events.get(i).getName().equalsIgnoreCase(editStartTime) && events.get(i).getMode().getValue() == ecoMode) {
                        checkedList.add(events.get(i).getDuration());
                        checkedDays.put(events.get(i).getDuration(), true);
                        try {
                            selectedDays.put("" + events.get(i).getDuration(), true);
                        } catch (JSONException e) {
                            Logger.logException("RepeatingDaysActivity", "Exception", e);
                        }
                    }
                }
            }
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repeat_day_list, parent, false);
            DayViewHolder vh = new DayViewHolder((RelativeLayout) v);
            return vh;
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, final int position) {
            // Three cases per row: the edited event's day, a day taken by another event, or a free
            // day.
            holder.dayText.setText(dayNameIds[position]);
            int dayIndex = dayIndices[position];

            // A day of the edited event stays editable, drawn like a free day.
            if (scheduledDays.containsKey(dayIndex) && checkedDays.containsKey(dayIndex)) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);
                holder.dayText.setTextColor(getResources().getColor(R.color.text_color_primary));
                try {
                    // The checked state is set on every bind because recycled holders keep the
                    // previous row's state.
                    if (selectedDays.has("" + dayIndex)) {
                        if (selectedDays.getBoolean("" + dayIndex)) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                } catch (JSONException e) {
                    Logger.logException("RepeatingDaysActivity", "Exception", e);
                }
            } else if (scheduledDays.containsKey(dayIndex)) {
                // A day taken by another event shows that event's formatted start time in place of
                // a checkbox, with dimmed text.
                String time = scheduledDays.get(dayIndex).getName();
                holder.timeText.setText(ScheduleFormatter.formatTime(time));
                holder.checkBox.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.dayText.setTextColor(getResources().getColor(R.color.text_color_light));
            } else {
                // A free day: the checkbox is ticked only when selectedDays holds true for its
                // index.
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);
                holder.dayText.setTextColor(getResources().getColor(R.color.text_color_primary));
                try {
                    if (selectedDays.has("" + dayIndex)) {
                        if (selectedDays.getBoolean("" + dayIndex)) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                } catch (JSONException e) {
                    Logger.logException("RepeatingDaysActivity", "Exception", e);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Always seven, one row per weekday.
            return dayNameIds.length;
        }

        public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RelativeLayout itemView;
            public TextView dayText, timeText;
            public CheckBox checkBox;

            public DayViewHolder(RelativeLayout v) {
                super(v);
                // The whole row is the click target, not only the checkbox.
                v.setOnClickListener(this);
                itemView = v;
                dayText = (TextView) v.findViewById(R.id.dayText);
                timeText = (TextView) v.findViewById(R.id.timeText);
                checkBox = (CheckBox) v.findViewById(R.id.robot_settings_button);
            }

            @Override
            public void onClick(View v) {
                // The position is NO_POSITION while the adapter has no settled position for this holder,
                // e.g. during removal; indexing dayIndices with it would throw.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Logger.log("RepeatingDaysActivity", "clicked position " + position);
                int dayIndex = dayIndices[position];
                // Days taken by another schedule event cannot be toggled
                if (scheduledDays.containsKey(dayIndex) && !checkedDays.containsKey(dayIndex)) {
                    return;
                }
                try {
                    // Toggling: a missing key becomes true, true becomes false, false becomes
                    // true.
                    if (selectedDays.has("" + dayIndex)) {
                        if (selectedDays.getBoolean("" + dayIndex)) {
                            selectedDays.put("" + dayIndex, false);
                        } else {
                            selectedDays.put("" + dayIndex, true);
                        }
                    } else {
                        selectedDays.put("" + dayIndex, true);
                    }

                } catch (Exception e) {
                    Logger.logException("RepeatingDaysActivity", "Exception", e);
                }

                // Rebinds only this row so the checkbox reflects the new value.
                DayAdapter.this.notifyItemChanged(position);
            }
        }
    }
}

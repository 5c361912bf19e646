/*
 * Shows a seven-row weekday checklist for a schedule event being edited and, on leaving, stores
 * the ticked days as JSON under the "REPEAT_DAYS_SELECTED" preference. The events JSON, the edited
 * start time and the mode come from intent extras, or from prefs copies written in
 * onSaveInstanceState when the activity is recreated. DayAdapter splits days into ones held by the
 * edited event (same start time and mode), which stay tickable, and ones held by other events,
 * which are locked and show their time. Back, toolbar navigation and the check menu item all go
 * through submitClick, which stores the selection and finishes.
 */
package com.jalnomex.android.app.schedule.basic.repeatingdays;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.schedule.basic.model.ScheduleEvent;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.robot.constants.CleaningModes;
import com.jalnomex.android.utils.TimeFormatter;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.utils.ScheduleStorage;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeatingDaysActivity extends BaseActivity {
    protected static boolean sInitialized = false;
    NeatoToolbar toolbar;
    public static String KEY_EVENTS_LIST = "EVENTS_LIST";
    public static String KEY_EDIT_START_TIME = "EDIT_START_TIME";
    public static String KEY_EDIT_ECO_MODE = "EDIT_ECO_MODE";

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private String eventsJson = "";
    /**
     * Null means no event is being edited, so the adapter constructor marks no day as held by it.
     */
    private String editStartTime = null;
    private JSONObject selectedDays = new JSONObject();
    /**
     * Compared against each event's mode to decide which days belong to the edited event.
     */
    private int ecoMode;

    /**
     * Called only when savedInstanceState is non-null, after the extras are read, so stored values
     * replace the extras; missing keys fall back to "", null and MODE_DEFAULT.
     */
    private void loadState() {
        eventsJson = prefs.getString(KEY_EVENTS_LIST, "");
        editStartTime = prefs.getString(KEY_EDIT_START_TIME, null);
        ecoMode = prefs.getInt(KEY_EDIT_ECO_MODE, CleaningModes.MODE_DEFAULT);
    }

    @Override
    public void onBackPressed() {
        // Super is not called; submitClick stores the selection and finishes instead.
        submitClick(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State goes into prefs rather than outState, and loadState reads it back from there.
        prefs.putString(KEY_EVENTS_LIST, eventsJson);
        prefs.putString(KEY_EDIT_START_TIME, editStartTime);
        prefs.putInt(KEY_EDIT_ECO_MODE, ecoMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeating_days);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            eventsJson = bundle.getString(KEY_EVENTS_LIST);
            editStartTime = bundle.getString(KEY_EDIT_START_TIME);
            // Bundle.getInt gives 0 when the extra is absent.
            ecoMode = bundle.getInt(KEY_EDIT_ECO_MODE);
        }

        if (savedInstanceState != null) {
            loadState();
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

        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();

                        // Any other item id is also reported as handled, with no action.
                        if (id == R.id.action_check) {
                            submitClick(null);
                            return true;
                        }

                        return true;
                    }
                });

        recyclerView = (RecyclerView) findViewById(R.id.country_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new DayAdapter();
        recyclerView.setAdapter(adapter);

        try {
            // This runs after the adapter is built, so the stored JSON, or an empty object when
            // nothing is stored, replaces selectedDays together with any entries the DayAdapter
            // constructor put into it; if parsing throws, selectedDays is kept and the c call is
            // skipped.
            selectedDays = new JSONObject(PreferenceStore.getString(getApplicationContext(), "REPEAT_DAYS_SELECTED", "{}"));
            adapter.c();
        } catch (Exception e) {
            Logger.logException("RepeatingDaysActivity", "Exception", e);
        }
    }

    public void submitClick(View v) {
        // Unticked days toggled off are saved as false rather than removed, e.g.
        // {"1":true,"3":false}.
        PreferenceStore.putString(getApplicationContext(), "REPEAT_DAYS_SELECTED", selectedDays.toString());
        Logger.log("RepeatingDaysActivity", "REPEAT DAYS: " + selectedDays.toString());

        finish();
    }

    /**
     * Lists one row per weekday and reads and changes the activity's selectedDays, eventsJson,
     * editStartTime and ecoMode, so it must be built after onCreate has set those fields.
     */
    public class DayAdapter
            extends RecyclerView.Adapter {

        /**
         * Day number to event, built from the whole events list; a day present here but absent
         * from presentDays is treated as taken by another event.
         */
        HashMap<Integer, ScheduleEvent> scheduledEvents;
        ArrayList<ScheduleEvent> events;
        /**
         * Days held by the edited event, which stay tickable even though scheduledEvents also has
         * them.
         */
        HashMap<Integer, Boolean> presentDays = new HashMap<>();
        ArrayList<Integer> matchingDays = new ArrayList<>();

        /**
         * Parallel to dayValues: the row position picks both the label and the day number, 0 for
         * Sunday through 6 for Saturday.
         */
        private int[] dayNameIds = new int[] {
                R.string.every_sunday,
                R.string.every_monday,
                R.string.every_tuesday,
                R.string.every_wednesday,
                R.string.every_thursday,
                R.string.every_friday,
                R.string.every_saturday
        };

        private int[] dayValues = new int[] {
                0, 1, 2, 3, 4, 5, 6
        };

        // Preselects the days of the event being edited
        public DayAdapter() {
            scheduledEvents = ScheduleStorage.parseEventsByDay(eventsJson);

            Calendar c = Calendar.getInstance();

            // Start the list on Monday where the locale's week does
            if (c.getFirstDayOfWeek() == 2) {
                dayNameIds = new int[] {
                        R.string.every_monday,
                        R.string.every_tuesday,
                        R.string.every_wednesday,
                        R.string.every_thursday,
                        R.string.every_friday,
                        R.string.every_saturday,
                        R.string.every_sunday
                };
                dayValues = new int[] {
                        1, 2, 3, 4, 5, 6, 0
                };
            }

            events = ScheduleStorage.parseEvents(eventsJson);

            if (editStartTime != null) {
                for (int i=0; i<events.size(); i++) {
                    // An event with a null startTime does not match and is skipped.
                    if (editStartTime.equalsIgnoreCase(events.get(i).startTime) && events.get(i).mode == ecoMode) {
                        matchingDays.add(events.get(i).day);
                        presentDays.put(events.get(i).day, true);
                        try {
                            selectedDays.put("" + events.get(i).day, true);
                        } catch (JSONException e) {
                            Logger.logException("RepeatingDaysActivity", "Exception", e);
                        }
                    }
                }
            }
        }

        public class DayViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            public RelativeLayout root;
            public TextView dayLabel, timeLabel;

            public CheckBox checkBox;

            /**
             * The row root must be a RelativeLayout, and the whole row, not just the checkbox,
             * takes the click.
             */
            public DayViewHolder(RelativeLayout v) {
                super(v);
                v.setOnClickListener(this);

                root = v;
                dayLabel = (TextView) v.findViewById(R.id.dayText);
                timeLabel = (TextView) v.findViewById(R.id.timeText);
                checkBox = (CheckBox) v.findViewById(R.id.robot_settings_button);
            }

            @Override
            public void onClick(View view) {
                int adapterPosition = e();

                // A NO_POSITION value means the click is ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    Logger.log("RepeatingDaysActivity", "clicked position " + adapterPosition);

                    // The position indexes dayValues, so it has to lie in 0..6.
                    int dayValue = dayValues[adapterPosition];

                    // Days taken by another event cannot be toggled
                    if (scheduledEvents.containsKey(dayValue) && !presentDays.containsKey(dayValue)) {
                        return;
                    }

                    try {
                        // Missing key becomes true, true becomes false and false becomes true; a
                        // value getBoolean cannot read is logged and the row is still refreshed
                        // below.
                        if (selectedDays.has("" + dayValue)) {
                            if (selectedDays.getBoolean("" + dayValue)) {
                                selectedDays.put("" + dayValue, false);
                            } else {
                                selectedDays.put("" + dayValue, true);
                            }
                        } else {
                            selectedDays.put("" + dayValue, true);
                        }
                    } catch (Exception e) {
                        Logger.logException("RepeatingDaysActivity", "Exception", e);
                    }
                    DayAdapter.this.c(adapterPosition);
                }
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RepeatingDaysActivity.DayAdapter.DayViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        /**
         * Inflated with attachToRoot false because RecyclerView attaches the row itself; the cast
         * requires the layout's root to be a RelativeLayout.
         */
        public RepeatingDaysActivity.DayAdapter.DayViewHolder inflateViewHolder(ViewGroup parent,
                                                                  int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_repeat_day_list, parent, false);


            RepeatingDaysActivity.DayAdapter.DayViewHolder vh = new RepeatingDaysActivity.DayAdapter.DayViewHolder((RelativeLayout)v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDay((RepeatingDaysActivity.DayAdapter.DayViewHolder) holder, position);
        }


        /**
         * Both branches set checkbox and time visibility and label colour because rows are
         * recycled, so a row reused from a locked day would otherwise keep its hidden checkbox.
         */
        public void bindDay(RepeatingDaysActivity.DayAdapter.DayViewHolder holder, int position) {
            holder.dayLabel.setText(dayNameIds[position]);

            int dayValue = dayValues[position];

            // Days taken by another event show their time instead of a checkbox
            if (scheduledEvents.containsKey(dayValue) && !presentDays.containsKey(dayValue)) {
                String time = scheduledEvents.get(dayValue).startTime;
                // The locked day shows the other event's start time through TimeFormatter.
                holder.timeLabel.setText(TimeFormatter.format(time));
                holder.checkBox.setVisibility(View.GONE);
                holder.timeLabel.setVisibility(View.VISIBLE);
                holder.dayLabel.setTextColor(getResources().getColor(R.color.text_color_light));
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.timeLabel.setVisibility(View.GONE);
                holder.dayLabel.setTextColor(getResources().getColor(R.color.text_color_primary));

                try {
                    // Checked only when the key exists and holds true; a missing key or false
                    // leaves the box unchecked.
                    if (selectedDays.has("" + dayValue)) {
                        if (selectedDays.getBoolean("" + dayValue)) {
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

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Always seven rows, one per entry in dayNameIds.
            return dayNameIds.length;
        }
    }
}

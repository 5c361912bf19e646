/*
 * Repeat-days picker for zone schedules, following the same intent, preference and submit flow as
 * RepeatingDaysActivity and writing the same SCHEDULE_REPEAT_DAYS_SELECTED key. An event counts as
 * the one being edited only if its start-time name, its mode and its zone all match, and those
 * days start out selected. Unlike the base screen, every row shows a checkbox and any day can be
 * toggled; no day is locked or shows another event's time. Back, the navigation icon and the check
 * action all save the JSON selection and finish.
 */
package com.jalnomex.android.app.robot.scheduling.zones.repeatingdays;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.robotservices.scheduling.model.ScheduleEvent;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.core.api.ApiConstants;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.robotservices.scheduling.model.RobotSchedule;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeatingDaysZonesActivity extends BaseActivity {
  public static String EVENTS_LIST_EXTRA = "EVENTS_LIST";
  public static String EDIT_START_TIME_EXTRA = "EDIT_START_TIME";
  public static String EDIT_ECO_MODE_EXTRA = "EDIT_ECO_MODE";
  /**
   * Zone identity of the edited event, saved and restored together with the start time and mode.
   */
  public static String EDIT_ZONE_ID_EXTRA = "EDIT_ZONE_ID";
  public static String EDIT_ZONE_NAME_EXTRA = "EDIT_ZONE_NAME";
  protected static boolean restored = false;
  private RecyclerView recyclerView;
  private RecyclerView.Adapter adapter;
  private RecyclerView.LayoutManager layoutManager;
  private RobotSchedule eventsList;
  private String editStartTime = null;
  private int ecoMode;
  /**
   * When null, only events without room ids match the edited one.
   */
  private String zoneId = null;
  private String zoneName = null;
  private JSONObject selectedDays = new JSONObject();
  NeatoToolbar toolbar;

  private void restoreState() {
    eventsList = getIntent().getParcelableExtra(EVENTS_LIST_EXTRA);
    editStartTime = getPreferenceStore().getString(EDIT_START_TIME_EXTRA, null);
    ecoMode = getPreferenceStore().getInt(EDIT_ECO_MODE_EXTRA, ApiConstants.DEFAULT_MODE);
    // On recreation the zone id and name, like the other values, come from the preference store
    // and override the intent.
    zoneId = getPreferenceStore().getString(EDIT_ZONE_ID_EXTRA, null);
    zoneName = getPreferenceStore().getString(EDIT_ZONE_NAME_EXTRA, null);
  }

  @Override
  public void onBackPressed() {
    submitClick(null);
  }
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys are shared by name with the other repeat-days screen's entries.
    getPreferenceStore().putString(EDIT_START_TIME_EXTRA, editStartTime);
    getPreferenceStore().putInt(EDIT_ECO_MODE_EXTRA, ecoMode);
    getPreferenceStore().putString(EDIT_ZONE_ID_EXTRA, zoneId);
    getPreferenceStore().putString(EDIT_ZONE_NAME_EXTRA, zoneName);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Uses a different layout from RepeatingDaysActivity, but it must still contain the toolbar
    // and country_recycler_view ids.
    setContentView(R.layout.activity_repeating_days_basic2);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      eventsList = bundle.getParcelable(EVENTS_LIST_EXTRA);
      editStartTime = bundle.getString(EDIT_START_TIME_EXTRA);
      ecoMode = bundle.getInt(EDIT_ECO_MODE_EXTRA);
      zoneId = bundle.getString(EDIT_ZONE_ID_EXTRA);
      zoneName = bundle.getString(EDIT_ZONE_NAME_EXTRA);
    }
    if (savedInstanceState != null) {
      // Runs after the bundle reads, so the stored values take precedence.
      restoreState();
    }
    toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.back);
    toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    toolbar.setTitle(getString(R.string.title_activity_repeating_days));
    toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
    toolbar.setOnMenuItemClickListener(item -> onToolbarItemClick(item));
    recyclerView = (RecyclerView) findViewById(R.id.country_recycler_view);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    // The adapter constructor reads eventsList, editStartTime, ecoMode and zoneId, so it comes
    // after they are set.
    adapter = new DayAdapter();
    recyclerView.setAdapter(adapter);
    try {
      // Replaces the days the constructor pre-selected with the stored JSON; with no stored value,
      // "{}" gives an empty selection.
      selectedDays = new JSONObject(PreferenceStore.getString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", "{}"));
      adapter.notifyDataSetChanged();

    } catch (Exception e) {
      Logger.logException("RepeatingDaysBasic2Activity", "Exception", e);
    }

  }

  private void onNavigationClick(View view) {
    submitClick(null);
  }
  /**
   * Every menu item is reported as handled; only the check action saves and finishes.
   */
  private boolean onToolbarItemClick(MenuItem item) {
    if (item.getItemId() == R.id.action_check) {
      submitClick(null);
      return true;
    }
    else {
      return true;
    }
  }

  public void submitClick(View view) {
    // Writes the same key that RepeatingDaysActivity uses.
    PreferenceStore.putString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", selectedDays.toString());
    Logger.log("RepeatingDaysBasic2Activity", "REPEAT DAYS: " + selectedDays.toString());
    finish();
  }
  public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
    private int[] dayNameIds = {R.string.every_sunday, R.string.every_monday, R.string.every_tuesday, R.string.every_wednesday, R.string.every_thursday, R.string.every_friday, R.string.every_saturday};
    private int[] dayIndices = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Here this records only the edited event's days, and neither bind nor click reads it.
     */
    HashMap<Integer, Boolean> scheduledDays = new HashMap<Integer, Boolean>();
    ArrayList<ScheduleEvent> events = eventsList.getEvents();
    ArrayList<Integer> checkedList = new ArrayList<Integer>();

    public DayAdapter() {
      // Start the list on Monday where the locale's week does
      if (Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY) {
        dayNameIds = new int[]{R.string.every_monday, R.string.every_tuesday, R.string.every_wednesday, R.string.every_thursday, R.string.every_friday, R.string.every_saturday, R.string.every_sunday};
        dayIndices = new int[]{1, 2, 3, 4, 5, 6, 0};
      }
      if (editStartTime != null) {

        for (int i = 0; i < events.size(); i++) {
          // Zone match: with zoneId "A", an event whose room ids contain "A" matches; with zoneId
          // null, only events with null room ids match. The value returned by getDuration is used
          // as the day index.
          if (events.get(i).getName().equalsIgnoreCase(editStartTime) && events.get(i).getMode().getValue() == ecoMode && ((zoneId != null && events.get(i).getRoomIds() != null && events.get(i).getRoomIds().contains(zoneId)) || (zoneId == null && events.get(i).getRoomIds() == null))) {
            checkedList.add(events.get(i).getDuration());
            scheduledDays.put(events.get(i).getDuration(), true);
            try {
              selectedDays.put("" + events.get(i).getDuration(), true);
            } catch (JSONException e) {
              Logger.logException("RepeatingDaysBasic2Activity", "Exception", e);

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
      holder.dayText.setText(dayNameIds[position]);
      int dayIndex = dayIndices[position];

      // Every row gets the same presentation; only the checked state differs.
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.timeText.setVisibility(View.GONE);
      holder.dayText.setTextColor(getResources().getColor(R.color.text_color_primary));
      try {
        // The checked state is set on every bind because holders are recycled; a missing key reads
        // as unchecked.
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
        Logger.logException("RepeatingDaysBasic2Activity", "Exception", e);
      }

    }

    @Override
    public int getItemCount() {
      return dayNameIds.length;
    }

    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public RelativeLayout itemView;
      public TextView dayText, timeText;
      public CheckBox checkBox;

      public DayViewHolder(RelativeLayout v) {
        super(v);
        v.setOnClickListener(this);
        itemView = v;
        dayText = (TextView) v.findViewById(R.id.dayText);
        timeText = (TextView) v.findViewById(R.id.timeText);
        checkBox = (CheckBox) v.findViewById(R.id.robot_settings_button);
      }

      @Override
      public void onClick(View v) {
        // NO_POSITION means the holder has no settled adapter position; return before indexing dayIndices.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
          return;
        }
        Logger.log("RepeatingDaysBasic2Activity", "clicked position " + position);
        // No lock check here, so any of the seven days can be toggled.
        int dayIndex = dayIndices[position];

        try {
          // A missing key becomes true, true becomes false, false becomes true.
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
          Logger.logException("RepeatingDaysBasic2Activity", "Exception", e);
        }

        // Rebinds only the clicked row to show the new state.
        DayAdapter.this.notifyItemChanged(position);
      }
    }
  }
}

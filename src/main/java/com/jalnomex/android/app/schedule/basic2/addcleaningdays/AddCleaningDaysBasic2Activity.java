/*
 * Lets the user add a repeating cleaning entry to a robot's schedule, or edit or delete one, and
 * sends the whole resulting schedule to the robot. onCreate reads the robot, the current schedule
 * JSON and the edited entry's time, mode and zone from intent extras. It also clears or seeds the
 * shared preference keys that hold the selected repeat days and zone. onResume reads the zone keys
 * back and calls updateViews, so the screen is redrawn after each return from the repeat-days or
 * zone-picker screens. Saving and deleting run as background tasks that rebuild the event list,
 * POST it to the robot URL and close the screen when the reply is 200 with result "ok".
 */
package com.jalnomex.android.app.schedule.basic2.addcleaningdays;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.api.ApiCallback;
import com.jalnomex.android.api.ApiErrors;
import com.jalnomex.android.api.ApiResource;
import com.jalnomex.android.api.loaders.CountryLoader;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.ZonesPickerActivity;
import com.jalnomex.android.app.schedule.basic2.extras.ScheduleExtras;
import com.jalnomex.android.app.schedule.basic2.repeatingdays.RepeatingDaysBasic2Activity;
import com.jalnomex.android.app.schedule.model.ScheduleEvent;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.BaseAsyncTask;
import com.jalnomex.android.helpers.dialogs.DialogHelper;
import com.jalnomex.android.helpers.features.FeatureFlags;
import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.network.client.ApiConstants;
import com.jalnomex.android.network.client.HttpClient;
import com.jalnomex.android.services.cleaning.HouseCleaningService;
import com.jalnomex.android.services.schedule.ScheduleEventSerializer2;
import com.jalnomex.android.utils.DateUtils;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.utils.ScheduleEventListLoader;
import com.jalnomex.android.views.NeatoToolbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Shows one schedule entry. It is in edit mode when editStartTime is non-null and in add mode
 * otherwise. Besides its own fields it shares state with other screens through the preference keys
 * SCHEDULE_REPEAT_DAYS_SELECTED, SCHEDULE_ZONE_ID_SELECTED, SCHEDULE_ZONE_NAME_SELECTED and
 * SCHEDULE_MAP_ID_SELECTED.
 */
public class AddCleaningDaysBasic2Activity extends BaseActivity {
    /**
     * The keys from here down serve both as intent extra names and as saved-state keys. This one
     * is only used for saving and restoring ecoMode.
     */
    public static String ECO_MODE_EXTRA = "ECO_MODE";
    public static String EVENTS_LIST_EXTRA = "EVENTS_LIST";
    public static String EDIT_START_TIME_EXTRA = "EDIT_START_TIME";
    /**
     * Despite the name, this key holds the edited entry's integer cleaning mode, for example
     * ApiConstants.MODE_TURBO, not a boolean.
     */
    public static String EDIT_ECO_MODE_EXTRA = "EDIT_ECO_MODE";
    public static String EDIT_ZONE_ID_EXTRA = "EDIT_ZONE_ID";
    public static String EDIT_ZONE_NAME_EXTRA = "EDIT_ZONE_NAME";
    public static String EDIT_ZONE_MAP_ID_EXTRA = "EDIT_ZONE_MAP_ID";

    public static String SCHEDULE_EVENT_ZONE_ID = "SCHEDULE_EVENT_ZONE_ID";
    public static String SCHEDULE_EVENT_ZONE_NAME = "SCHEDULE_EVENT_ZONE_NAME";
    public static String SCHEDULE_EVENT_MAP_ID = "SCHEDULE_EVENT_MAP_ID";

    public static String SELECTED_TIME = "SELECTED_TIME";

    /**
     * One client is shared by the save and delete tasks for their POST requests.
     */
    HttpClient apiClient = new HttpClient();

    public Robot robot;

    protected TextView repeatText;

    /**
     * JSON array text of the robot's full current schedule. Save and delete both start from it, so
     * any event not removed here is sent back unchanged.
     */
    private String eventsList = "";

    /**
     * Null means a new entry is being added. Otherwise it is the edited entry's start time, parsed
     * as "HH:mm" in prefillRepeatDays and used to find the events to replace or remove.
     */
    private String editStartTime = null;

    /**
     * Mode of the entry being edited. Together with editStartTime and editZoneId it picks which
     * existing events belong to that entry, and it seeds ecoMode once on the first resume.
     */
    private int cleaningMode;

    /**
     * Profile applied to every event created on save: true gives ApiConstants.MODE_ECO, false
     * gives ApiConstants.MODE_TURBO.
     */
    private boolean ecoMode = true;

    /**
     * True only when an edit screen is created fresh. updateViews consumes it once, so after
     * recreation the restored ecoMode is kept.
     */
    private boolean seedModeFromEdit = false;

    /**
     * Chosen start time. Only the value passed through DateUtils.formatScheduleTime is stored in
     * events.
     */
    private Date startTime;

    protected TextView timeText;

    protected Button deleteButton;

    protected TextView repeatDescriptionText;

    private TextView zoneDescriptionText;

    private ViewGroup zoneItem;

    /**
     * The edit* zone fields describe the entry as it was, for removal. zoneId, zoneName and mapId
     * describe the current selection written into new events.
     */
    private String editZoneId;

    private String editZoneName;

    private String editZoneMapId;

    /**
     * Each save builds a new task through this factory, because an AsyncTask instance can only be
     * executed once.
     */
    protected SaveTaskFactory saveTaskFactory;

    /**
     * Runs the save on the thread-pool executor with the robot URL as its only parameter. If the
     * URL is malformed, the error is only logged and the screen stays open.
     */
    protected void submitEntry() {
        try {
            saveTaskFactory.create().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new URL(RobotUrlBuilder.buildUrl(robot)));
        } catch (MalformedURLException e) {
            Logger.logException("AddCleaningDaysBasic2Activity", "Exception", e);
        }

    }

    /**
     * Gives each delete a new task for the same reason the save factory does.
     */
    protected DeleteTaskFactory deleteTaskFactory;

    class DeleteTaskFactory {
        public DeleteEntryTask create() {
            return new DeleteEntryTask();
        }
    }

    private TextView profileValue;

    private SwitchCompat cleaningModeSwitch;
    private RelativeLayout profileItem;
    private RelativeLayout cleaningModeItem;

    /**
     * Current zone selection, refreshed from preferences on every resume.
     */
    private String zoneId;
    private String zoneName;
    private String mapId;

    public static boolean unusedFlag;

    /**
     * Runs after the intent extras are read, so every value here replaces the extras copy. Missing
     * keys fall back to eco off, an empty list, null strings and ApiConstants.MODE_TURBO.
     */
    private void restoreState(Bundle savedInstanceState) {
        robot = Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));
        ecoMode = instanceState.getBoolean(ECO_MODE_EXTRA, false);
        eventsList = instanceState.getString(EVENTS_LIST_EXTRA, "");
        editStartTime = instanceState.getString(EDIT_START_TIME_EXTRA, null);
        cleaningMode = instanceState.getInt(EDIT_ECO_MODE_EXTRA, ApiConstants.MODE_TURBO);

        editZoneId = instanceState.getString(AddCleaningDaysBasic2Activity.EDIT_ZONE_ID_EXTRA, null);
        editZoneName = instanceState.getString(AddCleaningDaysBasic2Activity.EDIT_ZONE_NAME_EXTRA, null);
        editZoneMapId = instanceState.getString(AddCleaningDaysBasic2Activity.EDIT_ZONE_MAP_ID_EXTRA, null);

        // The time was saved as formatted text and is parsed back here. After that, onResume calls
        // setStartTime to redraw it.
        startTime = DateUtils.parseScheduleTime(instanceState.getString(SELECTED_TIME, null));

        // These are restored, but onResume soon replaces them with the preference values.
        zoneId = instanceState.getString(SCHEDULE_EVENT_ZONE_ID, null);
        zoneName = instanceState.getString(SCHEDULE_EVENT_ZONE_NAME, null);
        mapId = instanceState.getString(SCHEDULE_EVENT_MAP_ID, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ROBOT", Parcels.wrap(robot));
        instanceState.putBoolean(ECO_MODE_EXTRA, ecoMode);
        instanceState.putString(EVENTS_LIST_EXTRA, eventsList);
        instanceState.putString(EDIT_START_TIME_EXTRA, editStartTime);
        instanceState.putInt(EDIT_ECO_MODE_EXTRA, cleaningMode);
        // startTime is stored as text through the schedule-time format, so restoreState can parse
        // it back.
        instanceState.putString(SELECTED_TIME, DateUtils.formatScheduleTime(startTime));

        instanceState.putString(EDIT_ZONE_ID_EXTRA, editZoneId);
        instanceState.putString(EDIT_ZONE_NAME_EXTRA, editZoneName);
        instanceState.putString(EDIT_ZONE_MAP_ID_EXTRA, editZoneMapId);

        instanceState.putString(SCHEDULE_EVENT_ZONE_ID, zoneId);
        instanceState.putString(SCHEDULE_EVENT_ZONE_NAME, zoneName);
        instanceState.putString(SCHEDULE_EVENT_MAP_ID, mapId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        zoneId = PreferenceStore.getString(
                NeatoApplication.getAppContext(),
                "SCHEDULE_ZONE_ID_SELECTED", null);
        zoneName = PreferenceStore.getString(
                NeatoApplication.getAppContext(),
                "SCHEDULE_ZONE_NAME_SELECTED", null);
        mapId = PreferenceStore.getString(
                NeatoApplication.getAppContext(),
                "SCHEDULE_MAP_ID_SELECTED", null);
        // Runs after the fields are refreshed, so every row reflects the latest shared selection.
        updateViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cleaning_days_basic2);
        // The feature flag decides the default profile for a new entry. Edits override it later
        // through seedModeFromEdit.
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_default_eco_mode)) {
            ecoMode = true;
        } else {
            ecoMode = false;
        }
        // New entries default to the current time.
        startTime = Calendar.getInstance().getTime();

        saveTaskFactory = new SaveTaskFactory();
        deleteTaskFactory = new DeleteTaskFactory();

        timeText = (TextView) findViewById(R.id.timeText);
        repeatDescriptionText = (TextView) findViewById(R.id.repeatDescriptionText);
        repeatText = (TextView) findViewById(R.id.repeatText);
        zoneDescriptionText = (TextView) findViewById(R.id.zoneDescriptionText);
        zoneItem = (ViewGroup) findViewById(R.id.zone_item);
        profileValue = (TextView) findViewById(R.id.profile_value);
        profileItem = (RelativeLayout) findViewById(R.id.profile_item);
        cleaningModeItem = (RelativeLayout) findViewById(R.id.cleaning_mode_item);
        cleaningModeSwitch = (SwitchCompat) findViewById(R.id.cleaning_mode_switch);
        // Toggles only when the switch disagrees with ecoMode. Example: updateProfileUi sets the
        // switch checked while ecoMode is true, the listener sees true == true and does nothing. A
        // user tap to off gives false != true, so profileClick flips ecoMode to false.
        cleaningModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked != ecoMode) {
                profileClick(null);
            }
        });
        deleteButton = (Button) findViewById(R.id.delete_btn);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            robot = Parcels.unwrap(extras.getParcelable("ROBOT"));
            // getInt returns 0 when the extra is absent, so an add launch leaves cleaningMode at
            // 0.
            eventsList = extras.getString(EVENTS_LIST_EXTRA);
            editStartTime = extras.getString(EDIT_START_TIME_EXTRA);
            cleaningMode = extras.getInt(EDIT_ECO_MODE_EXTRA);
            editZoneId = extras.getString(EDIT_ZONE_ID_EXTRA);
            editZoneName = extras.getString(EDIT_ZONE_NAME_EXTRA);
            editZoneMapId = extras.getString(EDIT_ZONE_MAP_ID_EXTRA);
        }

        // On recreation the shared keys are left alone, so selections made before the restart
        // survive.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            // A fresh launch clears the shared keys so a previous entry's days or zone do not
            // carry over. In add mode the zone keys stay empty. In edit mode prefillRepeatDays
            // writes the edited entry's values back.
            PreferenceStore.remove(NeatoApplication.getAppContext(), "SCHEDULE_REPEAT_DAYS_SELECTED");
            PreferenceStore.remove(NeatoApplication.getAppContext(), "SCHEDULE_ZONE_ID_SELECTED");
            PreferenceStore.remove(NeatoApplication.getAppContext(), "SCHEDULE_ZONE_NAME_SELECTED");
            PreferenceStore.remove(NeatoApplication.getAppContext(), "SCHEDULE_MAP_ID_SELECTED");
            // These copies are only the starting values. onResume overwrites them from the
            // preference keys.
            zoneName = editZoneName;
            zoneId = editZoneId;
            mapId = editZoneMapId;
        }
        // updateViews, run on every resume, sets profileItem's visibility again from the feature
        // flag, so this result only holds until then.
        updateServiceVisibility(robot);

        toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        // The title reflects add versus edit, chosen by whether editStartTime is null.
        if (editStartTime == null) {
            ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(
                    getResources()
                            .getString(R.string.title_activity_add_cleaning_days));
        } else {
            ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(
                            getResources()
                                    .getString(R.string.title_activity_edit_cleaning_days));
        }
        // Closing the screen with the navigation icon discards the changes; nothing is sent.
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.setOnMenuItemClickListener(this::onToolbarItemClick);
        toolbar.inflateMenu(R.menu.menu_add_cleaning_days);

        // Only edit mode offers delete and prefilling. seedModeFromEdit is true only when
        // savedInstanceState is null.
        if (editStartTime != null) {
            deleteButton.setVisibility(View.VISIBLE);
            seedModeFromEdit = savedInstanceState == null;
            prefillRepeatDays();
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    NeatoToolbar toolbar;

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Always returns true, so the menu click counts as handled even for unknown items.
     */
    private boolean onToolbarItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_check) {
            confirmScheduleClick(null);
        } else if (item.getItemId() == R.id.action_delete) {
            deleteEntryClick(null);
        }
        return true;
    }

    /**
     * The profile row is shown only when the robot's house cleaning service exists and has both
     * cleaning modes and cleaning profiles. A null service hides it.
     */
    private void updateServiceVisibility(Robot robot2) {
        HouseCleaningService houseCleaningService
                = robot2.getHouseCleaningService();
        if (houseCleaningService != null && houseCleaningService.hasCleaningModes()
                && houseCleaningService.hasCleaningProfiles()) {
            profileItem.setVisibility(View.VISIBLE);
        } else {
            profileItem.setVisibility(View.GONE);
        }
    }

    /**
     * Saving requires at least one selected repeat day in the shared preference key. Otherwise the
     * Repeat label turns to the attention colour and a dialog is shown instead of sending
     * anything.
     */
    public void confirmScheduleClick(View view) {
        String s = PreferenceStore.getString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", null);
        if (s == null || !DateUtils.hasSelectedDays(s)) {
            repeatText.setTextColor(getResources().getColor(R.color.color_attention));
            // Skips the dialog while the activity is finishing, since a dialog cannot be shown on
            // a closing window.
            if (!isFinishing()) {
                AlertDialog.Builder builder = DialogHelper.createBuilder(this);
                // The dialog text differs for add and edit, chosen by whether editStartTime is
                // null.
                if (editStartTime == null) {
                    builder.a(R.string.cant_add_repeating_days);
                } else {
                    builder.a(R.string.cant_edit_repeating_days);
                }
                builder.a(false);
                builder.b(R.string.select_repeating_days_message);
                builder.a(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.b();
                alertDialog.show();
                DialogHelper.applyStyle(getApplicationContext(), alertDialog);
            }
        } else {
            submitEntry();
        }
    }

    /**
     * Fills the edit screen from the stored schedule. It is called from onCreate in edit mode,
     * before the first onResume reads the keys it writes.
     */
    private void prefillRepeatDays() {
        Date d = null;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        try {
            // If parsing fails, startTime keeps the current time set in onCreate and only a log
            // entry is written. On success the date part is the formatter's default, not today.
            d = sdf.parse(editStartTime);
            startTime = d;
        } catch (ParseException e) {
            Logger.logException("AddCleaningDaysBasic2Activity", "Exception", e);
        }

        ArrayList<ScheduleEvent> scheduleEvents = ScheduleEventListLoader
                .parseEvents(eventsList);

        ArrayList<Integer> days = new ArrayList<Integer>();
        // Collects the days of every event whose start time matches, ignoring case, and whose mode
        // equals cleaningMode. Example: events (day 1, 08:00, eco), (day 3, 08:00, eco) and (day
        // 3, 08:00, turbo), edited as 08:00 eco, give days [1, 3].
        for (int i = 0; i < scheduleEvents.size(); i++) {
            if (scheduleEvents.get(i).startTime
                    .equalsIgnoreCase(editStartTime)
                    && scheduleEvents.get(i).mode == cleaningMode) {
                days.add(scheduleEvents.get(i).day);
            }
        }
        // Seeds only when no day selection exists yet. onCreate clears it on a fresh launch, so
        // this always writes then. After recreation the user's changed selection is kept.
        if (PreferenceStore.get(
                getApplicationContext(),
                "SCHEDULE_REPEAT_DAYS_SELECTED") == null) {
            JSONObject jsonDays = DateUtils.daysToJson(days);
            PreferenceStore.putString(
                    getApplicationContext(),
                    "SCHEDULE_REPEAT_DAYS_SELECTED",
                    jsonDays.toString());

            // Writing the zone keys as well lets onResume read the edited entry's zone back
            // instead of null.
            PreferenceStore.putString(
                    getApplicationContext(),
                    "SCHEDULE_ZONE_ID_SELECTED",
                    zoneId);
            PreferenceStore.putString(
                    getApplicationContext(),
                    "SCHEDULE_ZONE_NAME_SELECTED",
                    zoneName);
            PreferenceStore.putString(
                    getApplicationContext(),
                    "SCHEDULE_MAP_ID_SELECTED",
                    mapId);
        }
    }

    /**
     * Removes the edited entry's events from the schedule and POSTs what remains. Its result
     * handling matches SaveRoutineTask.
     */
    public class DeleteEntryTask extends BaseAsyncTask {

        String eventsJson = "";

        protected HttpResponse sendDelete(URL... urls) {
            // Events matching the edited start time, mode and zone are dropped from the full list.
            // The rest are parsed back into ScheduleEvent objects for serialization.
            JSONArray allEvents = ScheduleEventListLoader.removeEvents(robot, eventsList, editStartTime, cleaningMode, editZoneId);
            ArrayList<ScheduleEvent> scheduleList = ScheduleEventListLoader.parseEvents(allEvents.toString());

            ScheduleEventSerializer2 serializer = new ScheduleEventSerializer2();
            HouseCleaningService houseCleaningService = robot.getHouseCleaningService();
            // Without a house cleaning service no request is made. The null result makes
            // onPostExecute show a request error.
            if (houseCleaningService == null) {
                return null;
            }
            eventsJson = serializer.toJsonString(scheduleList, houseCleaningService.hasCleaningModes(), true);

            // The serialized events replace the placeholder in the schedule template, so the body
            // carries the full new list under "events".
            String json = ApiConstants.SCHEDULE_TEMPLATE.replace("EVENTS_PLACEHOLDER", "\"events\":" + eventsJson);

            // Uses the robot URL built in deleteEntryClick and passes the robot's serial and
            // secret key to the request.
            HttpResponse response = apiClient.request("POST", urls[0].toString(), robot.serial, json, robot.secret_key);

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected HttpResponse doInBackground(URL... params) {
            return sendDelete(params);
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            super.onPostExecute(response);
            if (response != null && response.getBody() != null) {
                RobotState state = new RobotState(robot.serial);
                state.loadData(ApiErrors.convertHttpCode(response.getStatusCode()), response.getBody());

                try {
                    if (response.getStatusCode() == 200) {
                        if (state.result.equalsIgnoreCase("ok")) {
                            finish();
                        } else {
                            DialogHelper.showRequestError();
                        }
                    } else {
                        DialogHelper.showRequestError();
                    }
                } catch (Exception e) {
                    Logger.logException("AddCleaningDaysBasic2Activity", "Exception", e);
                }
            } else {
                DialogHelper.showRequestError();
                Logger.log("AddCleaningDaysBasic2Activity", "Something wrong appens during add cleaning days!");
            }

            hideLoading();
        }

    }

    /**
     * Asks for confirmation first. The delete task starts only from the Remove button, and Cancel
     * just closes the dialog.
     */
    public void deleteEntryClick(View view) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = DialogHelper.createBuilder(this);
            builder.a(R.string.delete_entry_question);
            builder.a(false);
            builder.b(R.string.delete_entry_question_message);
            builder.a(R.string.remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        deleteTaskFactory.create().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new URL(RobotUrlBuilder.buildUrl(robot)));
                    } catch (MalformedURLException e) {
                        Logger.logException("AddCleaningDaysBasic2Activity", "Exception", e);
                    }
                }
            });
            builder.b(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.b();
            alertDialog.show();
            DialogHelper.applyStyle(getApplicationContext(), alertDialog);
        }
    }

    class SaveTaskFactory {
        public SaveRoutineTask create() {
            return new SaveRoutineTask();
        }

    }

    public class SaveRoutineTask extends BaseAsyncTask {
        String eventsJson = "";
        /**
         * Set in the background when the schedule would exceed the limit. onPostExecute reads it
         * to tell that case apart from a failed request, then resets it.
         */
        boolean limitReached = false;

        @Override
        protected HttpResponse doInBackground(URL... params) {
            return buildSaveRequest(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Builds the new schedule and sends it. It parses the current list, drops the edited
         * entry's events, appends one event per selected day and checks the size before POSTing.
         */
        protected HttpResponse buildSaveRequest(URL... urls) {
            JSONArray jarray = new JSONArray();
            try {
                // Load current schedule
                jarray = new JSONArray(eventsList);
            } catch (JSONException e) {
                Logger.logException("AddCleaningDaysBasic2Activity", "Exception", e);
            }
            // When editing, the parsed list is replaced by removeEvents' result, computed again
            // from eventsList, so the old version of the entry is not sent twice.
            if (editStartTime != null) {
                // If the event is being edited wipe out the entries to modify
                jarray = ScheduleEventListLoader
                        .removeEvents(robot, eventsList, editStartTime, cleaningMode, editZoneId);
            }

            // Prepare the new schedule entries
            ArrayList<Integer> days = DateUtils
                    .parseSelectedDays(PreferenceStore.getString(getApplicationContext(),
                                    "SCHEDULE_REPEAT_DAYS_SELECTED",
                                    null),
                            (Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY));

            // Each selected day gets its own event with the same start time and mode. Zone fields
            // are set only when zoneId is non-null, and the name and map id only when each is
            // non-null.
            for (int i = 0; i < days.size(); i++) {
                ScheduleEvent event = new ScheduleEvent();
                if (ecoMode) {
                    event.mode = ApiConstants.MODE_ECO;
                } else {
                    event.mode = ApiConstants.MODE_TURBO;
                }
                event.day = (days.get(i));
                event.startTime = DateUtils.formatScheduleTime(startTime);
                if (zoneId != null) {
                    event.boundaryId = zoneId;
                    if (zoneName != null) {
                        event.boundaryName = zoneName;
                    }
                    if (mapId != null) {
                        event.mapId = mapId;
                    }
                }
                ScheduleEventSerializer2 serializer = new ScheduleEventSerializer2();
                HouseCleaningService houseCleaningService = robot.getHouseCleaningService();
                // The null check sits inside the loop, so with no selected days a missing service
                // is caught only after the loop.
                if (houseCleaningService == null) {
                    return null;
                }
                JSONObject singleJson = serializer.toJson(event, houseCleaningService.hasCleaningModes(), false);
                jarray.put(singleJson);
            }

            // Now let's validate the new schedule
            ArrayList<ScheduleEvent> scheduleList = ScheduleEventListLoader
                    .parseEvents(jarray.toString());
            ScheduleEventSerializer2 serializer = new ScheduleEventSerializer2();

            HouseCleaningService houseCleaningService = robot.getHouseCleaningService();
            if (houseCleaningService == null) {
                return null;
            }
            // The limit applies to the whole schedule, not just the new events. Example: 48
            // existing events plus 3 new days gives 51, so nothing is sent and the limit dialog
            // appears.
            if (scheduleList != null && scheduleList.size() > 50) {
                // It was not allowed to be sent!
                limitReached = true;
                return null;
            }

            // Existing and new events are serialized together and placed into the same template
            // used by the delete request.
            eventsJson = serializer.toJsonString(scheduleList, houseCleaningService.hasCleaningModes(), true);

            String json = ApiConstants.SCHEDULE_TEMPLATE
                    .replace("EVENTS_PLACEHOLDER", "\"events\":" + eventsJson);
            HttpResponse response = apiClient.request(
                    "POST",
                    urls[0].toString(),
                    robot.serial,
                    json,
                    robot.secret_key);

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            // A null response here means one of three things: no service, the limit was reached,
            // or the request failed.
            super.onPostExecute(response);
            if (response != null && response.getBody() != null) {
                RobotState state = new RobotState(robot.serial);
                state.loadData(ApiErrors.convertHttpCode(response.getStatusCode()), response.getBody());

                try {
                    if (response.getStatusCode() == 200) {
                        if (state.result.equalsIgnoreCase("ok")) {
                            finish();
                        } else {
                            DialogHelper.showRequestError();
                        }
                    } else {
                        DialogHelper.showRequestError();
                    }
                } catch (Exception e) {
                    Logger.logException("AddCleaningDaysBasic2Activity", "Exception", e);
                }
            } else {
                // The limit case shows its own dialog, and every other null or empty reply shows
                // the generic request error.
                if (limitReached) {
                    limitReached = false;
                    showAlertDialog(R.string.limit_reached,
                            R.string.scheduling_limit_reached_message,
                            true,
                            (dialog, which) -> dismissDialog(dialog, which),
                            null,
                            null,
                            R.string.ok,
                            -1,
                            -1);
                } else {
                    DialogHelper.showRequestError();
                    Logger.log("AddCleaningDaysBasic2Activity", "Something wrong appens during add cleaning days!");
                }
            }

            hideLoading();
        }

        private void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Called from the profile row and from the switch listener. It flips ecoMode and redraws, so
     * one tap switches between eco and turbo.
     */
    public void profileClick(View v) {
        ecoMode = !ecoMode;
        updateProfileUi();
    }

    /**
     * Redraws everything from the fields and the shared day selection. It runs on every resume.
     */
    private void updateViews() {
        updateProfileUi();
        setStartTime(startTime);

        String repeatDescription = DateUtils
                .describeDays(PreferenceStore.getString(getApplicationContext(),
                        "SCHEDULE_REPEAT_DAYS_SELECTED",
                        null));
        repeatDescriptionText.setText(repeatDescription);
        // An empty description hides the text line instead of showing a blank one.
        if (repeatDescription.equals("")) {
            repeatDescriptionText.setVisibility(View.GONE);
        } else {
            repeatDescriptionText.setVisibility(View.VISIBLE);
        }
        // The zone row is hidden when the robot has no persistent maps. With a null robot it stays
        // shown.
        if (this.robot != null
                && (this.robot.persistentMapsIds == null || this.robot.persistentMapsIds.size() == 0)) {
            this.zoneItem.setEnabled(false);
            this.zoneItem.setVisibility(View.GONE);
        } else {
            this.zoneItem.setEnabled(true);
            this.zoneItem.setVisibility(View.VISIBLE);
        }
        // Exactly one of the profile row and the cleaning-mode switch row is shown, depending on
        // the feature flag.
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_cleaning_profiles)) {
            profileItem.setVisibility(View.VISIBLE);
            cleaningModeItem.setVisibility(View.GONE);
        } else {
            profileItem.setVisibility(View.GONE);
            cleaningModeItem.setVisibility(View.VISIBLE);
        }
        // Shows the selected zone only when both its id and name are known. Otherwise one map
        // gives that map's name, taken from persistentMapsNames index 0, and zero or several maps
        // give "all areas". This branch requires a non-null robot.
        if (zoneId != null && zoneName != null) {
            zoneDescriptionText.setText(zoneName);
        } else {
            int mapsCount = 0;
            if (this.robot.persistentMapsIds != null) {
                mapsCount = this.robot.persistentMapsIds.size();
            }
            if (mapsCount == 1) {
                zoneDescriptionText.setText(this.robot.persistentMapsNames.get(0));
            } else {
                zoneDescriptionText.setText(NeatoApplication.getAppContext()
                        .getString(R.string.all_areas));
            }
        }
        // When an entry is opened for editing, the profile shown is taken from cleaningMode once,
        // on the first resume. Later resumes keep any toggle made by the user. updateProfileUi
        // runs again so the switch or label matches the seeded value.
        if (seedModeFromEdit) {
            seedModeFromEdit = false;
            // Only MODE_ECO seeds eco. Any other stored mode shows as turbo.
            if (cleaningMode == ApiConstants.MODE_ECO) {
                ecoMode = true;
            } else {
                ecoMode = false;
            }
            updateProfileUi();
        }
    }

    /**
     * With profiles enabled the label text shows the mode; otherwise the switch does. The switch
     * is changed only when it disagrees with ecoMode, and the listener then sees isChecked equal
     * to ecoMode and does not flip it again.
     */
    private void updateProfileUi() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_cleaning_profiles)) {
            if (ecoMode) {
                profileValue.setText(getString(R.string.eco));
            } else {
                profileValue.setText(getString(R.string.turbo));
            }
        } else {
            if (ecoMode) {
                if (!cleaningModeSwitch.isChecked()) {
                    cleaningModeSwitch.setChecked(true);
                }
            } else {
                if (cleaningModeSwitch.isChecked()) {
                    cleaningModeSwitch.setChecked(false);
                }
            }
        }
    }

    /**
     * The label changes only when formatting returns non-null, but the field is always updated.
     * The time picker's choice is therefore kept even if it cannot be displayed.
     */
    private void setStartTime(Date startTime2) {
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        String startTimeStr = DateUtils.formatDisplayTime(startTime2);
        if (startTimeStr != null) {
            timeText.setText(startTimeStr);
        }

        startTime = startTime2;
    }

    /**
     * Resets the attention colour set by confirmScheduleClick, then opens the repeat-days screen
     * with the robot, the schedule and the edited entry's time and mode. SINGLE_TOP avoids
     * stacking a second copy if that screen is already on top.
     */
    public void repeatClick(View view) {
        repeatText.setTextColor(getResources().getColor(R.color.textview_text));

        Intent intent = new Intent(getApplicationContext(),
                RepeatingDaysBasic2Activity.class);
        intent.putExtra("ROBOT", Parcels.wrap(robot));
        intent.putExtra(ScheduleExtras.EVENTS_LIST, eventsList);
        intent.putExtra(ScheduleExtras.EDIT_START_TIME, editStartTime);
        intent.putExtra(ScheduleExtras.EDIT_MODE, cleaningMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The tag "timePicker" lets the fragment manager find the dialog again.
     */
    public void openTimePickerClick(View view) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Static so the system can recreate it. It reaches its host by casting getActivity(), so it
     * must only be shown from this activity.
     */
    public static class TimePickerFragment extends DialogFragment implements
            TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            // Starts from the current startTime when one exists, otherwise from the current time.
            if (((AddCleaningDaysBasic2Activity) getActivity()).startTime != null) {
                c.setTime(((AddCleaningDaysBasic2Activity) getActivity()).startTime);
                hour = c.get(Calendar.HOUR_OF_DAY);
                min = c.get(Calendar.MINUTE);
            }
            // On Lollipop and later the dialog uses the app's dialog theme. Both paths follow the
            // device's 24-hour setting.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, hour, min,
                        DateFormat.is24HourFormat(getActivity()));
            } else {
                return new TimePickerDialog(getActivity(), this, hour, min,
                        DateFormat.is24HourFormat(getActivity()));
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Keeps today's date with the chosen hour and minute, with seconds and milliseconds
            // set to zero. Example: picking 7:30 gives today at 07:30:00.000, which is then shown
            // through setStartTime.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date result = calendar.getTime();
            ((AddCleaningDaysBasic2Activity) getActivity()).setStartTime(result);
        }
    }

    /**
     * Loads the robot's maps before opening the picker. It opens the map whose id matches mapId,
     * ignoring case, or the first map when none matches or none is selected.
     */
    public void zoneClick(View view) {
        new CountryLoader().loadMaps(robot, new ApiCallback<List<PersistentMap>>() {
            @Override
            public void onComplete(ApiResource<List<PersistentMap>> resource) {
                super.onComplete(resource);
                if (resource.status == ApiResource.ResponseStatus.SUCCESS) {
                    if (resource.data != null) {
                        if (resource.data.size() > 0) {
                            PersistentMap map = resource.data.get(0);
                            if (mapId != null) {
                                for (PersistentMap m : resource.data) {
                                    if (m.getId().equalsIgnoreCase(mapId)) {
                                        map = m;
                                        break;
                                    }
                                }
                            }
                            openZonesPicker(robot, map, zoneId);
                        } else {
                            // An empty map list shows the floor-plan message. A failed load or
                            // null data shows the generic error.
                            showErrorMessage(NeatoApplication.getAppContext()
                                    .getString(R.string.floor_plan_not_available));
                        }
                    } else {
                        showGenericError();
                    }
                } else {
                    showGenericError();
                }
            }
        });
    }

    /**
     * Passes the robot, the chosen map and the current zone id, and sets IS_SCHEDULING_SELECTION
     * to true. SINGLE_TOP avoids stacking a second picker on top of an existing one.
     */
    private void openZonesPicker(Robot robot2, PersistentMap map, String zoneId2) {
        Intent intent = new Intent(getApplicationContext(), ZonesPickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ROBOT", Parcels.wrap(robot2));
        intent.putExtra("MAP", Parcels.wrap(map));
        intent.putExtra("IS_SCHEDULING_SELECTION", true);
        intent.putExtra("ZONE_ID", zoneId2);
        startActivity(intent);
    }

}

/*
 * Screen for adding or editing one group of weekly cleaning events for a robot, where a group is
 * the events sharing a start time and a cleaning mode. The robot, the current events JSON and,
 * when editing, the group's start time text and mode arrive as intent extras; a non-null start
 * time text switches the screen into edit mode and preselects the group's days. The selected
 * repeat days live in PreferenceStore under "SCHEDULE_REPEAT_DAYS_SELECTED", which refreshUi reads
 * on every resume and confirmScheduleClick checks before saving. SaveEntryTask rebuilds the whole
 * schedule (old group removed, one new event per selected day) and POSTs it to the robot URL,
 * while DeleteEntryTask POSTs the schedule without the group. On an "ok" reply either task stores
 * the new events JSON and a changed flag in ScheduleExtras and finishes the activity.
 */
package com.jalnomex.android.app.schedule.basic1.addcleaningdays;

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
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.app.schedule.basic1.common.ScheduleExtras;
import com.jalnomex.android.app.schedule.basic1.repeatingdays.RepeatingDaysActivity;
import com.jalnomex.android.app.schedule.model.ScheduleEvent;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.BaseAsyncTask;
import com.jalnomex.android.errors.ApiErrors;
import com.jalnomex.android.helpers.dialogs.DialogHelper;
import com.jalnomex.android.helpers.features.FeatureFlags;
import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.network.api.ApiConstants;
import com.jalnomex.android.network.api.HttpClient;
import com.jalnomex.android.services.robot.HouseCleaningService;
import com.jalnomex.android.services.schedule.ScheduleEventSerializer;
import com.jalnomex.android.utils.DateUtils;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.utils.ScheduleEventLoader;
import com.jalnomex.android.views.NeatoToolbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The editing state lives in plain fields (ecoMode, startTime, startTimeText, mode, eventsList)
 * that the lifecycle methods save and restore and that the inner task classes read from their
 * background request methods.
 */
public class AddCleaningDaysActivity extends BaseActivity {

    /**
     * Purpose: To store the ECO_MODE KEY
     */
    public static String ECO_MODE_KEY = "ECO_MODE";

    /**
     * Purpose: To store the EVENTS_LIST definition
     */
    public static String EVENTS_LIST_KEY = "EVENTS_LIST";

    /**
     * Purpose: To store the EDIT_START_TIME
     */
    public static String EDIT_START_TIME_KEY = "EDIT_START_TIME";

    /**
     * Purpose: To store the EDIT_ECO_MODE definition
     */
    public static String EDIT_ECO_MODE_KEY = "EDIT_ECO_MODE";

    /**
     * Purpose: To store the SELECTED_TIME definition
     */
    public static String SELECTED_TIME_KEY = "SELECTED_TIME";
    /**
     * Purpose: To store the ECO_MODE
     */
    private boolean ecoMode = true;

    /**
     * Purpose: To store the START_TIME
     */
    private Date startTime;

    /**
     * To store the Events
     */
    private String eventsList = "";
    /**
     * Set by whichever task built the last request; onResponse copies it into ScheduleExtras only
     * after the robot answers "ok", so it must be assigned before the POST is sent.
     */
    private String eventsJson;

    /**
     * Factories of the save and delete tasks
     */
    protected SaveTaskFactory saveTaskFactory;
    /**
     * Each create call returns a new task, and an AsyncTask instance can execute only once, so
     * saveEvents and the delete dialog ask the factory for a fresh task on every request.
     */
    protected DeleteTaskFactory deleteTaskFactory;

    /**
     * To store the start time display text
     */
    protected TextView timeText;
    /**
     * repeatDescriptionText shows the day summary built by refreshUi and is hidden when that
     * summary is empty; repeatText is switched to the attention color when confirming without days
     * and back to the normal text color in repeatClick.
     */
    protected TextView repeatDescriptionText;
    protected TextView repeatText;
    /**
     * profileValue shows eco or turbo only when the cleaning-profiles flag is on; with the flag
     * off, cleaningModeSwitch mirrors ecoMode instead.
     */
    private TextView profileValue;
    private RelativeLayout profileItem;
    private RelativeLayout cleaningModeItem;
    private SwitchCompat cleaningModeSwitch;

    /**
     * Made visible in onCreate only when a start time text was supplied, that is, when an existing
     * group is being edited.
     */
    protected Button deleteButton;

    /**
     * Its URL, serial, secret key and cleaning service are used by both tasks; it must be non-null
     * by the time onCreate calls updateProfileVisibility, which dereferences it.
     */
    public Robot robot;

    /**
     * To store start time text
     */
    private String startTimeText = null;
    /**
     * To store the save scheudle
     */
    public static boolean scheduleChanged = false;

    /**
     * To store the mode (ECO / TURBO)
     */
    private int mode;

    /**
     * To define tool bar
     */
    NeatoToolbar toolbar;

    /**
     * @see android.app.Activity#onSaveInstanceState(Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The robot is written into outState itself, while every other value goes into stateStore
        // under the key constants above, which restoreState reads back with the same keys.
        super.onSaveInstanceState(outState);
        outState.putParcelable("ROBOT", Parcels.wrap(robot));
        stateStore.putBoolean(ECO_MODE_KEY, ecoMode);
        stateStore.putString(EVENTS_LIST_KEY, eventsList);
        stateStore.putString(EDIT_START_TIME_KEY, startTimeText);
        stateStore.putInt(EDIT_ECO_MODE_KEY, mode);
        // The start time is stored as text via DateUtils.formatTime and parsed back with
        // DateUtils.parseTime, so a time picked before recreation is kept.
        stateStore.putString(SELECTED_TIME_KEY, DateUtils.formatTime(startTime));
    }

    /**
     * Runs after the intent extras are read in onCreate, so restored values override the extras;
     * missing keys fall back to ecoMode false, an empty events string, a null start time text (add
     * mode) and MODE_TURBO.
     */
    private void restoreState(Bundle savedInstanceState) {
        robot = (Robot) Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));
        ecoMode = stateStore.getBoolean(ECO_MODE_KEY, false);
        eventsList = stateStore.getString(EVENTS_LIST_KEY, "");
        startTimeText = stateStore.getString(EDIT_START_TIME_KEY, null);
        mode = stateStore.getInt(EDIT_ECO_MODE_KEY, ApiConstants.MODE_TURBO);
        startTime = DateUtils.parseTime(stateStore.getString(SELECTED_TIME_KEY, null));
    }


    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume picks up a day selection changed while another screen was in
        // front, and re-shows the mode and start time.
        refreshUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cleaning_days);

        // Initial ecoMode comes from the default-eco feature flag; restoreState or loadEditState
        // further down can replace it.
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_default_eco_mode)) {
            ecoMode = true;
        } else {
            ecoMode = false;
        }
        // In add mode the start time defaults to the current moment; edit mode replaces it in
        // loadEditState with the parsed group time.
        startTime = Calendar.getInstance().getTime();

        saveTaskFactory = new SaveTaskFactory();
        deleteTaskFactory = new DeleteTaskFactory();
        timeText = (TextView) findViewById(R.id.timeText);
        repeatDescriptionText = (TextView) findViewById(R.id.repeatDescriptionText);
        repeatText = (TextView) findViewById(R.id.repeatText);
        profileValue = (TextView) findViewById(R.id.profile_value);
        profileItem = (RelativeLayout) findViewById(R.id.profile_item);
        cleaningModeItem = (RelativeLayout) findViewById(R.id.cleaning_mode_item);
        cleaningModeSwitch = (SwitchCompat) findViewById(R.id.cleaning_mode_switch);
        // The listener routes switch changes through onCleaningModeChanged, which toggles ecoMode
        // only when the switch disagrees with it.
        cleaningModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCleaningModeChanged(buttonView, isChecked));
        deleteButton = (Button) findViewById(R.id.delete_btn);


        // When present, the extras supply the robot, events JSON, start time text and mode; a
        // missing mode extra reads as 0 from getInt.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            robot = (Robot) Parcels.unwrap(bundle.getParcelable("ROBOT"));
            eventsList = bundle.getString(EVENTS_LIST_KEY);
            startTimeText = bundle.getString(EDIT_START_TIME_KEY);
            mode = bundle.getInt(EDIT_ECO_MODE_KEY);
        }
        // Saved state is applied after the extras so a recreated activity keeps the user's unsaved
        // edits.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }


        // The visibility set here for profileItem is overwritten by the feature-flag block at the
        // end of onCreate.
        updateProfileVisibility(robot);

        toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);



        // startTimeText being null means add mode; the same test later decides the delete button,
        // the alert title and whether the old group is removed before saving.
        if (null == startTimeText) {
            ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(getResources().getString(R.string.title_activity_add_cleaning_days));
        } else {
            ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(getResources().getString(R.string.title_activity_edit_cleaning_days));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Menu actions call the same handlers as the on-screen buttons with a null view;
                // any other item is also reported as handled by returning true.
                if (item.getItemId() == R.id.action_check) {
                    confirmScheduleClick(null);
                    return true;
                } else if (item.getItemId() == R.id.action_delete) {
                    deleteEntryClick(null);
                    return true;
                }
                return true;
            }

        });

        toolbar.inflateMenu(R.menu.menu_add_cleaning_days);

        if (null != startTimeText) {
            deleteButton.setVisibility(View.VISIBLE);
            // loadEditState runs only on first creation; on recreation the restored startTime and
            // ecoMode already hold the user's changes, and re-running it would overwrite them with
            // the group's original values.
            if (savedInstanceState == null) {
                loadEditState();
            }
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // The profiles flag picks which control represents the mode: the profile row, toggled by
        // profileClick, or the row holding the mode switch.
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_cleaning_profiles)) {
            profileItem.setVisibility(View.VISIBLE);
            cleaningModeItem.setVisibility(View.GONE);
        } else {
            profileItem.setVisibility(View.GONE);
            cleaningModeItem.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Invoked when the cleaning mode has changed
     */
    private void onCleaningModeChanged(CompoundButton buttonView, boolean isChecked) {
        // updateModeLabel only calls setChecked with a value equal to ecoMode, so those
        // programmatic changes reach this check without flipping the mode back; only a user toggle
        // that differs from ecoMode calls profileClick.
        if (isChecked != ecoMode) {
            profileClick(null);
        }
    }

    /**
     * Shows the profile item only when the robot's cleaning service supports it
     */
    private void updateProfileVisibility(Robot robot) {
        // The row is shown only when the service exists and supports both modes and profiles; a
        // null service hides it.
        HouseCleaningService houseCleaningService = robot.getHouseCleaningService();

        if (houseCleaningService != null && houseCleaningService.isModeSupported() && houseCleaningService.isProfileSupported()) {
            profileItem.setVisibility(View.VISIBLE);
        } else {
            profileItem.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms the schedule, or warns when no repeating day is selected
     */
    public void confirmScheduleClick(View v) {

        //Check schedule event
        String dataRepeatDay = PreferenceStore.getString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", null);

        // A null preference or one with no selected day blocks saving; the repeat label is
        // highlighted and an alert is shown instead of starting the save task.
        if (null == dataRepeatDay || !DateUtils.hasSelectedDays(dataRepeatDay)) {
            //Show alert, no repeat days
            repeatText.setTextColor(getResources().getColor(R.color.color_attention));

            // The dialog is built only while the activity is not finishing, avoiding a dialog on a
            // closing window.
            if (!isFinishing()) {
                //Show alert
                AlertDialog.Builder builder = DialogHelper.createBuilder(this);
                // The alert's wording differs between add mode and edit mode, decided by whether
                // startTimeText is null.
                if (null == startTimeText) {
                    builder.a(R.string.cant_add_repeating_days);
                } else {
                    builder.a(R.string.cant_edit_repeating_days);
                }

                builder.a(false);
                builder.b(R.string.select_repeating_days_message);
                builder.a(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.b();
                alertDialog.show();
                DialogHelper.styleDialog(getApplicationContext(), alertDialog);
            }

        } else {
            // Reaching here means at least one day is selected, so the save task will add at least
            // one event.
            saveEvents();
        }

    }

    /**
     * Load edit state
     */
    private void loadEditState() {
        // Parses the group's "HH:mm" text; only hour and minute are set, so "07:30" yields 07:30
        // on the epoch date. On a ParseException the error is only logged and startTime keeps its
        // earlier value.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        try {
            startTime = sdf.parse(startTimeText);
        } catch (ParseException e) {
            Logger.error("AddCleaningDaysActivity", "Exception", e);
        }

        // Collects the day of each event whose start time matches ignoring case and whose mode
        // equals the edited mode; for events "07:30" eco on days 1 and 3 and "07:30" turbo on day
        // 5, editing "07:30" eco gives [1, 3].
        ArrayList<Integer> daysList = new ArrayList<>();
        ArrayList<ScheduleEvent> eventList = ScheduleEventLoader.parseEvents(eventsList);

        for (int i = 0; i < eventList.size(); i++) {
            if (eventList.get(i).startTime.equalsIgnoreCase(startTimeText) && eventList.get(i).mode == mode) {
                daysList.add(eventList.get(i).day);
            }
        }

        //Set default selected days values again if null
        if (PreferenceStore.getValue(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED") == null) {
            JSONObject jsonOjbect = DateUtils.toDaysJson(daysList);
            PreferenceStore.putString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", jsonOjbect.toString());
        }

        //Update mode
        if (mode == ApiConstants.MODE_ECO) {
            ecoMode = true;
        } else {
            ecoMode = false;
        }
        updateModeLabel();
    }

    /**
     * One client instance is shared by the save and delete tasks.
     */
    HttpClient httpClient = new HttpClient();
    class SaveTaskFactory {
        public SaveEntryTask create() {
            return new SaveEntryTask();
        }
    }

    /**
     * Save events
     */
    protected void saveEvents() {
        URL url;
        try {
            // The URL comes from the robot; a malformed URL is only logged, no task runs and the
            // user gets no feedback.
            url = new URL(RobotUrlBuilder.getRobotUrl(robot));
            saveTaskFactory.create().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{url});
        } catch (MalformedURLException e) {
            Logger.error("AddCleaningDaysActivity", "Exception", e);
        }
    }

    /**
     * The type Save Entry Task
     */
    public class SaveEntryTask extends BaseAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The tasks are executed with a one-element URL array, and request uses only its first
            // element.
            return request((URL[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResponse((HttpResponse) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((Integer[]) values);
        }

        /**
         * Starts from the current events; in edit mode it uses removeEvents instead, which drops
         * the events matching startTimeText and mode, so an edit replaces the old group rather
         * than adding a duplicate next to it.
         */
        protected HttpResponse request(URL... urls) {
            JSONArray newDays;
            try {
                // An events string that is not a JSON array, such as the empty default, falls back
                // to an empty array.
                newDays = new JSONArray(eventsList);
            } catch (JSONException e) {
                newDays = new JSONArray();

                Logger.error("AddCleaningDaysActivity", "Exception", e);

            }

            //edit mode.
            //remove existing event of this corresponding startTimeText and mode
            if (null != startTimeText) {
                newDays = ScheduleEventLoader.removeEvents(robot, eventsList, startTimeText, mode);
            }

            // Selected days are parsed with a flag telling whether the default locale starts the
            // week on Monday.
            ArrayList<Integer> dayList = DateUtils.parseSelectedDays(PreferenceStore.getString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", null), Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY);
            for (int i = 0; i < dayList.size(); i++) {
                ScheduleEvent scheduleEvent = new ScheduleEvent();
                // One event is added per selected day, all sharing the current mode and formatted
                // start time; days [1, 3] in eco at 07:30 add two eco events at 07:30.
                if (ecoMode) {
                    scheduleEvent.mode = ApiConstants.MODE_ECO;
                } else {
                    scheduleEvent.mode = ApiConstants.MODE_TURBO;
                }
                scheduleEvent.day = dayList.get(i);
                scheduleEvent.startTime = DateUtils.formatTime(startTime);

                ScheduleEventSerializer eventSerializer = new ScheduleEventSerializer();
                HouseCleaningService houseCleaningService = robot.getHouseCleaningService();
                // A robot without a cleaning service makes request return null, which onResponse
                // treats as a failure and answers with the generic error.
                if (houseCleaningService == null) return null;

                boolean modeSupported = houseCleaningService.isModeSupported();

                newDays.put(eventSerializer.toJson(scheduleEvent, modeSupported));

            }

            // The combined array is parsed back into events and serialized as a whole, so the
            // request carries the full schedule, not just the changed group.
            ArrayList<ScheduleEvent> events = ScheduleEventLoader.parseEvents(newDays.toString());

            ScheduleEventSerializer eventSerializer = new ScheduleEventSerializer();
            HouseCleaningService houseCleaningService =  robot.getHouseCleaningService();
            if (houseCleaningService == null) return null;

            boolean modeSupported = houseCleaningService.isModeSupported();
            eventsJson = eventSerializer.serialize(events, modeSupported);
            // The serialized events replace the placeholder in the request template as
            // "events":<array>.
            String params = ApiConstants.SCHEDULE_REQUEST_TEMPLATE.replace("EVENTS_PLACEHOLDER", "\"events\":" + eventsJson);

            // The schedule is POSTed to the robot URL together with the robot's serial and secret
            // key.
            return httpClient.execute("POST",
                    urls[0].toString(),
                    robot.serial,
                    params, robot.secret_key);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator shown here is hidden at the end of onResponse in every branch.
            showLoading();
        }

        @Override
        protected void onResponse(HttpResponse response) {
            super.onResponse(response);
            // Success needs a body, status 200 and a result of "ok" ignoring case; any other
            // outcome shows the error and keeps the screen open, and an exception, such as a null
            // result, is only logged.
            if (response != null && response.getBody() != null) {
                RobotState robotState = new RobotState(robot.serial);
                robotState.loadData(ApiErrors.convertHttpCode(response.getStatusCode()), response.getBody());
                try {
                    if (response.getStatusCode() == 200) {
                        String result = robotState.result;
                        if (result.equalsIgnoreCase("ok")) {
                            // The static ScheduleExtras fields carry the changed flag and new
                            // events JSON back; they are set before finish so they are in place
                            // when the activity closes.
                            ScheduleExtras.scheduleChanged = true;
                            ScheduleExtras.eventsJson = eventsJson;

                            finish();
                        } else {
                            DialogHelper.showError();
                        }

                    } else {
                        DialogHelper.showError();
                        //Something wrong appens during add cleaning days
                    }

                } catch (Exception e) {
                    Logger.error("AddCleaningDaysActivity", "Exception", e);
                }

            } else {
                DialogHelper.showError();
                Logger.log("AddCleaningDaysActivity", "Something wrong appens during add cleaning days!");
            }
            hideLoading();
        }

        /**
         * Progress updates are ignored.
         */
        protected void onProgress(Integer... values) {
        }
    }

    /**
     * The type Delete Entry Task
     */
    public class DeleteEntryTask extends BaseAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return request((URL[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResponse((HttpResponse) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((Integer[]) values);
        }

        protected HttpResponse request(URL... urls) {

            // Only the events matching startTimeText and mode are removed; the remaining schedule
            // is re-serialized and POSTed whole, as in the save task.
            JSONArray newDays = ScheduleEventLoader.removeEvents(robot, eventsList, startTimeText, mode);
            ArrayList<ScheduleEvent> events = ScheduleEventLoader.parseEvents(newDays.toString());
            ScheduleEventSerializer eventSerializer = new ScheduleEventSerializer();
            HouseCleaningService houseCleaningService = robot.getHouseCleaningService();
            // As in the save task, a robot without a cleaning service gets a null result, and
            // onResponse then shows the generic error.
            if (houseCleaningService == null) return null;
            boolean modeSupported = houseCleaningService.isModeSupported();
            eventsJson = eventSerializer.serialize(events, modeSupported);

            String params = ApiConstants.SCHEDULE_REQUEST_TEMPLATE.replace("EVENTS_PLACEHOLDER", "\"events\":" + eventsJson);
            return httpClient.execute("POST",
                    urls[0].toString(),
                    robot.serial,
                    params, robot.secret_key);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onResponse(HttpResponse response) {
            super.onResponse(response);
            // Uses the same success test as the save task: a body, status 200 and an "ok" result
            // ignoring case.
            if (response != null && response.getBody() != null) {
                RobotState robotState = new RobotState(robot.serial);
                robotState.loadData(ApiErrors.convertHttpCode(response.getStatusCode()), response.getBody());
                try {
                    if (response.getStatusCode() == 200) {
                        String result = robotState.result;
                        if (result.equalsIgnoreCase("ok")) {
                            // The same ScheduleExtras hand-back as after a save, set before
                            // finishing.
                            ScheduleExtras.scheduleChanged = true;
                            ScheduleExtras.eventsJson = eventsJson;
                            finish();
                        } else {
                            //Something wrong appens during add cleaning days
                            DialogHelper.showError();

                        }

                    } else {
                        //Something wrong appens during add cleaning days
                        DialogHelper.showError();

                    }

                } catch (Exception e) {
                    Logger.error("AddCleaningDaysActivity", "Exception", e);
                }
            } else {
                //Something wrong appens during add cleaning days
                DialogHelper.showError();

                Logger.log("AddCleaningDaysActivity", "Something wrong appens during add cleaning days!");
            }
            hideLoading();
        }

        /**
         * Progress updates are ignored.
         */
        protected void onProgress(Integer... values) {
        }
    }

    class DeleteTaskFactory {
        public DeleteEntryTask create() {
            return new DeleteEntryTask();
        }
    }

    /**
     * Asks for confirmation, then deletes the entry
     */
    public void deleteEntryClick(View v) {

        // The delete request is sent only from the dialog's remove action, after that dialog is
        // dismissed; cancelling only dismisses it.
        if (!isFinishing()) {
            //Show alert dialog
            AlertDialog.Builder builder = DialogHelper.createBuilder(AddCleaningDaysActivity.this);

            builder.a(R.string.delete_entry_question);
            builder.a(false);
            builder.b(R.string.delete_entry_question_message);

            builder.a(R.string.remove,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int id) {
                            //Delete event
                            dialog.dismiss();

                            URL url;
                            try {
                                url = new URL(RobotUrlBuilder.getRobotUrl(robot));
                                // A new DeleteEntryTask is created for each confirmation, since a
                                // task can execute only once.
                                deleteTaskFactory.create().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{url});
                            } catch (MalformedURLException e) {
                                Logger.error("AddCleaningDaysActivity", "Exception", e);
                            }
                        }
                    });

            builder.b(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                        }
                    });

            // The dialog is stored in the activity's alertDialog field, shown, and then styled by
            // DialogHelper.
            AddCleaningDaysActivity.this.alertDialog = builder.b();
            alertDialog.show();
            DialogHelper.styleDialog(getApplicationContext(), alertDialog);
        }
    }


    /**
     * Profile clicked.
     *
     */
    public void profileClick(View v) {

        // Flips ecoMode and redraws the visible control; also reached from the mode switch
        // listener when the switch disagrees with ecoMode.
        if (ecoMode) {
            ecoMode = false;
        } else {
            ecoMode = true;
        }
        updateModeLabel();
    }

    /**
     * Refreshes the mode, time and repeating days shown on screen
     */
    private void refreshUi() {
        updateModeLabel();

        // Shows the time and stores it back into startTime, so the label and the saved value stay
        // in step.
        showTime(startTime);

        String dataRepeatDay = PreferenceStore.getString(getApplicationContext(), "SCHEDULE_REPEAT_DAYS_SELECTED", null);
        // An empty description hides the summary row below instead of leaving a blank line.
        String dayText = DateUtils.describeDays(dataRepeatDay);

        repeatDescriptionText.setText(dayText);

        if (dayText.equals("")) {
            repeatDescriptionText.setVisibility(View.GONE);
        } else {
            repeatDescriptionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update the mode label
     */
    private void updateModeLabel() {

        // With profiles enabled the mode is shown as eco or turbo text; otherwise it drives the
        // switch.
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_cleaning_profiles)) {
            if (ecoMode) {
                profileValue.setText(getString(R.string.eco));
            } else {
                profileValue.setText(getString(R.string.turbo));
            }
        } else {
            if (ecoMode) {
                // setChecked is called only when the state differs, and the resulting listener
                // call sees a value equal to ecoMode, so the mode is not flipped again.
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
     * Show the time
     *
     * @param date The date
     */
    private void showTime(Date date) {
        boolean use24HourClock = DateFormat.is24HourFormat(this);
        String timeString = DateUtils.formatDisplayTime(date);
        // The label is replaced only when formatting yields text, but startTime is updated in any
        // case, so saving uses the picked value.
        if (timeString != null ) {
            timeText.setText(timeString);
        }

        startTime = date;
    }

    /**
     * Repeat click.
     *
     */
    public void repeatClick(View v) {

        // Clears the attention color set when confirming without days.
        repeatText.setTextColor(getResources().getColor(R.color.textview_text));

        // Passes the robot, events list, start time text and mode to the repeating-days screen,
        // with FLAG_ACTIVITY_SINGLE_TOP set; the day selection is read back from the preference in
        // refreshUi on resume.
        Intent intent = new Intent(getApplicationContext(), RepeatingDaysActivity.class);
        intent.putExtra("ROBOT", Parcels.wrap(robot));
        intent.putExtra(ScheduleExtras.EXTRA_EVENTS_LIST, eventsList);
        intent.putExtra(ScheduleExtras.EXTRA_START_TIME, startTimeText);
        intent.putExtra(ScheduleExtras.EXTRA_MODE, mode);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Opens the time selection dialog.
     *
     */
    public void openTimePickerClick(View v) {
        // Initialize and launch the time picker
        DialogFragment timePickerFragment = new TimePickerFragment();
        // The picker fragment is shown under the tag "timePicker".
        timePickerFragment.a(g(), "timePicker");

    }

    /**
     * Time picker dialog.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens at the current time unless the activity reached through aJ_() has a
            // startTime, whose hour and minute are used instead.
            final Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            if (((AddCleaningDaysActivity) aJ_()).startTime != null) {
                calendar.setTime(((AddCleaningDaysActivity) aJ_()).startTime);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            }

            // On API level 21 and above the dialog gets the DialogTheme style; both branches
            // honour the device 24-hour setting.
            if (Build.VERSION.SDK_INT >= 21) {
                return new TimePickerDialog(aJ_(), R.style.DialogTheme, this,
                        hour, minute,
                        DateFormat.is24HourFormat(aJ_()));
            } else {
                return new TimePickerDialog(aJ_(), this,
                        hour, minute,
                        DateFormat.is24HourFormat(aJ_()));
            }

        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {

            // Builds today's date with the picked hour and minute and zero seconds and
            // milliseconds; picking 7:30 gives today at 07:30:00.000, which showTime displays and
            // stores as startTime.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            Date newdate = c.getTime();
            ((AddCleaningDaysActivity) aJ_()).showTime(newdate);

        }

    }


}

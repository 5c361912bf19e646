/*
 * Lets the user add or edit one recurring cleaning entry for a robot: a start time, eco or turbo
 * mode, and a set of weekdays. The robot and the current schedule as a JSON events array arrive as
 * intent extras, and a non-null edit start time means an existing entry is being edited. The
 * chosen weekdays live in the shared preference "REPEAT_DAYS_SELECTED", which editing seeds and
 * which refreshView reads on each resume. Confirm or delete runs a background task that rebuilds
 * the whole events array, POSTs it to the robot, and on success publishes it through ScheduleData
 * before finishing.
 */
package com.jalnomex.android.app.schedule.basic.addcleaningdays;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.app.schedule.basic.common.ScheduleData;
import com.jalnomex.android.app.schedule.basic.model.ScheduleEvent;
import com.jalnomex.android.app.schedule.basic.repeatingdays.RepeatingDaysActivity;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.BaseAsyncTask;
import com.jalnomex.android.core.api.CleaningModes;
import com.jalnomex.android.core.api.RobotHttpClient;
import com.jalnomex.android.helpers.dialogs.DialogUtils;
import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.helpers.http.UrlBuilder;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.helpers.resources.ResourceUtils;
import com.jalnomex.android.network.HttpCodes;
import com.jalnomex.android.services.cleaning.HouseCleaningService;
import com.jalnomex.android.services.scheduling.SchedulingService;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.utils.ScheduleStorage;
import com.jalnomex.android.utils.TimeFormatter;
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
 * The inner tasks read and write this activity's fields (eventsList, editTime, scheduleMode,
 * ecoMode, startTime, eventsJson) directly, partly from a background thread.
 */
public class AddCleaningDaysActivity extends BaseActivity {
    public Robot robot;
    protected TextView timeText;
    protected TextView repeatDescriptionText;
    protected TextView repeatText;
    private TextView profileValueText;
    private RelativeLayout profileItemLayout;
    private RelativeLayout cleaningModeItemLayout;
    private SwitchCompat cleaningModeSwitch;
    protected Button deleteButton;
    /**
     * These keys name both intent extras and entries in stateStore.
     */
    public static String ecoModeExtra = "ECO_MODE" ;
    public static String eventsListExtra = "EVENTS_LIST" ;
    public static String editStartTimeExtra = "EDIT_START_TIME" ;
    public static String editEcoModeExtra = "EDIT_ECO_MODE" ;
    public static String selectedTimeExtra = "SELECTED_TIME";
    /**
     * Set by whichever task ran last in the background, and read in its onResponse to publish the
     * schedule that was sent.
     */
    private String eventsJson;
    protected AddTaskFactory addTaskFactory;
    protected DeleteTaskFactory deleteTaskFactory;
    RobotHttpClient httpClient = new RobotHttpClient();
    /**
     * Schedule as received, a JSON array of events; it is left unchanged while editing, and each
     * task rebuilds from it.
     */
    private String eventsList = "";
    /**
     * Start time of the entry being edited in "HH:mm" form; null means a new entry is being added.
     */
    private String editTime = null;
    /**
     * Mode of the entry being edited; together with editTime it identifies which events belong to
     * that entry.
     */
    private int scheduleMode;
    private Date startTime;
    /**
     * True makes new events ECO and false makes them TURBO; onCreate overwrites this initial
     * value.
     */
    private boolean ecoMode = true;
    public static boolean sharedFlag = false;
    NeatoToolbar toolbar;

    /**
     * Only the robot comes from the saved Bundle; the other values come back from stateStore under
     * the same keys onSaveInstanceState wrote. Missing keys fall back to false for eco mode and
     * TURBO for the mode.
     */
    private void restoreState(Bundle savedInstanceState){

        /*Robot robot*/
        robot = Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));

        /*ECO_MODE*/
        ecoMode = stateStore.getBoolean(ecoModeExtra, false);
        /*EVENTS_LIST*/
        eventsList = stateStore.getString(eventsListExtra, "");

        /*EDIT_START_TIME*/
        editTime = stateStore.getString(editStartTimeExtra, null);

        /*EDIT_ECO_MODE*/
        scheduleMode = stateStore.getInt(editEcoModeExtra, CleaningModes.TURBO);

        /*SELECTED_TIME*/
        startTime = TimeFormatter.parseTime(stateStore.getString(selectedTimeExtra,null));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the robot goes into outState; the rest is mirrored into stateStore so restoreState
        // can read it back with the same keys.
        super.onSaveInstanceState(outState);

        /*Parcelable robot*/
        outState.putParcelable("ROBOT", Parcels.wrap(robot));
        /*ECO_MODE*/
        stateStore.putBoolean(ecoModeExtra, ecoMode);
        /*EVENTS_LIST*/
        stateStore.putString(eventsListExtra, eventsList);
        /*EDIT_START_TIME*/
        stateStore.putString(editStartTimeExtra, editTime);
        /*EDIT_ECO_MODE*/
        stateStore.putInt(editEcoModeExtra, scheduleMode);
        /*SELECTED_TIME*/
        stateStore.putString(selectedTimeExtra, TimeFormatter.formatTime(startTime));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, so the repeat-days description reflects the preference's current
        // content each time the screen returns to the front.
        refreshView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cleaning_days);

        // Default mode comes from a feature resource; loadExistingEntry or restoreState may
        // replace it later in onCreate.
        this.ecoMode = ResourceUtils.getBoolean(com.jalnomex.android.NeatoApplication.getAppContext(), R.bool.feature_default_eco_mode);

        // The time shown defaults to now until the picker or an edited entry sets it.
        startTime = Calendar.getInstance().getTime();
        addTaskFactory = new AddTaskFactory();
        deleteTaskFactory = new DeleteTaskFactory();
        timeText = (TextView) findViewById(R.id.timeText);
        repeatDescriptionText = (TextView) findViewById(R.id.repeatDescriptionText);
        repeatText = (TextView) findViewById(R.id.repeatText);
        profileValueText  = (TextView)findViewById(R.id.profile_value);

        profileItemLayout = (RelativeLayout)findViewById(R.id.profile_item);
        cleaningModeItemLayout = (RelativeLayout)findViewById(R.id.cleaning_mode_item);
        cleaningModeSwitch = (SwitchCompat) findViewById(R.id.cleaning_mode_switch);
        // Acts only when the switch disagrees with ecoMode. Then setChecked calls made by
        // updateProfileView, which bring the switch in line, do not flip the mode again. For
        // example, ecoMode true and the user unchecks: false != true, so profileClick sets ecoMode
        // false, and updateProfileView finds the switch already unchecked.
        cleaningModeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked != ecoMode) {
                profileClick(null);
            }
        });
        deleteButton = (Button)findViewById(R.id.delete_btn);
        Bundle bundle = this.getIntent().getExtras();
        // getInt yields 0 when the mode extra is absent.
        if (bundle != null) {
            robot = Parcels.unwrap(bundle.getParcelable("ROBOT"));
            eventsList = bundle.getString(eventsListExtra);
            editTime = bundle.getString(editStartTimeExtra);
            scheduleMode = bundle.getInt(editEcoModeExtra);
        }
        // After recreation, saved values override the intent extras read just above.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // Needs a non-null robot, so the robot must have come from the extras or from the saved
        // state.
        updateProfileVisibility(robot);

        toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        // The title depends on whether an entry is being added (editTime null) or edited.
        if (editTime == null) {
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
        // Check maps to confirm and delete maps to delete; every other item is also reported as
        // handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.action_check){
                    AddCleaningDaysActivity.this.confirmScheduleClick(null);
                    return true;
                }else if(item.getItemId() == R.id.action_delete){
                    AddCleaningDaysActivity.this.deleteEntryClick(null);
                    return true;
                }

                return true;
            }
        });
        toolbar.inflateMenu(R.menu.menu_add_cleaning_days);

        // Only an edit shows the delete button and loads the entry's time, days and mode.
        if (editTime != null) {
            deleteButton.setVisibility(View.VISIBLE);
            loadExistingEntry();
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // Runs after updateProfileVisibility, so the feature flag sets the final visibility of the
        // profile row and switches to the plain mode switch when profiles are off.
        if(ResourceUtils.getBoolean(NeatoApplication.getAppContext(), R.bool.feature_cleaning_profiles)) {
            profileItemLayout.setVisibility(View.VISIBLE);
            cleaningModeItemLayout.setVisibility(View.GONE);
        }else{
            profileItemLayout.setVisibility(View.GONE);
            cleaningModeItemLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The profile row is shown only when the robot has a cleaning service that supports both
     * cleaning modes and cleaning profiles.
     */
    private void updateProfileVisibility(Robot robot){
        HouseCleaningService cleaningService = robot.getHouseCleaningService();
        if(cleaningService != null && cleaningService.supportsCleaningMode() && cleaningService.supportsCleaningProfile()){
            profileItemLayout.setVisibility(View.VISIBLE);
        }else{
            profileItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Submits only when the days preference exists and TimeFormatter finds at least one selected
     * day. Otherwise it colors the repeat label to draw attention and shows a non-cancelable
     * dialog whose title depends on add or edit.
     */
    public void confirmScheduleClick(View view) {
        String existingRepeatDays = PreferenceStore.getString(getApplicationContext(), "REPEAT_DAYS_SELECTED", null);
        if(existingRepeatDays!=null && TimeFormatter.hasSelectedDays(existingRepeatDays)) {
            submitSchedule();
        }
        else {
            repeatText.setTextColor(getResources().getColor(R.color.color_attention));
            // Skips showing a dialog on an activity that is already finishing.
            if(isFinishing()) return;
            AlertDialog.Builder builder = DialogUtils.createBuilder(this);
            if(this.editTime == null) {
                builder.setTitle(R.string.cant_add_repeating_days);
            } else {
                builder.setTitle(R.string.cant_edit_repeating_days);
            }
            builder.setCancelable(false);
            builder.setMessage(R.string.select_repeating_days_message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // alertDialog is an inherited field.
            alertDialog = builder.create();
            alertDialog.show();
            DialogUtils.applyStyle(getApplicationContext(), alertDialog);
        }
    }

    /**
     * Fills the screen from the entry being edited. On a parse failure startTime keeps its earlier
     * value. A parsed time carries only hour and minute, and the picker reads only those.
     */
    private void loadExistingEntry() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            startTime = sdf.parse(editTime);
        } catch (ParseException e) {
            Logger.logException("AddCleaningDaysActivity", "Exception", e);
        }

        ArrayList<ScheduleEvent> eventsItems = ScheduleStorage.parseEvents(eventsList);

        // Collect the days of the entry being edited
        ArrayList<Integer> scheduleDays = new ArrayList<Integer>();
        // Picks the days of events matching both the start time (case-insensitive) and the mode.
        // Example: editTime "09:30", mode ECO, events Mon 09:30 ECO, Wed 09:30 ECO and Wed 09:30
        // TURBO give the days Mon and Wed.
        for (int i = 0; i < eventsItems.size(); i++) {
            if (eventsItems.get(i).startTime.equalsIgnoreCase(editTime) && eventsItems.get(i).mode == scheduleMode) {
                scheduleDays.add(eventsItems.get(i).day);
            }
        }

        // Seeds the preference only when it is absent, so a selection already stored is not
        // overwritten when onCreate runs again.
        if (PreferenceStore.get(getApplicationContext(), "REPEAT_DAYS_SELECTED") == null) {
            JSONObject selectedDayObj = TimeFormatter.daysToJson(scheduleDays);
            PreferenceStore.putString(getApplicationContext(), "REPEAT_DAYS_SELECTED" , selectedDayObj.toString());
        }

        // Any mode other than ECO is treated as turbo.
        if (scheduleMode == CleaningModes.ECO) {
            this.ecoMode = true;
        } else {
            this.ecoMode = false;
        }
        updateProfileView();
    }

    /**
     * Builds the robot URL and runs the add task on the thread pool. A malformed URL is only
     * logged, so nothing is shown to the user.
     */
    protected void submitSchedule() {
        try {
            BaseAsyncTask task  =
            addTaskFactory.createAddTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new URL[]{new URL(UrlBuilder.getRobotUrl(robot))});
        } catch (MalformedURLException e) {
            Logger.logException("AddCleaningDaysActivity", "Exception", e);
        }
    }

    /**
     * Asks for confirmation first; only the remove button starts the delete task, and cancel just
     * closes the dialog.
     */
    public void deleteEntryClick(View view) {
        if(isFinishing()) return;
        AlertDialog.Builder builder = DialogUtils.createBuilder(this);
        builder.setTitle(R.string.delete_entry_question);
        builder.setCancelable(false);
        builder.setMessage(R.string.delete_entry_question_message);
        builder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    BaseAsyncTask task = deleteTaskFactory.createDeleteTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new URL[]{new URL(UrlBuilder.getRobotUrl(robot))});
                } catch (MalformedURLException e) {
                    Logger.logException("AddCleaningDaysActivity", "Exception", e);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        DialogUtils.applyStyle(getApplicationContext(), alertDialog);
    }

    /**
     * Flips the mode and redraws. The switch listener calls this with a null view.
     */
    public void profileClick(View view){
        this.ecoMode = !this.ecoMode;
        updateProfileView();
    }

    /**
     * The description is hidden when TimeFormatter returns an empty string for the stored days,
     * which may be null.
     */
    private void refreshView() {
        updateProfileView();
        showTime(startTime);
        String repeatDaysObjString = PreferenceStore.getString(getApplicationContext(), "REPEAT_DAYS_SELECTED", null);
        String repeatDaysString = TimeFormatter.describeDays(repeatDaysObjString);
        repeatDescriptionText.setText(repeatDaysString);
        if(repeatDaysString.equals("")){
            repeatDescriptionText.setVisibility(View.GONE);
        }else{
            repeatDescriptionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With profiles enabled the mode shows as text; without them the switch is synced to ecoMode.
     * setChecked is called only when the state differs, which keeps the switch listener from
     * toggling again.
     */
    private void updateProfileView(){
        if(ResourceUtils.getBoolean(NeatoApplication.getAppContext(), R.bool.feature_cleaning_profiles)) {
            if (this.ecoMode) {
                profileValueText.setText(getString(R.string.eco));
            } else {
                profileValueText.setText(getString(R.string.turbo));
            }
        }else {
            if(ecoMode) {
                //eco mode
                if(!cleaningModeSwitch.isChecked()){
                    cleaningModeSwitch.setChecked(true);
                }
            }else {
                if(cleaningModeSwitch.isChecked()){
                    cleaningModeSwitch.setChecked(false);
                }
            }
        }
    }

    /**
     * The label changes only when the formatter returns non-null text, but startTime is stored in
     * either case.
     */
    private void showTime(Date date) {
        DateFormat.is24HourFormat(this);
        String timeString = TimeFormatter.formatDisplayTime(date);
        if (timeString != null) {
            timeText.setText(timeString);
        }
        startTime = date;
    }

    /**
     * Resets the attention color set by confirmScheduleClick and passes the current schedule
     * context along. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top.
     */
    public void repeatClick(View view) {

        repeatText.setTextColor(getResources().getColor(R.color.textview_text));
        Intent repeatAlarmIntent = new Intent(getApplicationContext(), RepeatingDaysActivity.class);
        repeatAlarmIntent.putExtra("ROBOT", Parcels.wrap(robot));
        repeatAlarmIntent.putExtra(ScheduleData.EXTRA_EVENTS_LIST, eventsList);
        repeatAlarmIntent.putExtra(ScheduleData.EXTRA_EDIT_START_TIME, editTime);
        repeatAlarmIntent.putExtra(ScheduleData.EXTRA_EDIT_MODE, scheduleMode);
        repeatAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(repeatAlarmIntent);
    }

    public void openTimePickerClick(View view) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(this.getSupportFragmentManager(), "timePicker");
    }

    /**
     * Static nested fragment that reaches the host by casting getActivity, so it works only when
     * shown from this activity.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Starts from the activity's startTime and falls back to the current time only when it
            // is null.
            if (((AddCleaningDaysActivity)getActivity()).startTime != null) {
                c.setTime(((AddCleaningDaysActivity)getActivity()).startTime);
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }
            // Create a new instance of TimePickerDialog and return it

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the dialog uses the app's DialogTheme; the 24-hour setting
                // follows the device in both branches.
                return new TimePickerDialog(getActivity(), R.style.DialogTheme, this,
                        hour, minute, DateFormat.is24HourFormat(getActivity()));
            } else {
                return new TimePickerDialog(getActivity(), this,
                        hour, minute, DateFormat.is24HourFormat(getActivity()));
            }
        }

        /**
         * Builds today's date with the chosen hour and minute and zero seconds and milliseconds.
         * For example, 7 and 5 give today at 07:05:00.000. showTime then stores it as startTime.
         */
        @Override
        public void onTimeSet(TimePicker view, int hour, int min) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date selectedTime = calendar.getTime();
            ((AddCleaningDaysActivity)getActivity()).showTime(selectedTime);
        }
    };

    /**
     * submitSchedule gets its task only through this factory, held in a field set in onCreate.
     */
    class AddTaskFactory{

        public AddScheduleTask createAddTask(){
            return new AddScheduleTask();
        }
    };

    /**
     * deleteEntryClick gets its task only through this factory.
     */
    class DeleteTaskFactory{

        public DeleteScheduleTask createDeleteTask(){
            return new DeleteScheduleTask();
        }
    };

    /**
     * Sends the schedule with the new or edited entry; the response comes back on the UI thread
     * through onPostExecute.
     */
    public class AddScheduleTask extends BaseAsyncTask {

        @Override
        protected Object doInBackground(Object[] urls) {
            return sendAddRequest((URL[]) urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResponse((HttpResponse) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) { updateProgress((Integer[]) values); }

        /**
         * Runs off the UI thread. Unparseable eventsList JSON leaves the array empty. When
         * editing, the array is replaced by the schedule with the old entry removed. Then one
         * event per selected day is appended. Example: Mon and Fri selected, eco on and 07:05 give
         * two ECO events at formatTime(07:05).
         */
        protected HttpResponse sendAddRequest(URL... gitUrls) {
            HttpResponse response;

            JSONArray eventsObj = new JSONArray();
            try {
                eventsObj = new JSONArray(eventsList);
            } catch (JSONException e) {
                Logger.logException("AddCleaningDaysActivity", "Exception", e);
            }

            // When editing, start from the schedule without the old entry
            if (editTime != null) {
                eventsObj = ScheduleStorage.removeEntry(robot, eventsList, editTime, scheduleMode);
            }
            // The flag tells TimeFormatter whether the default locale starts the week on Monday.
            ArrayList<Integer> selectedDays = TimeFormatter.selectedDays(PreferenceStore.getString(getApplicationContext(), "REPEAT_DAYS_SELECTED" ,null), Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY);
            for (int i = 0; i < selectedDays.size(); i++) {
                ScheduleEvent item = new ScheduleEvent();
                if (ecoMode) {
                    item.mode = CleaningModes.ECO;
                } else {
                    item.mode = CleaningModes.TURBO;
                }
                item.day = selectedDays.get(i);
                item.startTime = TimeFormatter.formatTime(startTime);
                SchedulingService schedulingService = robot.getSchedulingService();
                HouseCleaningService houseCleaningService = robot.getHouseCleaningService();
                // Returning null makes onResponse show the generic error; this check runs only
                // when at least one day was selected.
                if (schedulingService == null || houseCleaningService == null) {
                    return null;
                }
                eventsObj.put(schedulingService.eventToJson(item, houseCleaningService.supportsCleaningMode()));
            }

            // Round-trips the array through parseEvents and eventsToJson, so the request body
            // takes the form SchedulingService produces.
            ArrayList<ScheduleEvent> events = ScheduleStorage.parseEvents(eventsObj.toString());



            SchedulingService schedulingService = robot.getSchedulingService();
            HouseCleaningService houseCleaningService = robot.getHouseCleaningService();
            // Repeated here because the loop's check is skipped when no days are selected.
            if (schedulingService == null || houseCleaningService == null) {
                return null;
            }
            eventsJson = schedulingService.eventsToJson(events, houseCleaningService.supportsCleaningMode());

            String addEventsRequest = CleaningModes.SET_EVENTS_REQUEST;
            // The request template must contain EVENTS_PLACEHOLDER; it is replaced by "events":
            // followed by the events array.
            String eventsData = addEventsRequest.replace("EVENTS_PLACEHOLDER", "\"events\":" + eventsJson);

            // Uses the first URL only, and sends the robot's serial and secret_key with the body.
            response = httpClient.sendRequest("POST", gitUrls[0].toString(),
                    robot.serial, eventsData, robot.secret_key);

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onResponse(HttpResponse response) {
            super.onResponse(response);
            // A null response covers both a missing service and a request that returned nothing.
            if (response == null || response.getBody() == null) {
                DialogUtils.showError();
                Logger.log("AddCleaningDaysActivity", "Something wrong appens during add cleaning days!");
            } else {
                RobotState rs = new RobotState(robot.serial);
                rs.loadData(HttpCodes.convertHttpCode(response.getStatusCode()), response.getBody());
                try {
                    // Success needs both HTTP 200 and a result of "ok" in any case. Only then is
                    // the new schedule published through ScheduleData and the screen closed. Any
                    // exception during the check is logged without a dialog.
                    if (response.getStatusCode() == 200 && rs.result.equalsIgnoreCase("ok")) {
                        ScheduleData.scheduleChanged = true;
                        ScheduleData.scheduleEventsJson = eventsJson;
                        finish();
                    } else {
                        DialogUtils.showError();
                    }
                } catch (Exception e) {
                    Logger.logException("AddCleaningDaysActivity", "Exception", e);
                }
            }
            // The loading indicator is hidden whatever the outcome.
            hideLoading();
        }

        /**
         * Progress updates are ignored.
         */
        protected void updateProgress(Integer... progress) {
        }

    };

    /**
     * Same request flow as AddScheduleTask, but the schedule sent is only the existing one minus
     * the edited entry.
     */
    public class DeleteScheduleTask extends BaseAsyncTask {

        @Override
        protected Object doInBackground(Object[] urls) {
            return sendDeleteRequest((URL[]) urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResponse((HttpResponse) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        /**
         * Removes the events matching editTime and scheduleMode and sends the rest. A missing
         * scheduling or cleaning service returns null, which onResponse reports as an error.
         */
        protected HttpResponse sendDeleteRequest(URL... gitUrls) {

            HttpResponse response;

            // Rebuild the schedule without the entry being edited
            ArrayList<ScheduleEvent> events = ScheduleStorage.parseEvents(ScheduleStorage.removeEntry(robot, eventsList, editTime, scheduleMode).toString());

            SchedulingService schedulingService = robot.getSchedulingService();
            HouseCleaningService houseCleaningService = robot.getHouseCleaningService();
            if (schedulingService == null || houseCleaningService == null) {
                return null;
            }
            eventsJson = schedulingService.eventsToJson(events, houseCleaningService.supportsCleaningMode());

            String addEventsRequest = CleaningModes.SET_EVENTS_REQUEST;
            String eventsData = addEventsRequest.replace("EVENTS_PLACEHOLDER", "\"events\":" + eventsJson);

            response = httpClient.sendRequest("POST", gitUrls[0].toString(),
                    robot.serial, eventsData, robot.secret_key);

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onResponse(HttpResponse response) {
            super.onResponse(response);
            if (response == null || response.getBody() == null) {
                DialogUtils.showError();
                Logger.log("AddCleaningDaysActivity", "Something wrong appens during add cleaning days!");
            } else {
                RobotState rs = new RobotState(robot.serial);
                rs.loadData(HttpCodes.convertHttpCode(response.getStatusCode()), response.getBody());
                try {
                    // Success rules match the add task: status 200 and result "ok", then
                    // ScheduleData is updated and the screen finishes.
                    if (response.getStatusCode() == 200 && rs.result.equalsIgnoreCase("ok")) {
                        ScheduleData.scheduleChanged = true;
                        ScheduleData.scheduleEventsJson = eventsJson;
                        finish();
                    } else {
                        DialogUtils.showError();
                    }
                } catch (Exception e) {
                    Logger.logException("AddCleaningDaysActivity", "Exception", e);
                }
            }
            hideLoading();
        }

        protected void updateProgress(Integer... progress) {
        }

    };

}

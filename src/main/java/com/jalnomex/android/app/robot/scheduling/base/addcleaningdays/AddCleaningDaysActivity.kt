/*
 * Lets the user add or edit one entry of a robot's cleaning schedule: a start time, the repeat
 * days and an eco/turbo profile. The robot, the schedule and the entry being edited come from
 * intent extras, or from saved state after recreation. The chosen repeat days are shared with
 * other screens through the "SCHEDULE_REPEAT_DAYS_SELECTED" preference. This screen seeds that
 * preference when editing, re-reads it on every resume and checks it before saving. Saving runs on
 * a main-thread coroutine scope, and the nested time picker fragment writes the chosen time back
 * into the activity.
 */
package com.jalnomex.android.app.robot.scheduling.base.addcleaningdays

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.scheduling.base.repeatingdays.RepeatingDaysActivity
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.helpers.dialog.DialogHelper
import com.jalnomex.android.helpers.features.FeatureFlags
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.robots.capabilities.RobotCapabilities
import com.jalnomex.android.robotservices.scheduling.model.RobotSchedule
import com.jalnomex.android.robotservices.scheduling.model.ScheduleEvent
import com.jalnomex.android.screens.robot.scheduling.days.repeat.IntentKeys
import com.jalnomex.android.utils.AppLogger
import com.jalnomex.android.utils.ScheduleFormatter
import com.jalnomex.android.views.NeatoToolbar
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AddCleaningDaysActivity : BaseActivity() {

    private val job = Job()
    /**
     * Coroutines launched here run on the main thread and are all children of job.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    companion object {
        private val TAG = "AddCleaningDaysActivity"
        private val ECO_MODE_KEY = "ECO_MODE"
        private val EVENTS_LIST_KEY = "EVENTS_LIST"
        private val EDIT_START_TIME_KEY = "EDIT_START_TIME"
        private val EDIT_ECO_MODE_KEY = "EDIT_ECO_MODE"
        private val SELECTED_TIME_KEY = "SELECTED_TIME"
    }

    private var robot: Robot? = null
    /**
     * Starts as an empty event list, so the edit lookup and the repeat screen still get a schedule
     * when no extra is passed.
     */
    internal var schedule = RobotSchedule(false, ArrayList<ScheduleEvent>())
    internal var ecoMode: Boolean = true
    internal var editStartTime: String? = null
    internal var cleaningMode = CleaningMode.TURBO
    /**
     * Defaults to the current moment; it is replaced by the edited entry's time, by restored
     * state, or by the picker.
     */
    internal var selectedTime: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cleaning_days)
        // Defaults are set first, then intent extras override them, then saved state overrides
        // both, so user changes survive recreation.
        this.ecoMode =
            FeatureFlags.isEnabled(NeatoApplication.instance, R.bool.feature_default_eco_mode)
        val calendar = Calendar.getInstance()
        this.selectedTime = calendar.time
        val extras = intent.extras
        if (extras != null) {
            this.robot = extras.getParcelable("ROBOT")
            this.schedule =
                extras.getParcelable<RobotSchedule>("EVENTS_LIST") ?: RobotSchedule(false, ArrayList<ScheduleEvent>())
            this.editStartTime = extras.getString(EDIT_START_TIME_KEY)
            // Bundle.getInt returns 0 when the key is absent, so an add flow passes 0 to
            // fromValue.
            this.cleaningMode = CleaningMode.fromValue(extras.getInt(EDIT_ECO_MODE_KEY))
        }

        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }

        updateProfileVisibility(this.robot)
        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationIcon(R.drawable.close)
        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationContentDescription(R.string.accessibility_back_or_close_button)

        if (this.editStartTime == null) {
            val title = findViewById<NeatoToolbar>(ViewIds.toolbar).findViewById<View>(R.id.toolbarTitle) as TextView
            title.text = this.resources.getString(R.string.title_activity_add_cleaning_days)
        } else {
            val title = findViewById<NeatoToolbar>(ViewIds.toolbar).findViewById<View>(R.id.toolbarTitle) as TextView
            title.text = this.resources.getString(R.string.title_activity_edit_cleaning_days)
        }

        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationOnClickListener(NavigateBackListener())

        // Returns true for every item, so all menu clicks are consumed here; only the confirm item
        // does anything.
        findViewById<NeatoToolbar>(ViewIds.toolbar).setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_confirm) {
                confirmScheduleClick(item.actionView)
            }
            true
        }

        findViewById<NeatoToolbar>(ViewIds.toolbar).inflateMenu(R.menu.menu_add_cleaning_days)

        // A non-null start time means an existing entry is being edited: the delete button is
        // shown and, on first creation, the entry's days, time and profile are loaded from the schedule.
        if (this.editStartTime != null) {
            val deleteButton = this.findViewById<Button>(ViewIds.delete_btn)
            deleteButton.visibility = View.VISIBLE
            // Skipped on recreation so the restored time and profile are not overwritten by the
            // schedule's values.
            if (savedInstanceState == null) loadScheduleForEdit()
        } else {
            val deleteButton = this.findViewById<Button>(ViewIds.delete_btn)
            deleteButton.visibility = View.GONE
        }

        // The profile row's visibility follows the capability check, so the row shows only
        // when the robot supports profiles.
        val profileView = this.findViewById<RelativeLayout>(ViewIds.profile_item)
        profileView.setOnClickListener { profileClick(it) }
        updateProfileVisibility(this.robot)
    }

    override fun onResume() {
        super.onResume()
        // The repeat-days preference is read again on every resume, so a value stored while
        // another screen was in front shows up here on return.
        refreshRepeatDescription()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Robot and schedule are parcelables and go in the bundle, under the same keys that
        // restoreState reads.
        outState.putParcelable("ROBOT", robot)
        outState.putParcelable(EVENTS_LIST_KEY, schedule)
        // the remaining screen state is kept in the activity's state store, not in the bundle
        preferenceStore.putBoolean(ECO_MODE_KEY, this.ecoMode)
        preferenceStore.putString(EDIT_START_TIME_KEY, this.editStartTime)
        preferenceStore.putInt(EDIT_ECO_MODE_KEY, this.cleaningMode.value)
        // The time is stored as a formatted string and read back with
        // ScheduleFormatter.parseStorageTime in restoreState.
        preferenceStore.putString(SELECTED_TIME_KEY, ScheduleFormatter.formatStorageTime(selectedTime))
    }

    fun openTimePickerClick(view: View) {
        val newFragment =
            AddCleaningDaysActivity.TimePickerFragment()
        newFragment.show(supportFragmentManager, "timePicker")
    }

    fun profileClick(view: View?) {
        // The toggle only flips the local flag and the label; cleaningMode is left unchanged.
        this.ecoMode = !this.ecoMode
        updateProfileText()
    }

    fun repeatClick(view: View) {
        val repeatingDaysView = findViewById<TextView>(ViewIds.repeatText)
        // Clears the attention colour that confirmScheduleClick sets when no valid repeat days are
        // chosen.
        repeatingDaysView.setTextColor(resources.getColor(R.color.textview_text))
        val repeatingDaysIntent = Intent(applicationContext, RepeatingDaysActivity::class.java)
        repeatingDaysIntent.putExtra("ROBOT", robot)
        repeatingDaysIntent.putExtra(IntentKeys.repeatKeys.eventsKey(), this.schedule)
        repeatingDaysIntent.putExtra(IntentKeys.repeatKeys.startTimeKey(), this.editStartTime)
        repeatingDaysIntent.putExtra(IntentKeys.repeatKeys.ecoModeKey(), this.cleaningMode.value)
        // FLAG_ACTIVITY_SINGLE_TOP reuses the repeat screen if it is already on top instead of
        // stacking another copy.
        repeatingDaysIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(repeatingDaysIntent)
    }

    fun confirmScheduleClick(view: View?) {
        val repeatDays = PreferenceStore.getString(
            applicationContext,
            "SCHEDULE_REPEAT_DAYS_SELECTED",
            null
        )

        // A missing or invalid selection blocks saving: the repeat label turns to the attention
        // colour and a non-cancelable dialog explains why. The dialog title differs between adding
        // and editing.
        if (repeatDays == null || !ScheduleFormatter.isRepeatSelectionValid(repeatDays)) {
            val repeatText = findViewById<TextView>(ViewIds.repeatText)
            repeatText.setTextColor(resources.getColor(R.color.color_attention))

            // No dialog is shown while the activity is finishing.
            if (!isFinishing) {
                val builder = DialogHelper.createBuilder(this)
                if (this.editStartTime == null) {
                    builder.setTitle(R.string.cant_add_repeating_days)
                } else {
                    builder.setTitle(R.string.cant_edit_repeating_days)
                }
                builder.setCancelable(false)
                    .setMessage(R.string.select_repeating_days_message)
                    .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                this.setDialog(builder.create())
                this.getDialog()!!.show()
                DialogHelper.styleDialog(applicationContext, this.getDialog()!!)
            }
        } else {
            startSaveJob()
        }
    }

    private fun startSaveJob() {
        scope.launch {
            // The job gets the activity itself, so it runs with this screen's current fields.
            SaveScheduleJob(this@AddCleaningDaysActivity).run()
        }
    }

    private fun startSyncJob() {
        scope.launch {
            SyncScheduleJob(this@AddCleaningDaysActivity).run()
        }
    }

    fun getRobot(): Robot? {
        return robot
    }

    fun deleteEntryClick(view: View?) {
        if (!isFinishing) {
            val builder = DialogHelper.createBuilder(this)
            builder.setTitle(R.string.delete_entry_question)
                .setCancelable(false)
                .setMessage(R.string.delete_entry_question_message)
                .setPositiveButton(R.string.remove, RemoveEntryListener(this))
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            this.setDialog(builder.create())
            this.getDialog()!!.show()
            DialogHelper.styleDialog(applicationContext, this.getDialog()!!)
        }
    }

    private fun updateProfileVisibility(robot: Robot?) {
        // With no robot there are no capabilities, so the profile row is hidden.
        val capabilities = if (robot != null) RobotCapabilities.forRobot(robot) else null

        if (capabilities != null && capabilities.supportsProfile()) {
            val profileView = this.findViewById<RelativeLayout>(ViewIds.profile_item)
            profileView.visibility = View.VISIBLE
        } else {
            val profileView = this.findViewById<RelativeLayout>(ViewIds.profile_item)
            profileView.visibility = View.GONE
        }
    }

    private fun restoreState(savedInstanceState: Bundle) {
        this.robot = savedInstanceState.getParcelable("ROBOT")
        // Falls back to false when nothing is stored, unlike onCreate, which takes its default
        // from the feature flag.
        this.ecoMode = preferenceStore.getBoolean(ECO_MODE_KEY, false)
        this.schedule =
            savedInstanceState.getParcelable<RobotSchedule>("EVENTS_LIST") ?: RobotSchedule(
                false,
                ArrayList<ScheduleEvent>()
            )
        this.editStartTime = preferenceStore.getString(EDIT_START_TIME_KEY, null)
        // Falls back to fromValue(0) when no mode was stored.
        this.cleaningMode = CleaningMode.fromValue(preferenceStore.getInt(EDIT_ECO_MODE_KEY, 0))
        this.selectedTime = ScheduleFormatter.parseStorageTime(preferenceStore.getString(SELECTED_TIME_KEY, null))
    }

    private fun loadScheduleForEdit() {
        // Edit start times are read as 24-hour "HH:mm". If parsing fails, the error is logged and
        // selectedTime keeps its current-time default.
        val formatter = SimpleDateFormat("HH:mm")

        try {
            this.selectedTime = formatter.parse(this.editStartTime)
        } catch (e: ParseException) {
            AppLogger.logError(TAG, "Exception", e)
        }

        // Collects the duration of every event whose name equals editStartTime, ignoring case, and
        // whose mode is the same instance as cleaningMode. For example, with editStartTime
        // "08:30", cleaningMode ECO, and ECO events named "08:30" with durations 1 and 3, daysList
        // becomes [1, 3]. This method is only called when editStartTime is non-null.
        val daysList = ArrayList<Int>()
        for (i in this.schedule.events.indices) {
            if (this.schedule.events[i].name.equals(
                    this.editStartTime!!,
                    ignoreCase = true
                ) && this.schedule.events[i].mode === this.cleaningMode
            ) {
                daysList.add(this.schedule.events[i].duration)
            }
        }

        val selectedValue = PreferenceStore.getString(
            applicationContext,
            "SCHEDULE_REPEAT_DAYS_SELECTED", null
        )

        // The collected days are written only if no selection is stored yet, so an existing stored
        // selection takes precedence over the schedule's days.
        if (selectedValue == null) {
            val daysJson = ScheduleFormatter.toJson(daysList)
            PreferenceStore.putString(
                applicationContext, "SCHEDULE_REPEAT_DAYS_SELECTED",
                daysJson.toString()
            )
        }

        // The profile label follows the edited entry's mode: eco only for ECO, turbo for anything
        // else.
        this.ecoMode = this.cleaningMode === CleaningMode.ECO
        updateProfileText()
    }

    private fun updateProfileText() {
        if (this.ecoMode) {
            val profileTextView = this.findViewById<TextView>(ViewIds.profile_value)
            profileTextView.text = this.getString(R.string.eco)
        } else {
            val profileTextView = this.findViewById<TextView>(ViewIds.profile_value)
            profileTextView.text = this.getString(R.string.turbo)
        }
    }

    private fun refreshRepeatDescription() {
        updateProfileText()
        updateTimeText(this.selectedTime)
        val selectedValue = PreferenceStore.getString(
            applicationContext,
            "SCHEDULE_REPEAT_DAYS_SELECTED",
            null
        )
        // An empty description hides the line entirely instead of leaving a blank row.
        val description = ScheduleFormatter.describeRepeatDays(selectedValue)
        val repeatView = findViewById<TextView>(ViewIds.repeatDescriptionText)
        repeatView.text = description
        if (description == "") {
            repeatView.visibility = View.GONE
        } else {
            repeatView.visibility = View.VISIBLE
        }
    }

    private fun updateTimeText(time: Date?) {
        val is24Hour = DateFormat.is24HourFormat(this)
        val timeString = ScheduleFormatter.formatTime(time)

        // When formatTime returns null, the clock label keeps its old text, but selectedTime is
        // still replaced below.
        if (timeString != null) {
            val clock = findViewById<TextView>(ViewIds.timeText)
            clock.text = timeString
        }
        selectedTime = time
    }

    private inner class NavigateBackListener internal constructor() : View.OnClickListener {
        override fun onClick(v: View) {
            finish()
        }
    }

    /**
     * Both callbacks cast the host to AddCleaningDaysActivity, so this fragment must be shown from
     * that activity, as openTimePickerClick does.
     */
    class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val c = Calendar.getInstance()
            val hour: Int
            val minute: Int
            hour = c.get(Calendar.HOUR_OF_DAY)
            minute = c.get(Calendar.MINUTE)
            // The picker opens at the activity's selected time if there is one, otherwise at the
            // current hour and minute. The 12/24-hour style follows the device setting.
            return if ((this.activity as AddCleaningDaysActivity).selectedTime != null) {
                c.time = (this.activity as AddCleaningDaysActivity).selectedTime
                val selectedHour = c.get(Calendar.HOUR_OF_DAY)
                val selectedMinute = c.get(Calendar.MINUTE)
                // On Lollipop and later the dialog uses R.style.DialogTheme; older versions use
                // the default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    TimePickerDialog(
                        this.activity,
                        R.style.DialogTheme,
                        this,
                        selectedHour,
                        selectedMinute,
                        DateFormat.is24HourFormat(this.activity)
                    )
                else
                    TimePickerDialog(
                        this.activity,
                        this,
                        selectedHour,
                        selectedMinute,
                        DateFormat.is24HourFormat(this.activity)
                    )
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) TimePickerDialog(
                    this.activity,
                    R.style.DialogTheme,
                    this,
                    hour,
                    minute,
                    DateFormat.is24HourFormat(this.activity)
                ) else TimePickerDialog(this.activity, this, hour, minute, DateFormat.is24HourFormat(this.activity))

            }
        }

        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            // Builds today's date with the chosen hour and minute and zeroed seconds and
            // milliseconds; for example, picking 7:05 gives today at 07:05:00.000. That date is
            // handed to updateTimeText, which updates the label and selectedTime.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val scheduleTime = calendar.time

            (this.activity as AddCleaningDaysActivity).updateTimeText(scheduleTime)
        }
    }
}

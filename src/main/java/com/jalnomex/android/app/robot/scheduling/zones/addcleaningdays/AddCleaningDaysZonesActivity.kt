/*
 * Lets the user add or edit a repeating schedule entry: start time, eco or turbo profile, repeat
 * days and zones. The entry being edited arrives as intent extras and seeds the edit* fields. On a
 * fresh start the four SCHEDULE_*_SELECTED preference keys are cleared, and in edit mode they are
 * re-seeded from the event. These keys are the shared channel with the repeat-days and zone-picker
 * screens: onResume reloads the zone selection from them, and confirm reads the repeat days from
 * them. Save, delete and zone selection run as coroutines on a main-dispatcher scope, so they may
 * touch views.
 */
package com.jalnomex.android.app.robot.scheduling.zones.addcleaningdays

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
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.app.robot.floorplan.zonespicker.ZonesPickerActivity
import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.scheduling.zones.repeatingdays.RepeatingDaysZonesActivity
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.robots.capabilities.RobotCapabilities
import com.jalnomex.android.helpers.dialog.DialogHelper
import com.jalnomex.android.helpers.features.FeatureFlags
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.robotservices.scheduling.model.RobotSchedule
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

class AddCleaningDaysZonesActivity : BaseActivity() {

    /**
     * Comes from the "ROBOT" extra or from saved state; onCreate dereferences it with !!, so the
     * activity cannot start without it.
     */
    var robot: Robot? = null
        private set
    /**
     * Every event of the robot's schedule; falls back to an empty schedule when the extra or the
     * saved value is missing.
     */
    internal var schedule: RobotSchedule = RobotSchedule(false, ArrayList())
    /**
     * Mode of the event being edited, used to match its events in prefillFromEvent and forwarded
     * to the repeat screen; profileClick never changes it, only ecoMode.
     */
    internal var mode: CleaningMode = CleaningMode.TURBO
    /**
     * Zones of the event being edited; they become the working selection only on a fresh start,
     * via scheduleZoneIds.
     */
    internal var editZoneIds: ArrayList<String>? = null
    private var editZoneNames: ArrayList<String>? = null
    /**
     * Non-null means edit mode: it switches the toolbar title and the dialog title, shows the
     * delete button and triggers the prefill, which expects the "HH:mm" form.
     */
    internal var editStartTime: String? = null
    private var editZoneMapId: String? = null
    /**
     * Starts as the current time and is replaced by the prefill, by restored state or by the time
     * picker through showTime.
     */
    internal var selectedTime: Date? = null
    /**
     * Working zone selection; onResume overwrites it from preferences each time the screen comes
     * to the front.
     */
    internal var scheduleZoneIds: ArrayList<String>? = null
    private var scheduleZoneNames: ArrayList<String>? = null
    internal var mapId: String? = null
    /**
     * Parent job of every coroutine started through scope; Dispatchers.Main lets those coroutines
     * update views directly.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    internal var ecoMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cleaning_days_basic2)

        // Only a default: whenever an extras bundle exists, the assignment inside the let below
        // replaces it with mode === ECO.
        ecoMode = FeatureFlags.isEnabled(NeatoApplication.getInstance(), R.bool.feature_default_eco_mode)

        val cal = Calendar.getInstance()
        selectedTime = cal.time

        // Extras are read before saved state, so after recreation restoreState overrides every
        // value taken from them.
        intent.extras?.let {
            robot = it.getParcelable("ROBOT")
            schedule = it.getParcelable(EVENTS_LIST) ?: RobotSchedule(false, ArrayList())
            editStartTime = it.getString(EDIT_START_TIME)
            mode = CleaningMode.fromValue(it.getInt(EDIT_ECO_MODE))
            ecoMode = mode === CleaningMode.ECO
            editZoneIds = it.getStringArrayList(EDIT_ZONE_IDS)
            editZoneNames = it.getStringArrayList(EDIT_ZONE_NAMES)
            editZoneMapId = it.getString(EDIT_ZONE_MAP_ID)
        }

        // Clearing the keys keeps a previous session's picks from leaking in; prefillFromEvent
        // relies on this, because it writes only when the repeat key is absent.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        } else {
            PreferenceStore.remove(NeatoApplication.getInstance(), "SCHEDULE_REPEAT_DAYS_SELECTED")
            PreferenceStore.remove(NeatoApplication.getInstance(), "SCHEDULE_ZONE_IDS_SELECTED")
            PreferenceStore.remove(NeatoApplication.getInstance(), "SCHEDULE_ZONE_NAMES_SELECTED")
            PreferenceStore.remove(NeatoApplication.getInstance(), "SCHEDULE_MAP_ID_SELECTED")
            mapId = editZoneMapId // keep the mapId that was passed in to this activity

            // copy the zone names and zone ids from the event to be edited into new fields in this activity
            scheduleZoneIds = editZoneIds
            scheduleZoneNames = editZoneNames
        }

        updateProfileVisibility(robot!!)

        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationIcon(R.drawable.close)
        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationContentDescription(R.string.accessibility_back_or_close_button)

        if (editStartTime == null) {
            findViewById<NeatoToolbar>(ViewIds.toolbar).findViewById<TextView>(R.id.toolbarTitle).text = resources.getString(R.string.title_activity_add_cleaning_days)
        } else {
            findViewById<NeatoToolbar>(ViewIds.toolbar).findViewById<TextView>(R.id.toolbarTitle).text = resources.getString(R.string.title_activity_edit_cleaning_days)
        }
        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }

        // The action view may be null, which is why confirmScheduleClick accepts View?.
        findViewById<NeatoToolbar>(ViewIds.toolbar).setOnMenuItemClickListener {
            if (it.itemId == R.id.action_confirm) confirmScheduleClick(it.actionView)
            true
        }

        findViewById<NeatoToolbar>(ViewIds.toolbar).inflateMenu(R.menu.menu_add_cleaning_days)

        if (editStartTime != null) {
            findViewById<Button>(ViewIds.delete_btn).visibility = View.VISIBLE
            // The prefill runs only on a fresh start; after recreation the preferences already
            // hold the user's in-progress choices.
            if (savedInstanceState == null) prefillFromEvent()
        } else {
            findViewById<Button>(ViewIds.delete_btn).visibility = View.GONE
        }

        findViewById<RelativeLayout>(ViewIds.profileItem).setOnClickListener {
            profileClick(it)
        }
        findViewById<RelativeLayout>(ViewIds.profileItem).visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Zones are stored as comma-joined text, e.g. "a,b" becomes ["a", "b"]. A missing key
        // gives an empty list, while an empty string gives [""], which refreshUi's dropWhile
        // treats as no selection.
        scheduleZoneIds = ArrayList(PreferenceStore.getString(NeatoApplication.getInstance(), "SCHEDULE_ZONE_IDS_SELECTED", null)?.split(",") ?: ArrayList())
        scheduleZoneNames = ArrayList(PreferenceStore.getString(NeatoApplication.getInstance(), "SCHEDULE_ZONE_NAMES_SELECTED", null)?.split(",") ?: ArrayList())
        // Null when no map has been stored under the key.
        mapId = PreferenceStore.getString(NeatoApplication.getInstance(), "SCHEDULE_MAP_ID_SELECTED", null)
        refreshUi()
    }

    /**
     * Mirrors onSaveInstanceState: parcelables and lists come from the bundle, scalars from
     * preferenceStore, so both key sets must stay in step. An absent mode is read as -1.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        robot = savedInstanceState.getParcelable("ROBOT")
        schedule = savedInstanceState.getParcelable(EVENTS_LIST) ?: RobotSchedule(false, ArrayList())
        ecoMode = preferenceStore.getBoolean(ECO_MODE, false)
        editStartTime = preferenceStore.getString(EDIT_START_TIME, null)
        mode = CleaningMode.fromValue(preferenceStore.getInt(EDIT_ECO_MODE, -1))
        editZoneIds = savedInstanceState.getStringArrayList(EDIT_ZONE_IDS)
        editZoneNames = savedInstanceState.getStringArrayList(EDIT_ZONE_NAMES)
        editZoneMapId = preferenceStore.getString(EDIT_ZONE_MAP_ID, null)
        // Inverse of formatStorageTime, used when the state is saved.
        selectedTime = ScheduleFormatter.parseStorageTime(preferenceStore.getString(SELECTED_TIME, null))
        scheduleZoneIds = savedInstanceState.getStringArrayList(SCHEDULE_EVENT_ZONE_IDS)
        scheduleZoneNames = savedInstanceState.getStringArrayList(SCHEDULE_EVENT_ZONE_NAMES)
        mapId = preferenceStore.getString(SCHEDULE_EVENT_MAP_ID, null)
    }

    /**
     * "EVENTS_LIST" is written as a literal here, and it matches the value of the EVENTS_LIST key
     * that restoreState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("ROBOT", robot)
        outState.putParcelable("EVENTS_LIST", schedule)
        preferenceStore.putBoolean(ECO_MODE, ecoMode)
        preferenceStore.putString(EDIT_START_TIME, editStartTime)
        preferenceStore.putInt(EDIT_ECO_MODE, mode.value)

        preferenceStore.putString(SELECTED_TIME, ScheduleFormatter.formatStorageTime(selectedTime))

        preferenceStore.putString(EDIT_ZONE_MAP_ID, editZoneMapId)
        preferenceStore.putString(SCHEDULE_EVENT_MAP_ID, mapId)
        outState.putStringArrayList(EDIT_ZONE_IDS, editZoneIds)
        outState.putStringArrayList(EDIT_ZONE_NAMES, editZoneNames)
        outState.putStringArrayList(SCHEDULE_EVENT_ZONE_IDS, scheduleZoneIds)
        outState.putStringArrayList(SCHEDULE_EVENT_ZONE_NAMES, scheduleZoneNames)
    }

    /**
     * Validity is judged only by the repeat-days JSON in preferences. A valid selection starts the
     * save coroutine; otherwise the Repeat label turns to the attention colour and a
     * non-cancelable dialog explains why. The isFinishing check avoids showing a dialog on a
     * closing activity.
     */
    fun confirmScheduleClick(view: View?) {
        val repeatJson = PreferenceStore.getString(applicationContext, "SCHEDULE_REPEAT_DAYS_SELECTED", null)

        if (repeatJson != null && ScheduleFormatter.isRepeatSelectionValid(repeatJson)) {
            launchSaveJob()
        } else {
            findViewById<TextView>(ViewIds.repeatText).setTextColor(resources.getColor(R.color.color_attention))

            if (!isFinishing) {
                val builder = DialogHelper.createBuilder(this)

                if (editStartTime == null) {
                    builder.setTitle(R.string.cant_add_repeating_days)
                } else {
                    builder.setTitle(R.string.cant_edit_repeating_days)
                }

                builder.setCancelable(false)
                builder.setMessage(R.string.select_repeating_days_message)
                builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }

                dialog = builder.create()
                dialog!!.show()
                DialogHelper.styleDialog(applicationContext, dialog!!)
            }
        }
    }

    /**
     * The chosen time comes back through TimePickerFragment.onTimeSet, which calls showTime.
     */
    fun openTimePickerClick(view: View) {
        TimePickerFragment().show(supportFragmentManager, "timePicker")
    }

    /**
     * Flips only the displayed profile; mode keeps the original event's value.
     */
    fun profileClick(view: View?) {
        ecoMode = !ecoMode
        updateProfileText()
    }

    private fun updateProfileText() {
        if (ecoMode) {
            findViewById<TextView>(ViewIds.profileValueText).text = getString(R.string.eco)
        } else {
            findViewById<TextView>(ViewIds.profileValueText).text = getString(R.string.turbo)
        }
    }

    /**
     * Undoes the attention colour set by a failed confirm. The original mode.value is forwarded
     * rather than the current ecoMode toggle.
     */
    fun repeatClick(view: View) {
        findViewById<TextView>(ViewIds.repeatText).setTextColor(resources.getColor(R.color.textview_text))

        val intent = Intent(applicationContext, RepeatingDaysZonesActivity::class.java)
        intent.putExtra("ROBOT", robot)
        intent.putExtra(EVENTS_LIST, schedule)
        intent.putExtra(EDIT_START_TIME, editStartTime)
        intent.putExtra(EDIT_ECO_MODE, mode.value)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    fun zoneClick(view: View) {
        scope.launch {
            selectZonesCoroutine(this@AddCleaningDaysZonesActivity)
        }
    }

    private fun launchSaveJob() {
        scope.launch {
            saveScheduleCoroutine(this@AddCleaningDaysZonesActivity)
        }
    }

    private fun launchDeleteJob() {
        scope.launch {
            deleteEntryCoroutine(this@AddCleaningDaysZonesActivity)
        }
    }

    /**
     * Parses editStartTime as "HH:mm"; on a parse failure it only logs, and selectedTime stays as
     * it was. It then collects the duration of each event whose name matches the start time
     * (ignoring case) and whose mode equals mode. For example, two "08:00" events in that mode
     * with durations 1 and 3 give [1, 3].
     */
    private fun prefillFromEvent() {
        val sdf = SimpleDateFormat("HH:mm")

        try {
            selectedTime = sdf.parse(editStartTime)
        } catch (e: ParseException) {
            AppLogger.error("AddCleaningDaysBasic2Activity", "Exception", e)
        }

        val scheduledDays = ArrayList<Int>()

        for (i in schedule.events.indices) {
            // Both !! dereferences throw on a null event name or start time; the only call site
            // runs when editStartTime is non-null.
            if (schedule.events[i].name!!.equals(editStartTime!!, ignoreCase = true) && schedule.events[i].mode === mode) {
                scheduledDays.add(schedule.events[i].duration)
            }
        }

        val ctx = applicationContext
        val selectedRepeatDays = PreferenceStore.getString(ctx, "SCHEDULE_REPEAT_DAYS_SELECTED", null)

        // After the clear in onCreate this key is null, so the event's values are written here.
        // Lists are joined with commas, e.g. ["z1", "z2"] becomes "z1,z2", the form onResume
        // splits back; a null list is stored as null.
        if (selectedRepeatDays == null) {
            val repeat = ScheduleFormatter.toJson(scheduledDays)

            PreferenceStore.putString(ctx, "SCHEDULE_REPEAT_DAYS_SELECTED", repeat.toString())
            PreferenceStore.putString(ctx, "SCHEDULE_ZONE_IDS_SELECTED", scheduleZoneIds?.joinToString(","))
            PreferenceStore.putString(ctx, "SCHEDULE_ZONE_NAMES_SELECTED", scheduleZoneNames?.joinToString(","))
            PreferenceStore.putString(ctx, "SCHEDULE_MAP_ID_SELECTED", mapId)
        }
    }

    /**
     * The row is hidden when capabilities are unknown (null) as well as when room schedules are
     * unsupported.
     */
    private fun updateProfileVisibility(robot: Robot) {
        if (RobotCapabilities.forRobot(robot)?.supportsRoomSchedule == true) {
            findViewById<RelativeLayout>(ViewIds.profileItem).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(ViewIds.profileItem).visibility = View.GONE
        }
    }

    fun deleteEntryClick(view: View?) {
        if (!isFinishing) {
            val builder = DialogHelper.createBuilder(this)
            builder.setTitle(R.string.delete_entry_question)
            builder.setCancelable(false)
            builder.setMessage(R.string.delete_entry_question_message)
            // The positive button starts launchDeleteJob, which runs deleteEntryCoroutine on the
            // main-thread scope.
            builder.setPositiveButton(R.string.remove) { _, _ -> launchDeleteJob() }
            builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

            dialog = builder.create()
            dialog!!.show()
            DialogHelper.styleDialog(applicationContext, dialog!!)
        }
    }

    /**
     * The label changes only when the formatter returns text, but selectedTime is always replaced,
     * even with null.
     */
    private fun showTime(time: Date?) {
        ScheduleFormatter.formatTime(time)?.let {
            findViewById<TextView>(ViewIds.timeText).text = it
        }
        selectedTime = time
    }

    /**
     * SINGLE_TOP reuses a picker already on top; the current zone ids are passed so it can show
     * them as the starting selection.
     */
    internal fun openZonesPicker(robot: Robot, map: PersistentMap, zoneIds: ArrayList<String>) {
        val intent = Intent(applicationContext, ZonesPickerActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("ROBOT", robot)
        intent.putExtra("MAP", map)
        intent.putExtra("IS_SCHEDULING_SELECTION", true)
        intent.putExtra("ZONE_IDS", zoneIds)
        startActivity(intent)
    }

    /**
     * Rebuilds every dynamic label from the fields and the preference-held repeat days; it runs on
     * each onResume.
     */
    private fun refreshUi() {
        updateProfileText()
        showTime(selectedTime)
        // show the text below "Repeat" if there are schedule days selected, otherwise remove that text to make the UI less cluttered
        val desc = ScheduleFormatter.describeRepeatDays(PreferenceStore.getString(applicationContext, "SCHEDULE_REPEAT_DAYS_SELECTED", null))
        findViewById<TextView>(ViewIds.repeatDescriptionText).text = desc

        // An empty description means no days are selected, so the line is hidden.
        if (desc == "") {
            findViewById<TextView>(ViewIds.repeatDescriptionText).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.repeatDescriptionText).visibility = View.VISIBLE
        }

        // Hidden only when the robot reports exactly zero zones; a null robot or null zone list
        // fails the comparison and leaves the row shown.
        if (robot?.zoneIds?.size == 0) {
            findViewById<RelativeLayout>(ViewIds.zoneContainer).isEnabled = false
            findViewById<RelativeLayout>(ViewIds.zoneContainer).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(ViewIds.zoneContainer).isEnabled = true
            findViewById<RelativeLayout>(ViewIds.zoneContainer).visibility = View.VISIBLE
        }

        findViewById<RelativeLayout>(ViewIds.profileItem).visibility = View.VISIBLE

        // Null when robot is null, which makes every capability check below false.
        val features = robot?.let { RobotCapabilities.forRobot(it) }

        // leading empty entries (e.g. from splitting an empty string) do not count as a selection
        if (features?.supportsMultipleZones == true &&
            scheduleZoneIds?.dropWhile { it.isEmpty() }?.isNotEmpty() == true &&
            scheduleZoneNames?.dropWhile { it.isEmpty() }?.isNotEmpty() == true
        ) {
            // Multi-zone robots show only the first selected zone's name.
            findViewById<TextView>(ViewIds.zoneDescriptionText).text = scheduleZoneNames!![0]
        } else if (features?.supportsZonePicker == true &&
            scheduleZoneIds?.dropWhile { it.isEmpty() }?.isNotEmpty() == true &&
            scheduleZoneNames?.dropWhile { it.isEmpty() }?.isNotEmpty() == true
        ) {
            // A single id shows the names joined with " -> ", e.g. ["Kitchen"] shows "Kitchen";
            // two or more ids show the generic multiple-zones text.
            if ((scheduleZoneIds?.dropWhile { it.isEmpty() }?.size ?: 1) == 1) {
                findViewById<TextView>(ViewIds.zoneDescriptionText).text = scheduleZoneNames?.joinToString(" -> ")
            } else {
                findViewById<TextView>(ViewIds.zoneDescriptionText).text = NeatoApplication.getInstance().getString(R.string.multiple_zones)
            }
        } else if (robot?.zoneIds?.size == 1) {
            findViewById<TextView>(ViewIds.zoneDescriptionText).text = robot!!.zoneNames[0]
        } else {
            findViewById<TextView>(ViewIds.zoneDescriptionText).text = NeatoApplication.getInstance().getString(R.string.all_areas)
        }
        updateProfileText()
    }

    /**
     * Casts its host to AddCleaningDaysZonesActivity, so it works only when shown from this
     * activity. It opens on selectedTime's hour and minute, or on the current time when none is
     * set.
     */
    class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val c = Calendar.getInstance()
            var hour = c.get(Calendar.HOUR_OF_DAY)
            var minute = c.get(Calendar.MINUTE)

            if ((activity as AddCleaningDaysZonesActivity).selectedTime != null) {
                c.time = (activity as AddCleaningDaysZonesActivity).selectedTime
                hour = c.get(Calendar.HOUR_OF_DAY)
                minute = c.get(Calendar.MINUTE)
            }

            // The themed constructor is used from Lollipop on; older versions get the default
            // dialog style.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                TimePickerDialog(activity, R.style.DialogTheme, this, hour, minute, DateFormat.is24HourFormat(activity))
            else
                TimePickerDialog(activity, this, hour, minute, DateFormat.is24HourFormat(activity))
        }

        /**
         * Builds today's date at the picked hour and minute, with seconds and milliseconds zeroed,
         * so a later formatStorageTime round trip is stable.
         */
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            val c = Calendar.getInstance()
            c.set(Calendar.HOUR_OF_DAY, hourOfDay)
            c.set(Calendar.MINUTE, minute)
            c.set(Calendar.SECOND, 0)
            c.set(Calendar.MILLISECOND, 0)

            val selectedTime = c.time
            (activity as AddCleaningDaysZonesActivity).showTime(selectedTime)
        }
    }

    /**
     * Keys shared by intent extras, the saved-state bundle and preferenceStore; each value equals
     * its name, which is what makes the literal "EVENTS_LIST" line up.
     */
    companion object {
        private var ECO_MODE = "ECO_MODE"
        private var EVENTS_LIST = "EVENTS_LIST"
        private var EDIT_START_TIME = "EDIT_START_TIME"
        private var EDIT_ECO_MODE = "EDIT_ECO_MODE"
        private var EDIT_ZONE_IDS = "EDIT_ZONE_IDS"
        private var EDIT_ZONE_NAMES = "EDIT_ZONE_NAMES"
        private var EDIT_ZONE_MAP_ID = "EDIT_ZONE_MAP_ID"
        private var SCHEDULE_EVENT_ZONE_IDS = "SCHEDULE_EVENT_ZONE_IDS"
        private var SCHEDULE_EVENT_ZONE_NAMES = "SCHEDULE_EVENT_ZONE_NAMES"
        private var SCHEDULE_EVENT_MAP_ID = "SCHEDULE_EVENT_MAP_ID"
        private var SELECTED_TIME = "SELECTED_TIME"
    }
}

/*
 * Coroutine body that the home navigator launches on the main dispatcher when scheduling is
 * picked. It shows progress around the schedule request and stops with a generic error unless the
 * reply's result is "ok". It then clears the stored repeat-day selection and starts the
 * add-cleaning-days screen with the robot and its parsed events.
 */
package com.jalnomex.android.app.menu

import android.content.Intent
import com.jalnomex.android.app.home.HomeActivity
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.scheduling.base.addcleaningdays.AddCleaningDaysActivity
import com.jalnomex.android.app.robot.scheduling.zones.addcleaningdays.AddCleaningDaysZonesActivity
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.robots.capabilities.RobotCapabilities
import com.jalnomex.android.utils.ScheduleEventLoader
import kotlinx.coroutines.CoroutineScope
import org.koin.java.KoinJavaComponent
import kotlin.coroutines.Continuation

/**
 * Loads the robot's schedule and opens the add-cleaning-days screen on it, with no days chosen yet:
 * the zones version when the robot's schedule names zones.
 */
class OpenSchedulingCoroutine(
    private val activity: HomeActivity,
    private val robot: Robot,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.showProgress()
        val reply = KoinJavaComponent.get(NucleoRepository::class.java).getSchedule(robot)
        activity.hideProgress()
        // Any result other than "ok", null included, counts as a failure; progress is already
        // hidden by this point.
        if (reply.result != "ok") {
            activity.showGenericError()
            return
        }
        PreferenceStore.remove(activity, "SCHEDULE_REPEAT_DAYS_SELECTED")
        // The zones screen is chosen only when the robot's capabilities report room scheduling;
        // unknown capabilities (null) give the plain screen.
        val zones = RobotCapabilities.forRobot(robot)?.supportsRoomSchedule == true
        activity.startActivity(Intent(activity, if (zones) AddCleaningDaysZonesActivity::class.java else AddCleaningDaysActivity::class.java)
            .putExtra("ROBOT", robot)
            .putExtra("EVENTS_LIST", ScheduleEventLoader.fromJson(reply.data)))
    }
}

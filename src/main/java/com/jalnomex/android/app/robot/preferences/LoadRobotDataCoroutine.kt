package com.jalnomex.android.app.robot.preferences

import com.jalnomex.android.R
import com.jalnomex.android.clients.nucleo.NucleoRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.java.KoinJavaComponent

/** Asks the robot for its state again and rebuilds the settings list from it. */
class LoadRobotDataCoroutine(private val activity: RobotSettingsActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The state is set on the activity's own robot object, and the fragment rebuilds from that
        // object.
        activity.robot.state = KoinJavaComponent.get(NucleoRepository::class.java).getRobotState(activity.robot)
        // With no settings fragment attached, the state is still updated but no list is rebuilt.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.robot_settings_fragment) as RobotSettingsFragment?
        fragment?.setRobot(activity.robot)
    }
}

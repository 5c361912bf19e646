/*
 * Holds the robot, from setup or saved state, and on the button asks the robot server to start
 * exploring. Progress shows during the request; an "ok" reply becomes the robot's state and closes
 * the activity, any other reply shows a refusal message.
 */
package com.jalnomex.android.app.robot.exploration.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.nucleo.NucleoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/** Sends the robot exploring the home to make a floor plan; the screen closes once it has set off. */
class StartExplorationFragment : Fragment() {
    /**
     * Main-thread scope, cancelled in onDestroy, so a reply after destruction is dropped.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var robot: Robot? = null

    fun setup(robot: Robot?) {
        this.robot = robot
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a saved robot replaces the one from setup; a missing one leaves it untouched.
        savedInstanceState?.getParcelable<Robot>("ROBOT")?.let { robot = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.start_exploration_fragment, container, false).apply {
            findViewById<View>(R.id.startExplorationButton).setOnClickListener { start() }
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("ROBOT", robot)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun start() {
        // Without a robot the tap sends nothing.
        val robot = robot ?: return
        val activity = activity as BaseActivity
        scope.launch {
            activity.showProgress()
            val state = KoinJavaComponent.get(NucleoRepository::class.java).startExploration(robot)
            activity.hideProgress()
            // Any letter case of "ok" is accepted.
            if (state.result.equals("ok", ignoreCase = true)) {
                // The reply replaces the robot's last known state.
                robot.state = state
                activity.finish()
            } else {
                activity.showMessage(getString(R.string.robot_command_refused))
            }
        }
    }
}

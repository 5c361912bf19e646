/*
 * Holds the robot and its explored map, given through setup or restored from saved state, and on
 * the button sends the map id to the robot server. A progress indicator covers the request; an
 * "ok" result drops the robot's pending exploration from the session and closes the activity,
 * anything else shows a refusal message.
 */
package com.jalnomex.android.app.robot.exploration.accept

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.managers.session.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Keeps the map the robot explored as its floor plan; once the robot took it, the exploration is no
 * longer pending and the screen closes.
 */
class AcceptExplorationFragment : Fragment() {
    private val scope = CoroutineScope(Dispatchers.Main)
    private var robot: Robot? = null
    private var map: PersistentMap? = null

    /**
     * Without this call or a saved state, the button does nothing.
     */
    fun setup(robot: Robot?, map: PersistentMap?) {
        this.robot = robot
        this.map = map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the saved robot and map come back here.
        if (savedInstanceState != null) {
            robot = savedInstanceState.getParcelable("ROBOT")
            map = savedInstanceState.getParcelable("MAP")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.accept_exploration_fragment, container, false).apply {
            findViewById<View>(R.id.acceptExplorationButton).setOnClickListener { accept() }
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("ROBOT", robot)
        outState.putParcelable("MAP", map)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun accept() {
        // A missing robot, map or map id makes the tap do nothing.
        val robot = robot ?: return
        val mapId = map?.id ?: return
        val activity = activity as BaseActivity
        scope.launch {
            activity.showProgress()
            // finally hides the progress even when the request throws; the exception still ends
            // the coroutine.
            val state = try {
                KoinJavaComponent.get(NucleoRepository::class.java).acceptExploration(robot, mapId)
            } finally {
                activity.hideProgress()
            }
            if (state.result.equals("ok", ignoreCase = true)) {
                // Clears the exploration kept for this serial in the session.
                SessionManager.INSTANCE.removeExploration(robot.serial)
                activity.finish()
            } else {
                activity.showMessage(getString(R.string.robot_command_refused))
            }
        }
    }
}

/*
 * Hosts the fragment that lists a robot's networks and hands it the robot. onCreate takes the
 * robot from the intent extras, lets saved state replace it, then passes it to the fragment
 * declared in the layout before setting up a back-only toolbar. The robot is saved again in
 * onSaveInstanceState.
 */
package com.jalnomex.android.app.robot.networks.networklist

import android.os.Bundle
import android.os.Parcelable
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.views.NeatoToolbar

class RobotNetworksActivity : BaseActivity() {
    /**
     * Set from the extras or the saved state; onSaveInstanceState reads it, so it must be set by
     * then.
     */
    lateinit var robot: Robot

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_robot_networks_list)

        val extras = intent.extras

        if (extras != null) {
            this.robot = extras.getParcelable<Parcelable>(KEY_ROBOT) as Robot
        }

        // Runs after the extras, so a saved robot replaces the one from the intent.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }

        // Called once robot is final for this creation, so the fragment gets the same robot that
        // will be saved.
        loadNetworksFragment()

        findViewById<NeatoToolbar>(ViewIds.toolbar).let{
            it.setNavigationIcon(R.drawable.back);
            it.setNavigationContentDescription(R.string.accessibility_back_or_close_button)
            it.setTitle(getString(R.string.title_activity_robot_networks))
            it.setNavigationOnClickListener(BackClickListener(this));
        }


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_ROBOT, robot)
    }

    private fun restoreState(inState: Bundle) {
        this.robot = inState.getParcelable(KEY_ROBOT)!!
    }

    private fun loadNetworksFragment() {
        // The fragment comes from the layout; if none is found, the safe call skips the
        // assignment.
        val fragment = supportFragmentManager.findFragmentById(R.id.robot_networks_fragment) as RobotNetworksFragment?
        fragment?.robot = this.robot
    }

    companion object {
        val KEY_ROBOT = "ROBOT"
    }
}

/*
 * Settings screen for one robot. onCreate takes the robot from the extras, titles the toolbar with
 * its name, lets saved state replace the robot, then passes it to the settings fragment in the
 * layout. Each onResume picks up a name left by the edit-name screen. Deleting asks for
 * confirmation in a dialog whose remove button runs RemoveRobotClickListener with this activity. A
 * main-thread coroutine scope and a Koin-injected BeehiveRepository are exposed as internal for
 * helpers such as LoadRobotDataCoroutine.
 */
package com.jalnomex.android.app.robot.preferences

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.home.HomeActivity
import com.jalnomex.android.app.robot.editname.RobotEditNameActivity
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.helpers.dialog.DialogHelper
import com.jalnomex.android.views.NeatoToolbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class RobotSettingsActivity : BaseActivity() {

    /**
     * Set from the extras; the toolbar title reads robot.name with !!, so both robot and its name
     * must be set.
     */
    lateinit var robot: Robot


    /**
     * Parent of coroutines launched in scope, which run on the main dispatcher.
     */
    private val job = Job()
    internal val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Resolved lazily by Koin on first access.
     */
    internal val beehiveRepository: BeehiveRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_robot_settings)

        val extras = intent.extras
        if (extras != null) {
            this.robot = extras.getParcelable(KEY_ROBOT)!!
        }
        findViewById<NeatoToolbar>(ViewIds.toolbar).let {
            it.setNavigationIcon(R.drawable.close);
            it.setNavigationContentDescription(R.string.accessibility_back_or_close_button)
            it.setTitle(robot.name!!)
            it.setNavigationOnClickListener(NavigationClickListener(this))
            it.setOnMenuItemClickListener(MenuItemClickListener(this))
            it.inflateMenu(R.menu.menu_robot_settings)
        }

        // Restore runs after the toolbar title is set, so the title is set again from the saved
        // copy, which holds a name changed before recreation.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
            findViewById<NeatoToolbar>(ViewIds.toolbar).title = robot.name!!
        }


        // Runs after any restore, so the fragment gets the saved copy of the robot.
        val fragment = supportFragmentManager.findFragmentById(R.id.robot_settings_fragment) as RobotSettingsFragment?
                fragment?.setRobot(this.robot)
    }

    override fun onResume() {
        super.onResume()
        // The edit-name screen leaves a new name in a static field; the resume after it copies it
        // into robot and the toolbar title and clears it, so no other robot's screen takes it.
        if (RobotEditNameActivity.savedName != null) {
            robot.name = RobotEditNameActivity.savedName
            RobotEditNameActivity.savedName = null
            val toolbar = findViewById<View>(R.id.toolbar) as NeatoToolbar
            toolbar.title = robot.name!!
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved robot keeps any name taken from the edit-name screen in onResume.
        outState.putParcelable(KEY_ROBOT, robot)
    }

    private fun restoreState(savedInstanceState: Bundle) {
        this.robot = savedInstanceState.getParcelable<Parcelable>(KEY_ROBOT) as Robot
    }

    private fun loadRobotData() {

        // The coroutine body gets this activity and runs in scope on the main thread.
        scope.launch(block = LoadRobotDataCoroutine(this@RobotSettingsActivity))
    }

    fun deleteRobotClick(view: View) {
        // Skips the dialog when the activity is already finishing.
        if (!isFinishing) {
            val alertBuilder = DialogHelper.createBuilder(this)
            alertBuilder.setTitle(R.string.delete_robot_question)
            alertBuilder.setCancelable(false)
            alertBuilder.setMessage(R.string.delete_robot_question_message)
            alertBuilder.setPositiveButton(R.string.remove, RemoveRobotClickListener(this))
            alertBuilder.setNegativeButton(R.string.cancel, CancelClickListener)
            // dialog is an inherited property, so the created dialog is kept on the activity.
            dialog = alertBuilder.create()
            if (dialog != null) {
                dialog?.show()
            }
            // Styling is applied after the dialog is shown.
            DialogHelper.styleDialog(applicationContext, dialog!!)
        }
    }

    internal fun openHome() {
        val intent = Intent(applicationContext, HomeActivity::class.java)
        // Clears the task so the home screen is the only activity left.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

     companion object {
         /**
          * Key shared by the intent extras and the saved state.
          */
         val KEY_ROBOT = "ROBOT"
     }
}

/*
 * Shows one switch for the robot's cleaning mode and sends each flip to the robot server. The view
 * model, restored from saved state or built from the "ROBOT" argument, holds the robot and the
 * confirmed mode. The model and the robot's state change only after the server answers "ok"; any
 * other answer shows a refusal message.
 */
package com.jalnomex.android.app.robot.cleaningoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.cleaningoptions.viewmodel.CleaningOptionsViewModel
import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.nucleo.NucleoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * The robot's cleaning mode (argument "ROBOT"): turbo on, or eco. Switching sends the mode to the
 * robot, which cleans in it from then on.
 */
class CleaningOptionsFragment : Fragment() {
    /**
     * Main-thread scope for the requests, cancelled in onDestroy so a late reply does not touch a
     * destroyed fragment.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private lateinit var viewModel: CleaningOptionsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cleaning_options_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A saved model wins over the arguments, so recreation keeps the last confirmed mode;
        // otherwise any mode but ECO, a missing state included, starts as turbo.
        viewModel = savedInstanceState?.getParcelable(KEY_MODEL) ?: CleaningOptionsViewModel().apply {
            robot = requireArguments().getParcelable<Robot>("ROBOT")
            setTurboMode(robot?.state?.mode != CleaningMode.ECO)
        }
        val turbo = view.findViewById<SwitchCompat>(R.id.turboModeSwitch)
        turbo.isChecked = viewModel.isTurboMode
        // Attached after isChecked is set, so restoring the switch sends no command.
        turbo.setOnCheckedChangeListener { _, checked -> save(checked) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_MODEL, viewModel)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun save(turbo: Boolean) {
        val robot = viewModel.robot ?: return
        scope.launch {
            val state = KoinJavaComponent.get(NucleoRepository::class.java)
                .setCleaningMode(robot, if (turbo) CleaningMode.TURBO else CleaningMode.ECO)
            // Only "ok", in any letter case, counts as accepted; then the model and the robot take
            // the server's reply.
            if (state.result.equals("ok", ignoreCase = true)) {
                viewModel.setTurboMode(turbo)
                robot.state = state
            } else {
                (activity as BaseActivity?)?.showMessage(getString(R.string.robot_command_refused))
            }
        }
    }

    companion object {
        private const val KEY_MODEL = "MODEL"
    }
}

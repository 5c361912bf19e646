package com.jalnomex.android.controllers.cleaning

import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.clients.nucleo.NucleoRepository
import org.koin.java.KoinJavaComponent

/** Stops a robot's cleaning through its robot server; the reply is the robot's state after it. */
class CleaningController {
    /**
     * Looked up in Koin when the controller is made, so Koin must be started by then.
     */
    private val nucleoRepository = KoinJavaComponent.get(NucleoRepository::class.java)

    suspend fun stopCleaning(robot: Robot) = nucleoRepository.stopCleaning(robot)
}

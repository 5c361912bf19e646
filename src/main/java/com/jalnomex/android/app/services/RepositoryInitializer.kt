package com.jalnomex.android.app.services

import com.jalnomex.android.clients.nucleo.NucleoRepository
import org.koin.java.KoinJavaComponent

/** Hands the robot state service the robot client. */
class RepositoryInitializer(
    service: RobotStateService,
    qualifier: Any?,
    parameters: Any?
) {
    /**
     * Asks Koin on each call; Koin must be started first.
     */
    fun get(): NucleoRepository = KoinJavaComponent.get(NucleoRepository::class.java)
}

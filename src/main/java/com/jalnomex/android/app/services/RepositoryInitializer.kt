package com.jalnomex.android.app.services

import com.jalnomex.android.clients.nucleo.NucleoRepository
import org.koin.java.KoinJavaComponent

/** Hands the robot state service the robot client. */
class RepositoryInitializer(
    private val service: RobotStateService,
    private val qualifier: Any?,
    private val parameters: Any?
) {
    fun get(): NucleoRepository = KoinJavaComponent.get(NucleoRepository::class.java)
}

package com.jalnomex.android.app.services

import com.jalnomex.android.clients.nucleo.NucleoRepository
import org.koin.java.KoinJavaComponent

/** Hands the service the robot client when it is first needed. */
class NucleoRepositoryProvider(
    service: FloorPlanFailService,
    qualifier: Any?,
    parameters: Any?
) : () -> NucleoRepository {
    /**
     * Resolved from Koin at call time, so Koin must be started before first use.
     */
    override fun invoke(): NucleoRepository = KoinJavaComponent.get(NucleoRepository::class.java)
}

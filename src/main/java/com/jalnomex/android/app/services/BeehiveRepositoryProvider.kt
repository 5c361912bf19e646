package com.jalnomex.android.app.services

import com.jalnomex.android.clients.beehive.BeehiveRepository
import org.koin.java.KoinJavaComponent

/** Hands the service the account client when it is first needed. */
class BeehiveRepositoryProvider(
    service: FloorPlanFailService,
    qualifier: Any?,
    parameters: Any?
) : () -> BeehiveRepository {
    /**
     * Resolved from Koin at call time, so Koin must be started before first use.
     */
    override fun invoke(): BeehiveRepository = KoinJavaComponent.get(BeehiveRepository::class.java)
}

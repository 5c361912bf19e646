package com.jalnomex.android.app.robot.editname

import com.jalnomex.android.clients.beehive.BeehiveRepository
import org.koin.java.KoinJavaComponent

/** Hands the rename screen the account client when it is first needed. */
class BeehiveRepositoryProvider(
    private val activity: RobotEditNameActivity,
    private val qualifier: Any?,
    private val parameters: Any?
) : () -> BeehiveRepository {
    /**
     * Resolved from Koin when called, not when constructed, so the graph must be ready by the
     * first call.
     */
    override fun invoke(): BeehiveRepository = KoinJavaComponent.get(BeehiveRepository::class.java)
}

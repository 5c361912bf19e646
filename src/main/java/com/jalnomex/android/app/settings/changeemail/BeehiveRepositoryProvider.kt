package com.jalnomex.android.app.settings.changeemail

import com.jalnomex.android.clients.beehive.BeehiveRepository
import org.koin.java.KoinJavaComponent

/** Hands the screen the account client when it is first needed. */
class BeehiveRepositoryProvider(
    private val activity: ChangeEmailActivity,
    private val qualifier: Any?,
    private val parameters: Any?
) : () -> BeehiveRepository {
    /**
     * Resolved from Koin at call time, so Koin must be started before first use.
     */
    override fun invoke(): BeehiveRepository = KoinJavaComponent.get(BeehiveRepository::class.java)
}

package com.jalnomex.android.app.splashscreen

import com.jalnomex.android.clients.beehive.BeehiveRepository
import org.koin.java.KoinJavaComponent

/** Hands the splash screen the account client when it is first needed. */
class RepositoryFactory(
    private val activity: SplashScreenActivity,
    private val qualifier: Any?,
    private val parameters: Any?
) : () -> BeehiveRepository {
    /**
     * Koin supplies its BeehiveRepository binding; the qualifier and parameters are not used.
     */
    override fun invoke(): BeehiveRepository = KoinJavaComponent.get(BeehiveRepository::class.java)
}

package com.jalnomex.android.app.changelocale.services

import com.jalnomex.android.clients.beehive.BeehiveRepository
import org.koin.java.KoinJavaComponent

/** Hands the service the account client when it is first needed. */
class RepositoryProvider(
    private val service: ChangeLocaleJobService,
    private val qualifier: Any?,
    private val parameters: Any?
) : () -> BeehiveRepository {
    /**
     * The service, qualifier and parameters are ignored, and Koin's single account client is
     * always returned.
     */
    override fun invoke(): BeehiveRepository = KoinJavaComponent.get(BeehiveRepository::class.java)
}

package com.jalnomex.android.app.signin

import com.jalnomex.android.clients.beehive.BeehiveRepository
import org.koin.java.KoinJavaComponent

/** Hands the sign-in screen the account client when it is first needed. */
class BeehiveRepositoryInitializer(
    private val activity: SignInActivity,
    private val qualifier: Any?,
    private val parameters: Any?
) : () -> BeehiveRepository {
    /**
     * Koin returns its binding for BeehiveRepository; the qualifier and parameters are unused
     * here.
     */
    override fun invoke(): BeehiveRepository = KoinJavaComponent.get(BeehiveRepository::class.java)
}

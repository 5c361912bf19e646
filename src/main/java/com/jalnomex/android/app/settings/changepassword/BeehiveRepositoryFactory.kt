package com.jalnomex.android.app.settings.changepassword

import com.jalnomex.android.clients.beehive.BeehiveRepository
import org.koin.java.KoinJavaComponent

/** Hands the screen the account client when it is first needed. */
class BeehiveRepositoryFactory(
    private val activity: ChangePasswordActivity,
    private val qualifier: Any?,
    private val parameters: Any?
) : () -> BeehiveRepository {
    /**
     * Koin returns whatever its module binds to BeehiveRepository. The qualifier and parameters
     * are not passed on.
     */
    override fun invoke(): BeehiveRepository = KoinJavaComponent.get(BeehiveRepository::class.java)
}

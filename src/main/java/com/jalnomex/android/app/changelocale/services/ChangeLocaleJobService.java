package com.jalnomex.android.app.changelocale.services;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.utils.AppLogger;
import com.jalnomex.android.utils.LocaleProvider;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.C;
import kotlinx.coroutines.D;
import kotlinx.coroutines.Q;
import kotlinx.coroutines.ha;
import kotlinx.coroutines.ka;

/**
 * Handles locale changes reported by ChangeLocaleReceiver in a background task.
 */
public final class ChangeLocaleJobService extends JobIntentService {
    public static final Companion Companion = new Companion();
    /**
     * The same id must be used for every enqueue of this service, because JobIntentService ties
     * the job id to the service class.
     */
    private static int JOB_ID = 1298;
    /**
     * The repository is built on the first getRepository call, not when the service is created.
     */
    private final Lazy repository = LazyKt.lazy(new RepositoryProvider(this, null, null));
    private final ha job = ka.a(null, 1, null);
    private final C scope = D.a(Q.b().plus(job));

    @Override
    protected void onHandleWork(Intent intent) {
        // The locale is read when the work is handled, not when it was broadcast, so any later
        // change is the one that gets sent.
        String locale = LocaleProvider.INSTANCE.getCurrentLocale();
        AppLogger.INSTANCE.debug("ChangeLocaleJobService", "Locale is changed :" + locale);
        // Each work item starts its own ChangeLocaleTask on scope, holding the locale read above.
        kotlinx.coroutines.d_2.a(scope, null, null, new ChangeLocaleTask(this, locale, null), 3, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.INSTANCE.debug("ChangeLocaleJobService", "Destroying service ChangeLocaleJobService");
    }

    public final BeehiveRepository getRepository() {
        return (BeehiveRepository) repository.getValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; work arrives only through enqueueChangeLocaleWork.
        return null;
    }

    public static final class Companion {
        private Companion() {}

        public final void enqueueChangeLocaleWork(Context context, Intent work) {
            JobIntentService.enqueueWork(context, ChangeLocaleJobService.class, JOB_ID, work);
        }
    }
}

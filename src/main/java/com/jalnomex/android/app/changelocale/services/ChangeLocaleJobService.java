/*
 * Runs locale-change work queued through enqueueChangeLocaleWork, which goes through
 * JobIntentService under a fixed job id. onHandleWork reads the current locale and launches
 * ChangeLocaleTask in a scope on the IO dispatcher. It returns without waiting for that task. The
 * repository is built lazily by RepositoryProvider on the first getRepository call and is then
 * reused for the life of the service object.
 */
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

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Handles locale changes reported by ChangeLocaleReceiver in a background task.
 */
public final class ChangeLocaleJobService extends JobIntentService {
    public static final Companion Companion = new Companion();
    /**
     * JobIntentService expects the same job id for all work enqueued for one service class, so
     * every call to enqueueChangeLocaleWork uses this value.
     */
    private static int JOB_ID = 1298;
    private final Lazy repository = LazyKt.lazy(new RepositoryProvider(this, null, null));
    /**
     * Every task launched in scope becomes a child of this job, so all of them can be cancelled
     * together through it.
     */
    private final Job job = JobKt.Job(null);
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(job));

    @Override
    protected void onHandleWork(Intent intent) {
        String locale = LocaleProvider.INSTANCE.getLocale();
        AppLogger.INSTANCE.debug("ChangeLocaleJobService", "Locale is changed :" + locale);
        // The locale is read before the launch and passed into the task, so the task works with
        // the value captured at this moment even though it runs after onHandleWork has returned.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChangeLocaleTask(this, locale, null));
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
        // Work arrives only through enqueueChangeLocaleWork; from API 26 the job scheduler binds here.
        return super.onBind(intent);
    }

    public static final class Companion {
        private Companion() {}

        public final void enqueueChangeLocaleWork(Context context, Intent work) {
            JobIntentService.enqueueWork(context, ChangeLocaleJobService.class, JOB_ID, work);
        }
    }
}

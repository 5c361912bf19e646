/*
 * Reacts to a locale broadcast by logging the locale now reported and queuing the same intent on
 * ChangeLocaleJobService, so that the follow-up work runs there instead of inside onReceive.
 */
package com.jalnomex.android.app.changelocale.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnomex.android.app.changelocale.services.ChangeLocaleJobService;
import com.jalnomex.android.utils.AppLogger;
import com.jalnomex.android.utils.LocaleProvider;

public final class ChangeLocaleReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.INSTANCE.debug("ChangeLocaleReceiver", "Locale changed, now is = " + LocaleProvider.INSTANCE.getLocale());
        // The broadcast intent is passed on unchanged as the queued work item.
        ChangeLocaleJobService.Companion.enqueueChangeLocaleWork(context, intent);
    }

    public static final class Companion {
        private Companion() {}
    }
}

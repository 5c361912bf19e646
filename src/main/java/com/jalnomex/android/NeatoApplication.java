/*
 * Holds the process-wide application object and the settings read at startup. The constructor
 * stores the instance in a static field so that the static getters and the Companion can reach the
 * application context. onCreate then runs the bootstrap, copies the China-build flag and vendor
 * name from resources into static fields, and starts Koin with an init callback. Until onCreate
 * runs, the vendor name stays "neato" and the flag stays false. The Companion's logout can clear
 * stored login values and the session, and it always restarts the app at the boot screen.
 */
package com.jalnomex.android;

import android.content.Context;
import android.content.Intent;

import com.jalnomex.android.app.boot.BootActivity;
import com.jalnomex.android.core.startup.ApplicationBootstrap;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.managers.session.SessionManager;

public final class NeatoApplication extends androidx.multidex.MultiDexApplication {
    private static boolean chinaBuild;
    public static NeatoApplication instance;
    public static final Companion Companion = new Companion();
    private static String vendorName = "neato";

    /**
     * The instance is assigned here, before onCreate, so getAppContext, getInstance and the
     * Companion work as soon as the process creates the application.
     */
    public NeatoApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationBootstrap.init(this);
        chinaBuild = getApplicationContext().getResources().getBoolean(R.bool.is_china_build);
        vendorName = getApplicationContext().getResources().getString(R.string.nucleo_vendor_name);
        org.koin.core.context.GlobalContextExtKt.startKoin(org.koin.core.context.GlobalContext.INSTANCE, new ApplicationInitCallback(this));
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static NeatoApplication getInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {}

        public final Context getContext() {
            return instance.getApplicationContext();
        }

        public final String getVendorName() {
            return vendorName;
        }

        public final boolean getChinaBuild() {
            return chinaBuild;
        }

        /**
         * When shouldDeleteToken is false, the stored token, remember-me flag, country code and
         * session are all kept, and only the restart runs.
         */
        public final void logout(boolean shouldDeleteToken) {
            if (shouldDeleteToken) {
                PreferenceStore.INSTANCE.remove(getContext(), "REMEMBER_ME");
                PreferenceStore.INSTANCE.remove(getContext(), "ACCESS_TOKEN");
                PreferenceStore.INSTANCE.remove(getContext(), "USER_COUNTRY_CODE");
                SessionManager.INSTANCE.clear();
            }

            Intent bootIntent = new Intent(getContext(), BootActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting from the application context.
            // FLAG_ACTIVITY_CLEAR_TASK removes the existing activities, so the boot screen is left
            // alone in a fresh task.
            bootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(bootIntent);
        }
    }

    /** Set to leave out the robot's network scan on the add-network screen; nothing in the app sets it. */
    public static boolean skipNetworkScan;
    /** While true the easy Wi-Fi screens make no robot requests; nothing in the app sets it. */
    public static boolean offlineMode;
}

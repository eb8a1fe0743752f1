package com.pelronix.reilcrm.app;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.androidnetworking.AndroidNetworking;
import com.pelronix.reilcrm.preference.TKPrefs;

/**
 * The application. It gives TKPrefs its context, starts the download library and WorkManager,
 * and keeps whether the main activity is in the foreground. Callers create their own
 * AppController to ask, so the flag is static.
 */
public class AppController extends Application {

    private static boolean sActivityVisible;
    private static boolean sWorkManagerInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        TKPrefs.INSTANCE.init(this);
        AndroidNetworking.initialize(this);
        synchronized (AppController.class) {
            if (!sWorkManagerInitialized) {
                WorkManager.initialize(this, new Configuration.Builder().build());
                sWorkManagerInitialized = true;
            }
        }
    }

    public boolean isActivityVisible() {
        return sActivityVisible;
    }

    public void activityResumed() {
        sActivityVisible = true;
    }

    public void activityPaused() {
        sActivityVisible = false;
    }
}

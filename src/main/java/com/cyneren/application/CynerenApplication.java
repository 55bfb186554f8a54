/*
 * Stores the application as a static context at startup, and sets up logging only when the Play
 * Core check has not disabled the app for missing required splits.
 */
package com.cyneren.application;

import android.app.Application;
import android.content.Context;

import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;

import core.log.api.Logger;

public class CynerenApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            return;
        }

        Logger.init(this);
    }
}

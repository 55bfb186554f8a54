/*
 * Stand-in for Play Core's missing-splits check: an app whose manifest meta-data
 * "com.android.vending.splits.required" is true must have its splits installed.
 */
package com.google.android.play.core.missingsplits;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MissingSplitsManager {
    final Context context;

    MissingSplitsManager(Context context) {
        this.context = context;
    }

    /** True only when required splits are missing. */
    public boolean disableAppIfMissingRequiredSplits() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean required = info.metaData != null
                    && info.metaData.getBoolean("com.android.vending.splits.required", false);
            // This only reports the state. Play Core also disables the app's components when
            // splits are missing; this stub disables nothing.
            return required && (info.splitNames == null || info.splitNames.length == 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Stand-in for Play Core's missing-splits check, which no registry serves here.
 */
package com.google.android.play.core.missingsplits;

import android.content.Context;

public class MissingSplitsManagerFactory {
    public static MissingSplitsManager create(Context context) {
        return new MissingSplitsManager(context);
    }
}

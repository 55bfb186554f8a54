package com.cyneren.application;

import android.app.Application;
import android.content.Context;

import b.c.a.j;
import b.e.a.b.a.e.b_2;
import b.e.a.b.a.e.d_2;

public class CynerenApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the early return, so appContext is set in every case.
        appContext = this;

        if (((d_2) b_2.a(this)).b()) {
            return;
        }

        j.a(this);
    }
}

/*
 * Tests the settings and about screens as reached from the app-selection screen's menu. Each test
 * first starts that host with a fake system camera app installed, and queues its background tasks
 * instead of running them. Settings tests open PreferenceActivity, change preferences, and check
 * the list of changed keys it returns and how the host reloads. About tests check the version
 * label, the feedback mail the contact button builds, and the word-capitalising helper behind its
 * device line.
 */
package com.cyneren.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;


import app.preview.ApplicationsFragment;
import app.preview.SettingsFragment;

import com.cyneren.R;
import com.cyneren.activities.AboutActivity;
import com.cyneren.activities.ApplicationSelectionActivity;
import com.cyneren.activities.PreferenceActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
    /**
     * The application context shared by every test; the package manager and string resources are
     * read through it.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Background tasks are queued here by the executor set in startHost, so each test decides when
     * they run. It can also count how many were started.
     */
    final List<Runnable> tasks = new ArrayList<>();
    ApplicationSelectionActivity host;

    /**
     * The host is built before each test with the fake camera package in place. Its queued load
     * tasks are run, so every test starts with the app list already shown.
     */
    @Before
    public void startHost() {
        // Nothing queued runs until runTasks is called. The settings test relies on this to see
        // exactly one task after the result is delivered.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        PackageInfo camera = new PackageInfo();
        camera.packageName = "com.android.camera2";
        camera.applicationInfo = new ApplicationInfo();
        camera.applicationInfo.packageName = camera.packageName;
        // FLAG_SYSTEM marks the camera as a system app. It is only listed once the
        // hide-system-apps preference is turned off, which the first test checks.
        camera.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        camera.applicationInfo.sourceDir = "/system/app/Camera2/Camera2.apk";
        shadowOf(context.getPackageManager()).installPackage(camera);
        // The launch intent for this app's own package, so the host starts the same way it does
        // from the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        host = Robolectric.buildActivity(ApplicationSelectionActivity.class, launch).setup().get();
        runTasks();
    }

    /**
     * Tasks are taken first-in first-out. A task queued by a running task is run in the same loop,
     * because the emptiness check is repeated. Idling the main looper for a second then runs
     * whatever the tasks posted, including delayed messages.
     */
    void runTasks() {
        while (!tasks.isEmpty()) tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Picks the settings item in the host's menu. It returns the request the host started for a
     * result, and fails unless that request targets PreferenceActivity. The intent it holds is
     * later used to build the settings screen and to deliver the result back.
     */
    ShadowActivity.IntentForResult openSettings() {
        assertTrue(shadowOf(host).clickMenuItem(R.id.action_preferences));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Settings live in a SettingsFragment placed in content_frame. Each preference is found by the
     * string resource that holds its key.
     */
    Preference pref(PreferenceActivity activity, int key) {
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        return settings.findPreference(activity.getString(key));
    }

    /**
     * Builds the expected text-size summary by filling the format resource with a label such as
     * "14sp (Medium)".
     */
    String summary(String size) {
        return context.getString(R.string.pref_display_font_size_summary, size);
    }

    @Test
    public void settingsShowDefaultsAndReportChangesToTheHost() {
        ShadowActivity.IntentForResult started = openSettings();
        ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class, started.intent).setup();
        PreferenceActivity prefs = controller.get();
        PreferenceScreen screen = ((SettingsFragment) prefs.getFragmentManager().findFragmentById(R.id.content_frame)).getPreferenceScreen();
        // The screen must show exactly thirteen preferences. Any preference that is neither a
        // checkbox nor a list is cast to EditTextPreference, so a new kind of preference would
        // make this loop throw.
        assertEquals(13, screen.getPreferenceCount());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            Object value = p instanceof CheckBoxPreference ? ((CheckBoxPreference) p).isChecked()
                    : p instanceof ListPreference ? ((ListPreference) p).getValue() : ((EditTextPreference) p).getText();
            // The snapshot stores values as strings. A checkbox value is therefore compared as
            // "true" or "false", and a null text as "null". The key is the failure message.
            assertEquals(p.getKey(), prefs.snapshot.values.get(p.getKey()), String.valueOf(value));
        }
        ListPreference textSize = (ListPreference) pref(prefs, R.string.pref_key_text_size);
        assertEquals(summary("14sp (Medium)"), textSize.getSummary().toString());
        textSize.setValue("18");
        // The summary update is posted to the main looper, so it is only visible after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(summary("18sp (Large)"), textSize.getSummary().toString());
        ((CheckBoxPreference) pref(prefs, R.string.pref_key_hide_system_apps)).setChecked(false);

        assertTrue(shadowOf(prefs).clickMenuItem(android.R.id.home));
        // Home finishes the screen with RESULT_OK. ARG_CHANGED must list the text-size key and
        // then the hide-system-apps key, in that order.
        assertTrue(prefs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
        Intent result = shadowOf(prefs).getResultIntent();
        assertEquals(Arrays.asList(context.getString(R.string.pref_key_text_size), context.getString(R.string.pref_key_hide_system_apps)),
                result.getStringArrayListExtra("ARG_CHANGED"));

        // Returning the result to the host must start exactly one reload task. After it runs, the
        // camera, which is a system app, must be among the visible apps.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(1, tasks.size());
        runTasks();
        ApplicationsFragment apps = (ApplicationsFragment) host.getSupportFragmentManager().findFragmentByTag("ApplicationsFragment");
        boolean camera = false;
        for (ApplicationsFragment.AppEntry entry : apps.visibleApps) camera |= entry.packageName.equals("com.android.camera2");
        assertTrue(camera);
    }

    @Test
    public void changeDetection() {
        // nothing changed: no keys (back ends in finish(), which Robolectric's back skips)
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class, openSettings().intent).setup().get();
        // With nothing changed, the result is RESULT_CANCELED with no intent, so the caller gets
        // no key list at all.
        prefs.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prefs).getResultCode());
        assertNull(shadowOf(prefs).getResultIntent());

        // changed and changed back: no keys; an unknown text size keeps the default label
        prefs = Robolectric.buildActivity(PreferenceActivity.class, openSettings().intent).setup().get();
        ListPreference sort = (ListPreference) pref(prefs, R.string.pref_key_sort_packages);
        // Setting "osx" and then "windows" ends on the value the screen opened with, because the
        // change is not reported. Keys are therefore compared against the opening snapshot, not
        // counted per edit.
        sort.setValue("osx");
        sort.setValue("windows");
        ((ListPreference) pref(prefs, R.string.pref_key_text_size)).setValue("13");
        shadowOf(Looper.getMainLooper()).idle();
        // "13" has no label of its own, so the summary falls back to the Medium label: "13sp
        // (Medium)".
        assertEquals(summary("13sp (Medium)"), pref(prefs, R.string.pref_key_text_size).getSummary().toString());
        prefs.finish();
        assertEquals(Arrays.asList(context.getString(R.string.pref_key_text_size)),
                shadowOf(prefs).getResultIntent().getStringArrayListExtra("ARG_CHANGED"));

        // a change made before the screen is recreated from its parcelled state is still reported
        Intent intent = openSettings().intent;
        ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class, intent).setup();
        ((ListPreference) pref(controller.get(), R.string.pref_key_sort_packages)).setValue("eclipse");
        Bundle state = new Bundle();
        // The saved state is written to a Parcel and read back from the start. This makes the
        // recreated screen restore from a real serialised copy, not the same Bundle object.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        prefs = Robolectric.buildActivity(PreferenceActivity.class, intent).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        prefs.finish();
        // Only the sort key is reported. If the recreated screen took its baseline from the
        // restored values, the "eclipse" edit would count as unchanged.
        assertEquals(Arrays.asList(context.getString(R.string.pref_key_sort_packages)),
                shadowOf(prefs).getResultIntent().getStringArrayListExtra("ARG_CHANGED"));
    }

    @Test
    public void aboutShowsVersionAndSendsFeedbackMail() {
        // The lower-case manufacturer is set on purpose. The mail body must show it capitalised as
        // "Samsung".
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G900F");
        assertTrue(shadowOf(host).clickMenuItem(R.id.action_about));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The version label is the about_version format filled with "1.3.3".
        assertEquals(about.getString(R.string.about_version, "1.3.3"),
                ((android.widget.TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.about_contact).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // The contact button opens a chooser that wraps an ACTION_SENDTO intent with a mailto
        // address. The mail text carries the app version, the default locale's display name, the
        // capitalised device name, and the Android release with its SDK level in brackets.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("App: 1.3.3"));
        assertTrue(body, body.contains("Locale: " + Locale.getDefault().getDisplayName()));
        assertTrue(body, body.contains("Device: Samsung SM-G900F"));
        assertTrue(body, body.contains("System: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"));
    }

    @Test
    public void capitalizeWords() {
        // Traced from the examples: "htc" becomes "Htc" and "hTC" becomes "HTC", so the rest of
        // each word keeps its case. A tab separates words just as a space does. Empty input
        // returns empty, and null returns null.
        assertEquals("A 9B Htc", AboutActivity.capitalizeWords("a 9b htc"));
        assertEquals("HTC One\tX", AboutActivity.capitalizeWords("hTC one\tx"));
        assertEquals("", AboutActivity.capitalizeWords(""));
        assertNull(AboutActivity.capitalizeWords(null));
        // a model that starts with the manufacturer is capitalized alone
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung galaxy s5");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AboutActivity.sendFeedbackEmail(about);
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The model already begins with the manufacturer, so only the model is capitalised:
        // "Samsung Galaxy S5", not the manufacturer twice. The trailing newline shows the device
        // line ends there.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device: Samsung Galaxy S5\n"));
    }
}

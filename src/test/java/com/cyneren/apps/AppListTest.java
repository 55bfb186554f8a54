package com.cyneren.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.apk.ApkFile;
import app.preview.ApplicationsFragment;

import com.cyneren.R;
import com.cyneren.activities.ApplicationSelectionActivity;
import com.cyneren.activities.PreferenceActivity;
import com.cyneren.activities.TreeListActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    static final String APK = new File("src/test/resources/test.apk").getAbsolutePath();
    final Context context = RuntimeEnvironment.getApplication();
    final List<Runnable> tasks = new ArrayList<>();
    ApplicationSelectionActivity activity;
    ApplicationsFragment fragment;

    @Before
    public void install() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        install("com.example.maps", "Alpha Maps", false, APK);
        install("org.beta.app", "beta", false, "/nonexistent/base.apk");
        install("com.android.camera2", "Camera", true, APK);
    }

    void install(String pkg, String label, boolean system, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = sourceDir;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    void start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(ApplicationSelectionActivity.class, launch).setup().get();
        fragment = (ApplicationsFragment) activity.getSupportFragmentManager().findFragmentByTag("ApplicationsFragment");
        runTasks();
    }

    void runTasks() {
        while (!tasks.isEmpty()) tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    View row(int position) {
        ListView list = activity.findViewById(R.id.applications_list);
        return list.getAdapter().getView(position, null, list);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    List<String> packages() {
        List<String> names = new ArrayList<>();
        for (ApplicationsFragment.AppEntry entry : fragment.visibleApps) names.add(entry.packageName);
        return names;
    }

    String sections() {
        StringBuilder s = new StringBuilder();
        for (Object section : fragment.adapter.getSections()) s.append(section);
        return s.toString();
    }

    @Test
    public void listsInstalledAppsAndOpensTheTappedOne() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(ApplicationSelectionActivity.class, launch).setup().get();
        View loading = activity.findViewById(R.id.applications_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.applications_empty).getVisibility());
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).runOneTask();
        int total = context.getPackageManager().getInstalledApplications(0).size() - 1; // Camera is a system app
        TextView loadingText = activity.findViewById(R.id.applications_loading_text);
        assertEquals(activity.getString(R.string.applications_loading, 1, total), loadingText.getText().toString());
        runTasks();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.applications_list).getVisibility());

        ListView list = activity.findViewById(R.id.applications_list);
        assertEquals(total, list.getAdapter().getCount());
        View first = row(0);
        assertEquals("Alpha Maps", text(first, R.id.application_name));
        assertEquals("com.example.maps", text(first, R.id.application_packagename));
        assertEquals(View.GONE, first.findViewById(R.id.application_system).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.application_root).getVisibility());

        list.performItemClick(first, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TreeListActivity.class.getName(), started.intent.getComponent().getClassName());
        ApkFile apk = started.intent.getParcelableExtra("extra_apk_file");
        assertEquals("com.example.maps", apk.applicationInfo.packageName);
        assertTrue(apk.installed);
        assertEquals(APK, apk.sources.get(0).path);
    }

    @Test
    public void searchFiltersHighlightsAndCollapseRestores() {
        start();
        int all = fragment.visibleApps.size();
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem search = menu.findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("AP", false);
        // "Alpha Maps" by label, "org.beta.app" by package name
        assertEquals(Arrays.asList("com.example.maps", "org.beta.app"), packages());
        Spanned label = (Spanned) ((TextView) row(0).findViewById(R.id.application_name)).getText();
        BackgroundColorSpan[] spans = label.getSpans(0, label.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(7, label.getSpanStart(spans[0]));
        assertEquals(9, label.getSpanEnd(spans[0]));
        Spanned pkg = (Spanned) ((TextView) row(1).findViewById(R.id.application_packagename)).getText();
        assertEquals(9, pkg.getSpanStart(pkg.getSpans(0, pkg.length(), BackgroundColorSpan.class)[0]));

        View empty = activity.findViewById(R.id.applications_empty);
        assertEquals(View.GONE, empty.getVisibility());
        ((SearchView) search.getActionView()).setQuery("zzz", false);
        assertEquals(View.VISIBLE, empty.getVisibility());

        search.collapseActionView();
        assertEquals(all, fragment.visibleApps.size());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void sortOrderIsStoredCheckedAndDrivesSections() {
        start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_sort_appname).isChecked());
        // by label, ignoring case: Alpha Maps, beta, Cyneren
        assertEquals(Arrays.asList("com.example.maps", "org.beta.app", "com.cyneren"), packages());
        assertEquals("ABC", sections());
        assertEquals(2, fragment.adapter.getPositionForSection(2));
        assertEquals(1, fragment.adapter.getSectionForPosition(1));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_sort_packagename));
        assertEquals(PreferenceActivity.AppSortOrder.packagename, PreferenceActivity.getAppSortOrder(activity));
        assertTrue(menu.findItem(R.id.action_sort_packagename).isChecked());
        assertEquals(Arrays.asList("com.cyneren", "com.example.maps", "org.beta.app"), packages());
        assertEquals("CO", sections());
        assertEquals(1, fragment.adapter.getSectionForPosition(2));
        assertEquals(2, fragment.adapter.getPositionForSection(1));
    }

    @Test
    public void settingsResultReloadsForSystemAppsAndRefiltersOtherwise() {
        start();
        assertFalse(packages().contains("com.android.camera2"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_preferences));
        Intent prefs = shadowOf(activity).getNextStartedActivityForResult().intent;

        PreferenceActivity.getDefaultPrefs(activity).edit().putBoolean(activity.getString(R.string.pref_key_hide_system_apps), false).commit();
        shadowOf(activity).receiveResult(prefs, Activity.RESULT_OK, changed(R.string.pref_key_hide_system_apps));
        assertEquals(1, tasks.size());
        runTasks();
        int camera = packages().indexOf("com.android.camera2");
        assertEquals(View.VISIBLE, row(camera).findViewById(R.id.application_system).getVisibility());
        // unreadable APK file: root badge
        View beta = row(packages().indexOf("org.beta.app"));
        assertEquals(View.VISIBLE, beta.findViewById(R.id.application_root).getVisibility());
        assertEquals(View.GONE, beta.findViewById(R.id.application_system).getVisibility());

        PreferenceActivity.setAppSortOrder(activity, PreferenceActivity.AppSortOrder.packagename);
        shadowOf(activity).receiveResult(prefs, Activity.RESULT_OK, changed(R.string.pref_key_sort_apps));
        assertTrue(tasks.isEmpty());
        assertEquals("com.android.camera2", packages().get(0));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        start();
        install("org.gamma.app", "Gamma", false, APK);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.applications_refresh);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        runTasks();
        assertTrue(packages().contains("org.gamma.app"));
        assertFalse(refresh.isRefreshing());
    }

    Intent changed(int key) {
        return new Intent().putExtra("ARG_CHANGED", new ArrayList<>(Arrays.asList(activity.getString(key))));
    }
}

/*
 * Stores and reads the app's display and browsing settings in the default shared preferences, and
 * hosts the settings screen. Static getters read each key with a fixed default, so any caller can
 * query a setting without opening this screen. On first creation the activity records thirteen
 * settings as strings in a snapshot and keeps that snapshot across recreation through the saved
 * state. On finish it compares each setting with the snapshot and returns the keys whose values
 * differ as a list in the result intent, so the caller can refresh only what changed.
 */
package com.cyneren.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.xml.style.DarkAltTheme;
import app.xml.style.DarkContrastTheme;
import app.xml.style.DarkTheme;
import app.xml.style.EmptyTheme;
import app.xml.style.LightTheme;
import app.xml.style.NavyTheme;
import app.xml.style.PlainTheme;
import app.xml.style.SkyTheme;
import app.xml.style.Theme;
import app.xml.style.WarmTheme;
import app.dex.model.ParcelableStringMap;
import app.preview.SettingsFragment;
import core.ui.base.ThemedActivity;

import com.cyneren.R;

import java.util.ArrayList;

public class PreferenceActivity extends ThemedActivity {

    /**
     * Extra key under which finish() puts the list of changed preference keys; it is public so the
     * launching code can read the result with it.
     */
    public static final String ARG_CHANGED = "ARG_CHANGED";
    /**
     * Bundle key for the snapshot kept across recreation; it is used only inside this class.
     */
    private static final String ARG_PREFS = "ARG_PREFS";

    /**
     * Enum settings are stored by name() and read back with valueOf, so renaming a constant makes
     * earlier saved values fail to parse with IllegalArgumentException.
     */
    public enum AppSortOrder {
        appname,
        packagename
    }
    public enum PackageSortOrder {
        osx,
        windows,
        eclipse
    }
    public enum IconSet {
        androidstudio,
        eclipse
    }

    /**
     * String form of each tracked setting as it was when the screen first opened, keyed by
     * preference key. It is restored from saved state instead of being rebuilt, so changes made
     * before a rotation still count when the screen finishes.
     */
    public ParcelableStringMap snapshot;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so its up arrow reaches onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.action_preferences);
        }

        if (savedInstanceState == null) {
            // remember the current values to detect changes on finish
            this.snapshot = new ParcelableStringMap();
            // Enums are stored as constant names, and booleans and ints are turned into strings
            // through StringBuilder. For example, true becomes "true" and a text size of 14
            // becomes "14". finish() must build each string the same way, or an unchanged setting
            // would be reported as changed.
            snapshot.values.put(getString(R.string.pref_key_sort_packages), getPackageSortOrder(this).name());
            snapshot.values.put(getString(R.string.pref_key_icons_packages), getIconSet(this).name());
            snapshot.values.put(getString(R.string.pref_key_text_highlight), getHighlightName(this));
            snapshot.values.put(getString(R.string.pref_key_sort_apps), getAppSortOrder(this).name());
            snapshot.values.put(getString(R.string.pref_key_text_size), new StringBuilder("").append(getTextSize(this)).toString());
            snapshot.values.put(getString(R.string.pref_key_text_monospace), new StringBuilder("").append(isTextMonospace(this)).toString());
            snapshot.values.put(getString(R.string.pref_key_always_use_root), new StringBuilder("").append(isAlwaysUseRoot(this)).toString());
            snapshot.values.put(getString(R.string.pref_key_hide_system_apps), new StringBuilder("").append(isHideSystemApps(this)).toString());
            snapshot.values.put(getString(R.string.pref_key_show_file_size), new StringBuilder("").append(isShowFileSize(this)).toString());
            snapshot.values.put(getString(R.string.pref_key_hide_abs_res), new StringBuilder("").append(isHideAbsRes(this)).toString());
            snapshot.values.put(getString(R.string.pref_key_hide_abc_res), new StringBuilder("").append(isHideAbcRes(this)).toString());
            snapshot.values.put(getString(R.string.pref_key_expand_packages), new StringBuilder("").append(isExpandPackages(this)).toString());
            snapshot.values.put(getString(R.string.pref_key_preview_size_limit), new StringBuilder("").append(getPreviewSizeLimit(this)).toString());
        } else {
            // After recreation the first snapshot is restored, so the baseline stays the values
            // from the first opening.
            this.snapshot = savedInstanceState.getParcelable(ARG_PREFS);
        }

        // A new SettingsFragment replaces the container content on every creation, including after
        // recreation, through the platform fragment manager.
        final SettingsFragment settings = new SettingsFragment();
        final FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .replace(R.id.content_frame, settings)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow goes through finish(), so leaving this way still reports the changed keys.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would have no snapshot to compare against in
        // finish().
        outState.putParcelable(ARG_PREFS, this.snapshot);
    }

    @Override
    public void finish() {
        // Each tracked value is rebuilt in the same string form as in onCreate, and its key is
        // added when the snapshot reports a difference. Keys are added in a fixed order, one entry
        // per changed setting.
        ArrayList<String> changed = new ArrayList<>();
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_sort_packages),
                getPackageSortOrder(this).name())) {
            changed.add(getString(R.string.pref_key_sort_packages));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_icons_packages),
                getIconSet(this).name())) {
            changed.add(getString(R.string.pref_key_icons_packages));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_text_highlight),
                getHighlightName(this))) {
            changed.add(getString(R.string.pref_key_text_highlight));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_sort_apps),
                getAppSortOrder(this).name())) {
            changed.add(getString(R.string.pref_key_sort_apps));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_text_size),
                new StringBuilder("").append(getTextSize(this)).toString())) {
            changed.add(getString(R.string.pref_key_text_size));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_text_monospace),
                new StringBuilder("").append(isTextMonospace(this)).toString())) {
            changed.add(getString(R.string.pref_key_text_monospace));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_always_use_root),
                new StringBuilder("").append(isAlwaysUseRoot(this)).toString())) {
            changed.add(getString(R.string.pref_key_always_use_root));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_hide_system_apps),
                new StringBuilder("").append(isHideSystemApps(this)).toString())) {
            changed.add(getString(R.string.pref_key_hide_system_apps));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_show_file_size),
                new StringBuilder("").append(isShowFileSize(this)).toString())) {
            changed.add(getString(R.string.pref_key_show_file_size));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_hide_abs_res),
                new StringBuilder("").append(isHideAbsRes(this)).toString())) {
            changed.add(getString(R.string.pref_key_hide_abs_res));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_hide_abc_res),
                new StringBuilder("").append(isHideAbcRes(this)).toString())) {
            changed.add(getString(R.string.pref_key_hide_abc_res));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_expand_packages),
                new StringBuilder("").append(isExpandPackages(this)).toString())) {
            changed.add(getString(R.string.pref_key_expand_packages));
        }
        if (this.snapshot.isValueChanged(getString(R.string.pref_key_preview_size_limit),
                new StringBuilder("").append(getPreviewSizeLimit(this)).toString())) {
            changed.add(getString(R.string.pref_key_preview_size_limit));
        }


        // When nothing changed, no result is set here, so the caller receives no ARG_CHANGED list.
        if (changed.size() > 0) {
            final Intent result = new Intent();
            result.putExtra(ARG_CHANGED, changed);
            setResult(RESULT_OK, result);
        }

        // setResult runs before super.finish(), because a result set after the activity has
        // finished does not reach the caller.
        super.finish();
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, PreferenceActivity.class);
    }

    /**
     * Without a stored value the order is windows; a null context yields null.
     */
    public static PackageSortOrder getPackageSortOrder(final Context context) {
        if (context == null) { return null; }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_sort_packages);
        return PackageSortOrder.valueOf(preferences.getString(prefKey, PackageSortOrder.windows.name()));
    }

    /**
     * LightTheme is swapped for PlainTheme and DarkTheme for DarkAltTheme, and any other theme is
     * returned unchanged. For example, highlight "eclipse" gives LightTheme, which becomes
     * PlainTheme. The exact class check means subclasses of those two are not swapped.
     */
    public static Theme getAdjustedTheme(final Context context) {
        if (context == null) { return null; }
        Theme theme = getColorTheme(context);
        if (theme.getClass() == LightTheme.class) {
            theme = new PlainTheme();
        } else if (theme.getClass() == DarkTheme.class) {
            theme = new DarkAltTheme();
        }
        return theme;
    }
    /**
     * Maps the stored highlight name to a new theme instance; any name not listed falls back to
     * DarkTheme, the same as the "darcula" default.
     */
    public static Theme getColorTheme(final Context context) {
        if (context == null) { return null; }
        final String name = getHighlightName(context);
        Theme theme;
        switch (name) {
            case "darcula":
                theme = new DarkTheme();
                break;
            case "eclipse":
                theme = new LightTheme();
                break;
            case "sunburst":
                theme = new SkyTheme();
                break;
            case "prettify":
                theme = new NavyTheme();
                break;
            case "zenburn":
                theme = new WarmTheme();
                break;
            case "desert":
                theme = new DarkContrastTheme();
                break;
            case "noformatting":
                theme = new EmptyTheme();
                break;
            default:
                theme = new DarkTheme();
        }
        return theme;
    }
    /**
     * Returns "darcula" when nothing is stored and null for a null context.
     */
    public static String getHighlightName(final Context context) {
        if (context == null) { return null; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_text_highlight);
        return preferences.getString(prefKey, "darcula");
    }

    public static boolean isExpandPackages(final Context context) {
        // With no context, and when nothing is stored, packages count as expanded.
        if (context == null) { return true; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_expand_packages);
        return preferences.getBoolean(prefKey, true);
    }

    /**
     * The limit is stored as text and parsed on each call. Text that fails to parse, such as
     * "abc", is logged and the default 32 is returned. This method has no null check, so it needs
     * a context.
     */
    public static int getPreviewSizeLimit(final Context context) {
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_preview_size_limit);
        final String defaultValue = "32";
        final String sizeValue = preferences.getString(prefKey, defaultValue);
        try {
            return Integer.parseInt(sizeValue);
        } catch (final Exception e) {
            e.printStackTrace();
            return Integer.parseInt(defaultValue);
        }
    }

    /**
     * Returns false both when nothing is stored and for a null context.
     */
    public static boolean isAlwaysUseRoot(final Context context) {
        if (context == null) { return false; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_always_use_root);
        return preferences.getBoolean(prefKey, false);
    }
    /**
     * There is no null check here, so a context is required; the value is false when nothing is
     * stored.
     */
    public static boolean isTextMonospace(final Context context) {
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_text_monospace);
        return preferences.getBoolean(prefKey, false);
    }
    /**
     * Defaults to androidstudio when nothing is stored.
     */
    public static IconSet getIconSet(final Context context) {
        if (context == null) { return null; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_icons_packages);
        return IconSet.valueOf(preferences.getString(prefKey, IconSet.androidstudio.name()));
    }
    /**
     * Defaults to appname; setAppSortOrder writes this same key.
     */
    public static AppSortOrder getAppSortOrder(final Context context) {
        if (context == null) { return null; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_sort_apps);
        return AppSortOrder.valueOf(preferences.getString(prefKey, AppSortOrder.appname.name()));
    }

    public static boolean isHideAbsRes(final Context context) {
        if (context == null) { return false; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_hide_abs_res);
        return preferences.getBoolean(prefKey, false);
    }

    public static boolean isHideAbcRes(final Context context) {
        if (context == null) { return false; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_hide_abc_res);
        return preferences.getBoolean(prefKey, false);
    }

    /**
     * Returns true when nothing is stored, but false for a null context.
     */
    public static boolean isHideSystemApps(final Context context) {
        if (context == null) { return false; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_hide_system_apps);
        return preferences.getBoolean(prefKey, true);
    }

    /**
     * Returns true both when nothing is stored and for a null context.
     */
    public static boolean isShowFileSize(final Context context) {
        if (context == null) { return true; }
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_show_file_size);
        return preferences.getBoolean(prefKey, true);
    }

    /**
     * The default comes from a string resource, so both the stored value and the default go
     * through parseInt. If the stored text fails to parse, the resource default is parsed instead.
     */
    public static int getTextSize(final Context context) {
        final SharedPreferences preferences = getDefaultPrefs(context);
        final String prefKey = context.getString(R.string.pref_key_text_size);
        final String defaultValue = context.getString(R.string.pref_text_size_default);
        final String sizeValue = preferences.getString(prefKey, defaultValue);
        try {
            return Integer.parseInt(sizeValue);
        } catch (final Exception e) {
            e.printStackTrace();
            return Integer.parseInt(defaultValue);
        }
    }

    /**
     * Shared accessor for the default preferences. getPackageSortOrder and setAppSortOrder call
     * PreferenceManager directly, but they reach the same preferences.
     */
    public static SharedPreferences getDefaultPrefs(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Does nothing for a null context or order. apply() writes to disk asynchronously, while
     * getAppSortOrder sees the new value at once.
     */
    public static void setAppSortOrder(final Context context, final AppSortOrder order) {
        if (context == null || order == null) { return; }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(context.getString(R.string.pref_key_sort_apps), order.name())
                .apply();
    }

}

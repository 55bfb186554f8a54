/*
 * Shows the preferences from an XML resource in a padded list and keeps the text-size summary
 * current. The summary is written when the view is created and again each time the text-size key
 * changes, through a listener that onViewCreated registers and onDestroyView unregisters. The
 * summary pairs the numeric size with a display label found through parallel value and subentry
 * arrays.
 */
package app.preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * values[i] is paired with subentries[i]. An unknown stored value falls back to the default
     * value's label, then to "". Example: size 16 with label "Medium" becomes "16sp (Medium)"
     * inside the summary string.
     */
    public final void updateTextSizeSummary() {
        int textSize = PreferenceActivity.getTextSize(getActivity());
        Context context = getActivity();
        String defaultValue = context.getString(R.string.pref_text_size_default);
        // The raw stored string is read again here, since the lookup below needs the value itself,
        // not the numeric size.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_text_size), defaultValue);
        String[] values = context.getResources().getStringArray(R.array.pref_text_size_values);
        String[] subentries = context.getResources().getStringArray(R.array.pref_text_size_subentries);
        String summary = null;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                summary = subentries[i];
                break;
            }
        }
        if (summary == null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(defaultValue)) {
                    summary = subentries[i];
                    break;
                }
            }
        }
        // An empty label still yields a summary of the form "16sp ()".
        if (summary == null)
            summary = "";
        findPreference(getString(R.string.pref_key_text_size)).setSummary(getString(R.string.pref_display_font_size_summary, textSize + "sp (" + summary + ")"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            ListView listView = (ListView)view.findViewById(android.R.id.list);
            int padding = getResources().getDimensionPixelSize(R.dimen.activity_content_padding);
            // Horizontal padding only, and clipToPadding is off, so rows scroll through the
            // padding.
            listView.setPadding(padding, 0, padding, 0);
            listView.setClipToPadding(false);
            // Scrollbars sit in the padding area, and the transparent selector removes the press
            // highlight.
            listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            listView.setSelector(android.R.color.transparent);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceActivity.getDefaultPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a text-size change rewrites the summary; other keys are ignored here.
        if (key.equals(getString(R.string.pref_key_text_size)))
            updateTextSizeSummary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTextSizeSummary();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }
}

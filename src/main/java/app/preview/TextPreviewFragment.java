/*
 * Previews plain text passed in the "arg_text" argument, rendered as one themed text view inside a
 * container. The text is read once in onCreate, and the view is built after onCreateView has bound
 * the container and progress bar. When the highlight, size or monospace preference changes,
 * renderText builds a new styled view and replaces the old one.
 */
package app.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.text.SafeTextView;
import app.xml.style.Theme;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

import java.util.ArrayList;

/**
 * Text file preview; shows the text in a TextView styled by the current text preferences.
 */
public class TextPreviewFragment extends FilePreviewFragment {

    // Views
    public ViewGroup  contentContainer;
    /**
     * Hidden once the text has been rendered.
     */
    public ProgressBar progressBar;

    // State
    public String textContent;

    // -----------------------------------------------------------------------
    // Rendering
    // -----------------------------------------------------------------------

    public final void renderText() {
        // The theme is fetched on each render so a preference change shows in the new view.
        Theme theme        = PreferenceActivity.getAdjustedTheme(getActivity());
        TextView textView  = SafeTextView.create(getActivity(), theme);
        textView.setText(textContent);
        // Clearing the container first keeps a re-render from stacking a second text view under
        // the first.
        contentContainer.removeAllViews();
        contentContainer.addView(textView);
        progressBar.setVisibility(View.GONE);
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey("arg_text")) {
            textContent = getArguments().getString("arg_text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views; rendering waits for onViewCreated, when the fields are set.
        View view      = inflater.inflate(R.layout.fragment_tree_detail_textfile, container, false);
        ScrollView sv  = (ScrollView)  view.findViewById(R.id.file_scrollview);
        contentContainer            = (ViewGroup)   view.findViewById(R.id.file_content_container);
        progressBar                 = (ProgressBar) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        renderText();
    }

    @Override
    public void onPreferenceKeysChanged(ArrayList<String> changedKeys) {
        // Only the three text display preferences cause a re-render; other keys are ignored.
        if (changedKeys.contains(getString(R.string.pref_key_text_highlight)) ||
            changedKeys.contains(getString(R.string.pref_key_text_size)) ||
            changedKeys.contains(getString(R.string.pref_key_text_monospace))) {
            renderText();
        }
    }
}

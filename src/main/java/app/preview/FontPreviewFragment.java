/*
 * Shows a font file by rendering sample text in its typeface, with a read mode and an edit mode
 * where the user types their own text. Text typed in the edit box is copied into the preview text
 * as it changes, and both views always share one size. The size buttons change the size in 3 sp
 * steps through changeFontSize, which turns the current pixel size into sp and passes it to
 * applyFontSize. That method keeps the size at 1 sp or more and updates the label and the
 * size-down button. Edit mode and pixel size are saved with the instance state and restored when
 * the view is created again.
 */
package app.preview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import core.ui.base.HostActivity;

import com.cyneren.R;

import java.util.ArrayList;

/**
 * Font preview with editable sample text and adjustable text size.
 */
public class FontPreviewFragment extends FilePreviewFragment {

    // Views
    public ScrollView scrollView;
    /**
     * The read-mode view, and the source of the current size used by changeFontSize and
     * onSaveInstanceState.
     */
    public TextView   previewText;
    /**
     * The edit-mode view; it takes the same typeface and size as the preview text.
     */
    public EditText   fontEditText;
    public ImageButton editButton;
    /**
     * Hidden while the size is at the 1 sp minimum.
     */
    public ImageButton sizeDownButton;
    public TextView    sizeLabel;

    // -----------------------------------------------------------------------
    // Font size logic
    // -----------------------------------------------------------------------

    public static void changeFontSize(FontPreviewFragment fragment, float delta) {
        // Pixels are turned into sp with scaledDensity, e.g. 48 px at density 3 is 16 sp, and a +3
        // delta then applies 19 sp.
        float currentPx  = fragment.previewText.getTextSize();
        Context context  = fragment.getActivity();
        float density    = context == null ? 0.0F
                         : context.getResources().getDisplayMetrics().scaledDensity;
        float currentSp  = currentPx / density;
        fragment.applyFontSize(currentSp + delta);
    }

    /** Apply sp size, enforcing a 1 sp minimum and updating the UI accordingly. */
    public final void applyFontSize(float sp) {
        // Example: 2 sp minus 3 is -1, which is clamped to 1 sp, and the size-down button then
        // hides because it can go no lower.
        float clamped = Math.max(1.0F, sp);
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, clamped);
        fontEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, clamped);
        sizeDownButton.setVisibility(clamped == 1.0F ? View.INVISIBLE : View.VISIBLE);
        // The label shows the sp size cut to a whole number.
        sizeLabel.setText(getString(R.string.preview_font_size, (int) clamped));
    }

    /** Set font size from a raw pixel dimension (used for defaults and restore). */
    public final void setScaledFontSize(float px) {
        // A px size is divided by scaledDensity so applyFontSize receives sp, e.g. 42 px at
        // density 3 gives 14 sp.
        Context context = getActivity();
        float density = context == null ? 0.0F
                      : context.getResources().getDisplayMetrics().scaledDensity;
        applyFontSize(px / density);
    }

    // -----------------------------------------------------------------------
    // Edit / read mode toggle
    // -----------------------------------------------------------------------

    public final void setEditMode(boolean editing) {
        // Exactly one of the scroll view and the edit box is visible, and the caller uses the
        // scroll view's visibility to tell which mode is active.
        scrollView.setVisibility(editing ? View.GONE   : View.VISIBLE);
        fontEditText.setVisibility(editing ? View.VISIBLE : View.GONE);
        editButton.setImageResource(editing ? R.drawable.ic_edit_box : R.drawable.ic_edit_outline);
        if (!editing) {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is dismissed only when leaving edit mode, using the edit box's window
            // token.
            imm.hideSoftInputFromWindow(fontEditText.getWindowToken(), 0);
        }
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onPreferenceKeysChanged(ArrayList<String> keys) {
        // Font preview does not respond to preference changes
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves true when the scroll view is gone, which means the fragment is in edit mode.
        bundle.putBoolean("isOpen", scrollView.getVisibility() == View.GONE);
        // The size is saved in pixels and turned back into sp on restore through
        // setScaledFontSize.
        bundle.putFloat("fontSizePx", previewText.getTextSize());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null when no path argument is given, so the fragment has no view and only a toast
        // is shown.
        View view = null;
        if (getArguments().containsKey("arg_path")) {
            view = inflater.inflate(R.layout.fragment_tree_detail_font, container, false);

            scrollView     = (ScrollView)  view.findViewById(R.id.fontview_scroll);
            previewText    = (TextView)    view.findViewById(R.id.fontview_textview);
            fontEditText   = (EditText)   view.findViewById(R.id.fontview_textview_edit);
            editButton     = (ImageButton) view.findViewById(R.id.resource_edit);
            sizeDownButton = (ImageButton) view.findViewById(R.id.resource_size_min);
            sizeLabel      = (TextView)    view.findViewById(R.id.resource_size_current);
            ImageButton sizeUpButton = (ImageButton) view.findViewById(R.id.resource_size_max);

            // A corrupt or unsupported font keeps the default typeface and is reported.
            Typeface typeface = null;
            try {
                // createFromFile throws a RuntimeException for a file it cannot read as a font;
                // typeface then stays null and setTypeface falls back to the default.
                typeface = Typeface.createFromFile(getArguments().getString("arg_path"));
            } catch (RuntimeException e) {
                showToast(R.string.preview_font_toast_no_font);
            }
            previewText.setTypeface(typeface);
            fontEditText.setTypeface(typeface);

            // Places the cursor at the length of the sample text string, i.e. after the sample
            // when the box holds that text.
            fontEditText.setSelection(getString(R.string.preview_font_sample_text).length());

            // Long-press preview text to enter edit mode
            previewText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long-press switches to edit mode, then a toast is shown only when the host
                    // activity has a messageTarget.
                    setEditMode(true);
                    String[] args = new String[0];
                    if (getActivity() != null) {
                        HostActivity activity = getHostActivity();
                        String message = activity.getString(R.string.preview_font_toast_edit_mode, args);
                        activity.findViewById(android.R.id.content);
                        if (activity.messageTarget != null) {
                            Toast.makeText(activity, message, -1).show();
                        }
                    }
                    return true;
                }
            });

            // Autofill the preview text as user types in the edit box
            fontEditText.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)  { /* unused */ }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count)     { /* unused */ }
                @Override
                public void afterTextChanged(Editable s) {
                    // Copies every edit into the read-mode text, so switching back shows what the
                    // user typed.
                    previewText.setText(s.toString());
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Toggles: a visible scroll view means read mode, so the tap enters edit mode,
                    // and the other way round.
                    setEditMode(scrollView.getVisibility() == View.VISIBLE);
                }
            });

            sizeDownButton.setOnClickListener(new View.OnClickListener() {
                // Each tap changes the size by 3 sp; the result is clamped by applyFontSize.
                @Override public void onClick(View v) { changeFontSize(FontPreviewFragment.this, -3.0F); }
            });

            sizeUpButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { changeFontSize(FontPreviewFragment.this, 3.0F); }
            });

            // A fresh start uses read mode and the default size dimension; a restore uses the
            // saved mode and pixel size.
            if (savedInstanceState == null) {
                setEditMode(false);
                setScaledFontSize(getResources().getDimensionPixelSize(R.dimen.preview_font_default_size));
            } else {
                setEditMode(savedInstanceState.getBoolean("isOpen"));
                setScaledFontSize(savedInstanceState.getFloat("fontSizePx"));
            }
        } else {
            showToast(R.string.preview_font_toast_no_font);
        }
        return view;
    }
}

/*
 * Keeps an IndexOutOfBoundsException thrown during measuring from escaping. The first failure
 * retries with the spans that change text metrics removed. Any later failure, or a failed retry,
 * measures the plain text with all styling dropped. The create factory applies the text-size,
 * monospace and colour preferences.
 */
package app.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.widget.TextView;

import app.xml.style.Theme;

import com.cyneren.activities.PreferenceActivity;

public class SafeTextView extends TextView {

    /**
     * Set on the first failure and never cleared, so each view gets at most one span-stripping
     * retry.
     */
    public boolean hasRetried = false;

    public SafeTextView(Context context) {
        super(context);
    }

    /**
     * A text view styled by the text preferences: size in sp, monospace, and the theme's text
     * colour.
     */
    public static SafeTextView create(Context context, Theme theme) {
        SafeTextView view = new SafeTextView(context);
        // The size is in scaled pixels, so it follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceActivity.getTextSize(context));
        if (PreferenceActivity.isTextMonospace(context))
            view.setTypeface(Typeface.MONOSPACE);
        view.setTextColor(theme.textColor());
        return view;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // Retry once without metric-affecting spans, otherwise fall back to plain text
            try {
                if (!hasRetried) {
                    hasRetried = true;
                    SpannableStringBuilder s = new SpannableStringBuilder(getText());
                    MetricAffectingSpan[] spans = s.getSpans(0,s.length(),MetricAffectingSpan.class);
                    for(MetricAffectingSpan span : spans) {
                        s.removeSpan(span);
                    }
                    // The other spans, such as colour, stay; only the ones that alter glyph widths
                    // are gone.
                    setText(s);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
            } catch (Exception re) {
                re.printStackTrace();
            }
            // Reached when the retry was already used or itself threw; toString drops every span.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}

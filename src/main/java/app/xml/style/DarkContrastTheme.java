/*
 * A high-contrast dark theme giving every category but fields a foreground color span, with
 * keywords also getting a bold StyleSpan. Colors come from ColorCache, and each call returns newly
 * built span objects.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class DarkContrastTheme implements Theme {
    /**
     * Two spans cover each keyword, so applying both to one range gives colored bold text.
     */
    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#f0e68c")),
            new StyleSpan(Typeface.BOLD),
        };
    }

    /**
     * Null rather than an empty array; through SpanArrayAdapter this makes applySpans skip field
     * highlighting.
     */
    @Override
    public CharacterStyle[] fieldStyles() {
        return null;
    }

    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#ffa0a0")),
        };
    }

    @Override
    public CharacterStyle[] defaultStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#cd5c5c")),
        };
    }

    @Override
    public int textColor() {
        return getColor("#ffffff");
    }

    @Override
    public CharacterStyle[] commentStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#87ceeb")),
        };
    }

    @Override
    public CharacterStyle[] constantStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#98fb98")),
        };
    }
}

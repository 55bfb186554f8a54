/*
 * A dark theme that colors keywords, strings and comments with one foreground span each, resolving
 * hex strings through ColorCache. Each styles method builds fresh span objects per call, so
 * separate callers get their own instances.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

public class DarkAltTheme implements Theme {
    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#FFC66D")),
        };
    }

    /**
     * Returns null, so SpanArrayAdapter hands null to applySpans, which then returns the text
     * unchanged.
     */
    @Override
    public CharacterStyle[] fieldStyles() {
        return null;
    }

    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#93AB60")),
        };
    }

    @Override
    public CharacterStyle[] defaultStyles() {
        return null;
    }

    @Override
    public int textColor() {
        return getColor("#BABABA");
    }

    @Override
    public CharacterStyle[] commentStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#808080")),
        };
    }

    @Override
    public CharacterStyle[] constantStyles() {
        return new CharacterStyle[0];
    }
}

/*
 * A theme giving each category except fields a single foreground color span, with no bold or
 * italic StyleSpan. Span arrays are built anew on each call, and colors are parsed once per string
 * via ColorCache.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

public class NavyTheme implements Theme {
    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#000088")),
        };
    }

    /**
     * Null here, so field highlighting through SpanArrayAdapter and applySpans is skipped for this
     * theme.
     */
    @Override
    public CharacterStyle[] fieldStyles() {
        return null;
    }

    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#008800")),
        };
    }

    @Override
    public CharacterStyle[] defaultStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#006666")),
        };
    }

    @Override
    public int textColor() {
        return getColor("#000000");
    }

    @Override
    public CharacterStyle[] commentStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#880000")),
        };
    }

    @Override
    public CharacterStyle[] constantStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#660066")),
        };
    }
}

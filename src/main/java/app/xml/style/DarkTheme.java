/*
 * A dark theme that supplies spans for every category, fields included, with bold keywords. Each
 * method builds new spans on every call from hex strings parsed once by ColorCache.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class DarkTheme implements Theme {

    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#cc7832")),
            new StyleSpan(Typeface.BOLD),
        };
    }

    /**
     * Unlike most themes here this returns spans, so SpanArrayAdapter gives applySpans a non-empty
     * array and field matches get colored.
     */
    @Override
    public CharacterStyle[] fieldStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#9876aa")),
        };
    }

    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#6a8759")),
        };
    }

    @Override
    public CharacterStyle[] defaultStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#a9b7c6")),
        };
    }

    /**
     * Shares its exact string with constantStyles, so both hit one ColorCache entry; defaultStyles
     * spells the same hex in lowercase and gets a separate entry.
     */
    @Override
    public int textColor() {
        return getColor("#A9B7C6");
    }

    @Override
    public CharacterStyle[] commentStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#808080")),
        };
    }

    @Override
    public CharacterStyle[] constantStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#A9B7C6")),
        };
    }
}

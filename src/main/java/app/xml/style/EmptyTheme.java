/*
 * A theme that styles nothing: every span method returns an empty array except fieldStyles, and
 * only textColor carries a color.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.text.style.CharacterStyle;

public class EmptyTheme implements Theme {
    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[0];
    }

    /**
     * The one null result; applySpans returns the text unchanged for null and for empty arrays
     * alike.
     */
    @Override
    public CharacterStyle[] fieldStyles() {
        return null;
    }

    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[0];
    }

    @Override
    public CharacterStyle[] defaultStyles() {
        return new CharacterStyle[0];
    }

    @Override
    public int textColor() {
        return getColor("#ffffff");
    }

    @Override
    public CharacterStyle[] commentStyles() {
        return new CharacterStyle[0];
    }

    @Override
    public CharacterStyle[] constantStyles() {
        return new CharacterStyle[0];
    }
}

/*
 * A theme with bold keywords and a colored span set for fields, strings and comments, but none for
 * default text. Each call creates new span objects, with color strings parsed through ColorCache.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class LightTheme implements Theme {
    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#7f0055")),
            new StyleSpan(Typeface.BOLD),
        };
    }

    @Override
    public CharacterStyle[] fieldStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#0000c0")),
        };
    }

    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#2a00ff")),
        };
    }

    /**
     * Returns null while constantStyles returns an empty array, so a caller must test for null
     * before looping, which StyledTextBuilder's array overload does not do.
     */
    @Override
    public CharacterStyle[] defaultStyles() {
        return null;
    }

    @Override
    public int textColor() {
        return getColor("#000000");
    }

    @Override
    public CharacterStyle[] commentStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#3f7f5f")),
        };
    }

    @Override
    public CharacterStyle[] constantStyles() {
        return new CharacterStyle[0];
    }
}

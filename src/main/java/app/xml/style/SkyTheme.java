/*
 * A theme that gives every category but fields a foreground color, adding an italic StyleSpan to
 * comments. Colors are parsed once per string by ColorCache; spans are created fresh per call, so
 * separate calls never share span objects.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SkyTheme implements Theme {
    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#E28964")),
        };
    }

    /**
     * Returns null; via SpanArrayAdapter this makes applySpans return its input text untouched.
     */
    @Override
    public CharacterStyle[] fieldStyles() {
        return null;
    }

    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#65B042")),
        };
    }

    @Override
    public CharacterStyle[] defaultStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#3387CC")),
        };
    }

    @Override
    public int textColor() {
        return getColor("#ffffff");
    }

    /**
     * Color and italic spans come as one array, so a caller applying all of it styles a comment
     * with both.
     */
    @Override
    public CharacterStyle[] commentStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#AEAEAE")),
            new StyleSpan(Typeface.ITALIC),
        };
    }

    @Override
    public CharacterStyle[] constantStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#89bdff")),
        };
    }
}

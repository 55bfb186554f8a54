/*
 * A theme whose strings are italic as well as colored, while keywords and comments get one color
 * span each. Fields and default text have no spans; each call builds new span instances.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class PlainTheme implements Theme {
    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#3f7f7f")),
        };
    }

    @Override
    public CharacterStyle[] fieldStyles() {
        return null;
    }

    /**
     * Both spans cover the same matched range when applied together, yielding colored italic text.
     */
    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#2a00ff")),
            new StyleSpan(Typeface.ITALIC),
        };
    }

    /**
     * Null, like fieldStyles, while constantStyles gives an empty array, so callers must tell the
     * two apart.
     */
    @Override
    public CharacterStyle[] defaultStyles() {
        return null;
    }

    @Override
    public int textColor() {
        return getColor("#7f0055");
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

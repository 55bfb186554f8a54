/*
 * A theme giving each category except fields a color span, with keywords and constants made bold
 * and comments italic. Each styles method returns new span objects, with hex strings resolved
 * through ColorCache.
 */
package app.xml.style;

import static app.xml.style.ColorCache.getColor;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class WarmTheme implements Theme {
    @Override
    public CharacterStyle[] keywordStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#F0DFAF")),
            new StyleSpan(Typeface.BOLD),
        };
    }

    /**
     * The only null result here; applySpans, reached through SpanArrayAdapter, returns the text
     * unchanged for it.
     */
    @Override
    public CharacterStyle[] fieldStyles() {
        return null;
    }

    @Override
    public CharacterStyle[] stringStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#CC9393")),
        };
    }

    @Override
    public CharacterStyle[] defaultStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#8CD0D3")),
        };
    }

    @Override
    public int textColor() {
        return getColor("#DCDCCC");
    }

    @Override
    public CharacterStyle[] commentStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#7F9F7F")),
            new StyleSpan(Typeface.ITALIC),
        };
    }

    /**
     * Color plus bold: a constant range that receives both spans is drawn in that color at bold
     * weight.
     */
    @Override
    public CharacterStyle[] constantStyles() {
        return new CharacterStyle[] {
            new ForegroundColorSpan(getColor("#DFDFBF")),
            new StyleSpan(Typeface.BOLD),
        };
    }
}

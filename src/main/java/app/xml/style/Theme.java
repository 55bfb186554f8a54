package app.xml.style;

import android.text.style.CharacterStyle;

/**
 * Each theme must have the following:
 *  - keyword syntax color
 *  - field/type syntax color
 *  - string syntax color
 *  - comment color
 *  - default color
 *  - constants
 */
public interface Theme {

    CharacterStyle[] keywordStyles();

    /**
     * Implementations may return null or an empty array; applySpans skips both.
     */
    CharacterStyle[] fieldStyles();

    CharacterStyle[] stringStyles();

    CharacterStyle[] defaultStyles();

    /**
     * A packed color int, unlike the other methods, which return spans.
     */
    int textColor();

    CharacterStyle[] commentStyles();

    CharacterStyle[] constantStyles();

}

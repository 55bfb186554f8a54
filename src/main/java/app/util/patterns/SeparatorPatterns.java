/*
 * Shares compiled regex patterns for splitting on single separators, so each split reuses one
 * compiled pattern.
 */
package app.util.patterns;

import java.util.regex.Pattern;

/**
 * Precompiled patterns for common separators
 */
public class SeparatorPatterns {
    public static Pattern semicolon = Pattern.compile(";");
    /**
     * The dot is escaped because an unescaped dot matches any character.
     */
    public static Pattern dot = Pattern.compile("\\.");
    public static Pattern comma = Pattern.compile(",");
    public static Pattern colon = Pattern.compile(":");
    public static Pattern slash = Pattern.compile("/");
}

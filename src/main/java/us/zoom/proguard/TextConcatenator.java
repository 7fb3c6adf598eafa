/*
 * Joins prefix, text and suffix by plain string concatenation; any null part appears as null.
 */
package us.zoom.proguard;

public final class TextConcatenator {
    public static String concat(String prefix, String text, String suffix) {
        return prefix + text + suffix;
    }
}

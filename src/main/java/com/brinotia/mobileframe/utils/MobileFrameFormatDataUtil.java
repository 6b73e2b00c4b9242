package com.brinotia.mobileframe.utils;

/**
 * Text formatting helpers.
 */
public class MobileFrameFormatDataUtil {

    private MobileFrameFormatDataUtil() {

    }

    /**
     * Null-safe cut of a text to at most max characters.
     *
     * @param text text, may be null
     * @param max  the most characters kept
     * @return "" for null, else the text cut to max characters
     */
    public static String formatText(String text, int max) {
        if (text == null) {
            return "";
        }
        if (max <= 0) {
            return "";
        }
        if (text.length() <= max) {
            return text;
        }
        int end = max;
        // Do not split a surrogate pair
        if (Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }
}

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
        return text.length() <= max ? text : text.substring(0, max);
    }
}

package com.brinotia.mobileframe.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

/**
 * String helpers: checks, MD5, URL host, JS escaping and number parsing.
 */
public class MobileFrameStringUtils {

    // A simple e-mail pattern: name@domain.tld
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private MobileFrameStringUtils() {

    }

    /**
     * Whether the text is null or has no characters.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Whether the text looks like an e-mail address (null-safe).
     */
    public static boolean isEmail(String text) {
        if (isEmpty(text)) {
            return false;
        }
        return EMAIL_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * Whether the text is an http or https URL that OkHttp can parse (null-safe).
     */
    public static boolean isUrl(String text) {
        // HttpUrl takes only http and https URLs with a host.
        return !isEmpty(text) && HttpUrl.parse(text.trim()) != null;
    }

    /**
     * Lowercase hex MD5 (32 characters) of the UTF-8 bytes of the text; null counts as "".
     */
    public static String getMD5String(String text) {
        byte[] data = nullToEmpty(text).getBytes(StandardCharsets.UTF_8);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(data);
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                out[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0F];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is always present on Android and the JDK
            MobileFrameLogUtil.w(e);
            return "";
        }
    }

    /**
     * The host of a URL exactly as OkHttp gives it (HttpUrl.host()), "" when it does not parse.
     * The cookie store of a server is named by it.
     */
    public static String getServerHost(String url) {
        if (isEmpty(url)) {
            return "";
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? "" : httpUrl.host();
    }

    /**
     * Insert a string into the content at the given position (clamped to the content).
     */
    public static String insertStringInParticularPosition(String content, String insert, int position) {
        String source = nullToEmpty(content);
        String added = nullToEmpty(insert);
        int index = Math.max(0, Math.min(position, source.length()));
        StringBuilder builder = new StringBuilder(source.length() + added.length());
        builder.append(source, 0, index);
        builder.append(added);
        builder.append(source, index, source.length());
        return builder.toString();
    }

    /**
     * Text that can be put inside a JS template literal `...`: backslash, backtick and "${"
     * are escaped. Null gives "".
     */
    public static String jsSafe(String text) {
        if (isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                builder.append("\\\\");
            } else if (c == '`') {
                builder.append("\\`");
            } else if (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '{') {
                builder.append("\\$");
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Null becomes "".
     */
    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Parse an int; accepts "12" and also "12.0" (Gson numbers). 0 on null or bad input.
     */
    public static int parseInt(String text) {
        if (isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            // A decimal number such as "12.0" (Gson reads JSON numbers as doubles)
            return (int) parseDouble(text);
        }
    }

    /**
     * Parse a double. 0 on null or bad input.
     */
    public static double parseDouble(String text) {
        if (isEmpty(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

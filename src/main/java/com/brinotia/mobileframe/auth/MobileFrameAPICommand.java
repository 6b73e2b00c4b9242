/*
 * Builds the absolute server URLs for six endpoints from the engine config's serverHost, a fixed
 * path and, for the four getters that take a map, a query string. getLoginUrl and
 * getSendSystemErrorUrl pass null, so they never get a query. buildUrl reads serverHost on every
 * call, so a config the engine swaps in applies to the next URL built. Query pairs come out in the
 * map's iteration order.
 */
package com.brinotia.mobileframe.auth;

import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the server URLs: the configured serverHost, a fixed path and the URL-encoded query.
 */
public class MobileFrameAPICommand {

    private static final String PATH_LOGIN = "/MobileFrame/Login";
    private static final String PATH_META = "/MobileFrame/Meta";
    private static final String PATH_DASHBOARD = "/MobileFrame/Dashboard";
    private static final String PATH_UPDATE_SESSION = "/MobileFrame/UpdateSession";
    private static final String PATH_SYSTEM_ERROR = "/MobileFrame/SystemError";
    private static final String PATH_UPLOAD_LOG = "/MobileFrame/UploadLog";

    public static String getLoginUrl() {
        return buildUrl(PATH_LOGIN, null);
    }

    public static String getMetaUrl(Map<String, String> params) {
        return buildUrl(PATH_META, params);
    }

    public static String getDashboardUrl(Map<String, String> params) {
        return buildUrl(PATH_DASHBOARD, params);
    }

    public static String getUpdateSessionUrl(Map<String, String> params) {
        return buildUrl(PATH_UPDATE_SESSION, params);
    }

    public static String getSendSystemErrorUrl() {
        return buildUrl(PATH_SYSTEM_ERROR, null);
    }

    public static String getUploadLogUrl(Map<String, String> params) {
        return buildUrl(PATH_UPLOAD_LOG, params);
    }

    /**
     * Host + path, then "?k=v&..." URL-encoded when there are params; null values are sent as "".
     */
    private static String buildUrl(String path, Map<String, String> params) {
        // Each path starts with "/", so serverHost is joined as is and should not end in "/".
        StringBuilder url = new StringBuilder(MobileFrameEngine.getInstance().getConfig().serverHost).append(path);
        if (params != null && !params.isEmpty()) {
            // The first pair gets "?" and each later one "&": {a=1, b="x y"} gives
            // host/MobileFrame/Meta?a=1&b=x+y.
            String separator = "?";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                separator = "&";
            }
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // Form encoding turns spaces into "+" and "&" or "=" inside a key or value into %26 or
            // %3D, so a value cannot split or add pairs.
            return URLEncoder.encode(MobileFrameStringUtils.nullToEmpty(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return value;
        }
    }
}

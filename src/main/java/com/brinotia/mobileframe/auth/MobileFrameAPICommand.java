package com.brinotia.mobileframe.auth;

import com.brinotia.mobileframe.engine.MobileFrameEngine;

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
     * Host + path, then "?k=v&..." when there are params. A trailing "/" of the host is dropped so
     * the path is not doubled; null values are sent as "".
     */
    private static String buildUrl(String path, Map<String, String> params) {
        String host = MobileFrameEngine.getInstance().getConfig().serverHost;
        if (host == null) {
            host = "";
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        StringBuilder url = new StringBuilder(host).append(path);
        String query = buildQuery(params);
        if (query.length() > 0) {
            url.append('?').append(query);
        }
        return url.toString();
    }

    private static String buildQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params == null || params.isEmpty()) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return value;
        }
    }
}

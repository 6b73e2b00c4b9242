package com.brinotia.mobileframe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.File;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * syncCookie class for webview
 * Synchronize native HttpClient and WebView cookies, and make them share cookies
 * 
 */
public class MobileFrameSyncCookieManager {
    
    
    /**
     * Used by HttpClient, get cookie from Response and save local session credentials
     *
     * @param context    App Context
     * @param cookieStrs cookiestr from header
     * @param storeName  SharedPreference store name
     */
    public static void saveCookies(Context context, List<String> cookieStrs, String storeName) {
        // A null list stores nothing. Null or empty header strings are skipped.
        if (null == cookieStrs) {
            return;
        }
        SharedPreferences.Editor store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
        for (String cookieStr : cookieStrs) {
            if (null != cookieStr && !"".equals(cookieStr)) {
                try {
                    // Parsing failures are caught per header string, so one bad header does not
                    // stop the others from being saved.
                    List<HttpCookie> cookies = HttpCookie.parse(cookieStr);
                    if(cookies == null){
                        continue;
                    }
                    for (HttpCookie cookie : cookies){
                        // Cookies with an empty value are skipped, so they never overwrite a
                        // stored value. Only name and value are kept; path, domain and expiry are
                        // dropped, and a later cookie with the same name replaces an earlier one.
                        if(MobileFrameStringUtils.isEmpty(cookie.getValue())){
                            continue;
                        }
                        store.putString(cookie.getName(), cookie.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobileFrameLogUtil.w_s(e,"saveCookies error");
                }
            }
        }

        // All puts are applied together, asynchronously.
        store.apply();
    }
    
    /**
     * Used by webview, save cookie info to preference
     *
     * @param context   App context (for SharedPreference)
     * @param storeName SharedPreference store name
     * @param cookieKey cookie key
     * @param cookieValue cookie value
     */
    public static void setCookie(Context context, String storeName, String cookieKey, String cookieValue) {
        if(TextUtils.isEmpty(cookieKey)){
            return;
        }
        SharedPreferences store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        // A null value removes the key, per SharedPreferences.Editor.putString.
        editor.putString(cookieKey, cookieValue);
        editor.apply();
    }
    
    /**
     * Used by native, get local cookie for HttpClient
     *
     * @param context   App context (for SharedPreference)
     * @param storeName SharedPreference store name
     * @return Local cookies, like "JSESSIONID=xxxx; SESSION=xxxx"
     */
    public static String getCookieValue(Context context, String storeName) {
        SharedPreferences store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        boolean first = true;
        StringBuilder cookieValue = new StringBuilder();
        // Iteration follows the map's order, not insertion order. Example: {JSESSIONID=a,
        // SESSION=b} gives "JSESSIONID=a; SESSION=b". An empty store gives "".
        Map<String, ?> maps = store.getAll();
        for (Map.Entry<String, ?> entry : maps.entrySet()) {
            if (first) {
                cookieValue.append(entry.getKey()).append("=").append(entry.getValue());
                first = false;
            } else {
                cookieValue.append("; ").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }

        return cookieValue.toString();
    }


    /**
     * clear all credentials and cookies
     * @param context context
     */
    public static void clearAllCookies(Context context) {
        // Every preferences file in the app's shared_prefs folder is cleared, except
        // MobileFrameConfig. The store name is the file name with ".xml" removed.
        String mDataDir = context.getDataDir() + File.separator + "shared_prefs";
        if (new File(mDataDir).exists()) {

            File[] files = new File(mDataDir).listFiles();
            for (File file : files) {
                String fileName = file.getName().replace(".xml", "");
                if (fileName.equals("MobileFrameConfig")) {
                    continue;
                }
                SharedPreferences store = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                if (store == null) {
                    continue;
                }
                //Clear native cookie
                SharedPreferences.Editor editor = store.edit();
                editor.clear();
                editor.apply();
            }
        }
        //clear webview cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // removeAllCookies runs asynchronously. flush persists the cookie store.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public static void clearCookies(Context context, String storeName) {
        SharedPreferences store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        
        //Clear native cookie
        SharedPreferences.Editor editor = store.edit();
        editor.clear();
        editor.apply();
        //clear webview cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
    /**
     * Synchronous cookie method for webview
     * This function is triggered when WebViewClient needs to make a network request.
     * Synchronize the relevant cookies and other credentials to prevent the webView from loading information,
     * which may result in the inability to obtain the user's session information.
     *
     * @param context   context
     * @param storeName String formatted URL string
     */
    public static void syncCookies(Context context, String storeName) {
        
        //clear webview cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // WebView cookies are wiped first so that afterwards only this store's entries remain.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(null);
        //Synchronize credentials in native to webview
        SharedPreferences store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        Map<String, ?> maps = store.getAll();
        for (String cookieKey : maps.keySet()) {
            // Each stored value must be a String, or this cast throws ClassCastException.
            String value = (String) maps.get(cookieKey);
            Log.d("sync cookie local", cookieKey);
            // The store name doubles as the URL the cookie is set for, so it must be a URL.
            cookieManager.setCookie(storeName, cookieKey + "=" + value);
        }
        
        cookieManager.flush();
    }
}

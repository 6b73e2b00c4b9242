/*
 * Bridges a WebView page to native Android features: the page calls the JavaScript-exposed methods
 * with a JSON string, and each method parses it and navigates, reads or writes cached key/value
 * data, makes HTTP requests, logs in, checks permissions or opens files. Answers go back to the
 * page through resolveEvent and rejectEvent. Both build an EC_App.EventCenter.ResolveEvent or
 * RejectEvent call keyed by the payload's EventId and evaluate it through the owning activity.
 * ScanQRCode and GetLocation keep their payload in mEventJson, so the EventId survives until a
 * permission answer or activity result arrives. That later step reaches startScan,
 * startGetLocation or handleActivityResultData from outside. WebView runs exposed methods on its
 * own background thread, so UI work is posted to the main thread.
 */
package com.brinotia.mobileframe.webview.jsNative;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brinotia.mobileframe.R;
import com.brinotia.mobileframe.base.ActivityManager;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.CallCustomNativeFunctionListener;
import com.brinotia.mobileframe.listeners.MobileFrameNetCallBack;
import com.brinotia.mobileframe.models.MobileFrameHttpParams;
import com.brinotia.mobileframe.net.MobileFrameHttpMethod;
import com.brinotia.mobileframe.net.MobileFrameNetworkManager;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.scanQRCode.zxing.android.CaptureActivity;
import com.brinotia.mobileframe.store.model.MobileFrameDashboard;
import com.brinotia.mobileframe.store.model.MobileFrameNetCache;
import com.brinotia.mobileframe.utils.MobileFrameDeviceInfoUtil;
import com.brinotia.mobileframe.utils.MobileFrameFileUtils;
import com.brinotia.mobileframe.utils.MobileFrameGsonUtil;
import com.brinotia.mobileframe.utils.MobileFrameLocationUtil;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFramePermissionUtil;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;
import com.brinotia.mobileframe.utils.MobileFrameThreadManager;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class MobileFrameJsNative
{
    //region Field
    private final MobileFrameWebViewActivity mActivity;
    /**
     * Only Reload uses the web view directly; all script results go through mActivity.evalJS
     * instead.
     */
    private final WebView mWebView;
    /**
     * Holds the last payload of ScanQRCode or GetLocation. Each call overwrites it, so if two of
     * these requests overlap, only the later EventId can be answered when a scan result or
     * location arrives.
     */
    private Map mEventJson = new HashMap();
    //endregion

    //region Constructor
    public MobileFrameJsNative(MobileFrameWebViewActivity ctx, WebView wv)
    {
        // The activity is the Context for every intent and the target of every evalJS call. It is
        // the only way results reach the page, so most methods assume it is non-null.
        this.mActivity = ctx;
        this.mWebView = wv;
    }
    //endregion

    //region JavaScriptInterface

    @JavascriptInterface
    public void Open(String data)
    {
        // Opens a remote page in a new web view activity. A missing or empty "Url" makes it return
        // silently, and since no EventId is read, the page never gets an answer either way. For
        // example, {"Url":"page.html"} is passed on as the "RemoteUrl" extra.
        MobileFrameLogUtil.w("JSNative : Open jsonData : " + data);
        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        String remoteUrl;
        if (jsonMap.containsKey("Url")) {
            remoteUrl = (String) jsonMap.get("Url");
        } else {
            remoteUrl = "";
        }

        if (MobileFrameStringUtils.isEmpty(remoteUrl)) {
            return;
        }

        // The explicit intent targets this same activity class, so each call stacks another web
        // view activity on top of the current one.
        Intent intent = new Intent(mActivity, MobileFrameWebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("RemoteUrl", remoteUrl);
        intent.putExtras(bundle);

        // Exposed methods do not run on the UI thread, so the launch is posted to the main thread.
        // overridePendingTransition has to follow the start call directly so that the slide
        // animation applies to this transition.
        MobileFrameThreadManager.getInstance().runOnMainThread(() -> {
            mActivity.startNewActivity(intent, MobileFrameWebViewActivity.ACTION_START_NEW_WEB_VIEW);
            mActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.animo_no);
        });
    }

    /**
     * Always opens the dashboard in a new activity, unlike RedirectTo and SwitchTo, which can
     * reuse the current one. The payload is parsed with org.json, so a numeric DashboardID is
     * accepted through String.valueOf. Malformed JSON lands in the catch below and is only logged.
     */
    @JavascriptInterface
    public void NavigateTo(String data)
    {
        MobileFrameLogUtil.w("JSNative : NavigateTo jsonData : " + data);

        try {
            JSONObject jsonObject = new JSONObject(data);

            //dashboardId
            String dashboardId;
            if (jsonObject.has("DashboardID")) {
                // String.valueOf turns 12 into "12". When the key is absent, the id defaults to
                // "0".
                dashboardId = String.valueOf(jsonObject.get("DashboardID"));
            } else {
                dashboardId = "0";
            }

            //dashboardQueryString
            StringBuilder dashboardQueryString = new StringBuilder();
            // Every key goes into the query string, DashboardID included, each pair followed by
            // '&'. For example, {"DashboardID":12,"Tab":"a"} gives "DashboardID=12&Tab=a&", in
            // JSONObject iteration order. Values are appended as their toString without URL
            // encoding.
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                dashboardQueryString.append(key).append("=").append(value).append("&");
            }

            // Only an explicitly empty DashboardID string reaches this return, because a missing
            // key already defaulted to "0".
            if (MobileFrameStringUtils.isEmpty(dashboardId)) {
                return;
            }

            Intent intent = new Intent(mActivity, MobileFrameWebViewActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("DashboardID", MobileFrameStringUtils.parseInt(dashboardId));
            bundle.putString("DashboardQueryString", dashboardQueryString.toString());
            intent.putExtras(bundle);

            MobileFrameThreadManager.getInstance().runOnMainThread(() -> {
                mActivity.startNewActivity(intent, MobileFrameWebViewActivity.ACTION_START_NEW_WEB_VIEW);
                mActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.animo_no);
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "NavigateTo error");
        }
    }

    /**
     * Loads a dashboard in place when it is available offline, and otherwise opens it in a new
     * activity the way NavigateTo does. The payload goes through the Gson map here, so DashboardID
     * is read with a String cast rather than String.valueOf.
     */
    @JavascriptInterface
    public void RedirectTo(String data) {
        MobileFrameLogUtil.w("JSNative : RedirectTo jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //dashboardId
        String dashboardId;
        // A missing DashboardID falls back to "0", the same as in NavigateTo.
        if (jsonMap.containsKey("DashboardID")) {
            dashboardId = (String) jsonMap.get("DashboardID");
        } else {
             dashboardId = "0";
        }

        //dashboardQueryString
        StringBuilder dashboardQueryString = new StringBuilder();
        // The query string is built as in NavigateTo, but the key order comes from the Gson map.
        for (Object key : jsonMap.keySet()) {
            Object value = jsonMap.get(key);
            dashboardQueryString.append(key).append("=").append(value).append("&");
        }

        if (MobileFrameStringUtils.isEmpty(dashboardId)) {
            return;
        }

        // The intent is built before the local check, but only the non-local branch below uses it.
        Intent intent = new Intent(mActivity, MobileFrameWebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("DashboardID", MobileFrameStringUtils.parseInt(dashboardId));
        bundle.putString("DashboardQueryString", dashboardQueryString.toString());
        intent.putExtras(bundle);

        //是否本地Dashboard
        String htmlPath = MobileFrameEngine.getInstance().getConfig().HtmlFilesPath + File.separator + dashboardId + ".html";
        // A dashboard counts as local if "{HtmlFilesPath}/{id}.html" exists on disk, or if the
        // offline manager has a record for it with a non-zero DashboardID. For id "12" the file
        // checked is ".../12.html". Either source alone is enough.
        File htmlFile = new File(htmlPath);
        final MobileFrameDashboard dashboard = MobileFrameOfflineResourcesManager.getInstance().getDashboardByDashboardID(dashboardId);
        boolean isLocalDashboard = htmlFile.exists() || (dashboard != null && dashboard.DashboardID != 0);

        // The local branch reuses this activity. It clears the remote URL, sets the id and query
        // string, asks for the history to be cleared and reloads the web view. The id prefers the
        // manager's record and falls back to parsing the string when only the HTML file exists.
        MobileFrameThreadManager.getInstance().runOnMainThread(() -> {
            if (isLocalDashboard) {
                mActivity.setRemoteUrl(null);
                mActivity.setDashboardId(dashboard != null ? dashboard.DashboardID : MobileFrameStringUtils.parseInt(dashboardId));
                mActivity.setDashboardQueryString(dashboardQueryString.toString());
                mActivity.setIsNeedClearHistory(true);
                mActivity.startLoadWebView();

                // After the in-place reload, ActivityManager.RedirectTo is called. Apart from how
                // the id is picked, this call is the one difference from SwitchTo's local branch.
                ActivityManager.getInstance().RedirectTo();
            } else {
                mActivity.startNewActivity(intent, MobileFrameWebViewActivity.ACTION_START_NEW_WEB_VIEW);
                mActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.animo_no);
            }
        });
    }

    /**
     * Same payload handling and local/remote decision as RedirectTo. In the local case it only
     * reloads this activity's web view with the new dashboard and leaves the ActivityManager
     * alone.
     */
    @JavascriptInterface
    public void SwitchTo(String data) {
        MobileFrameLogUtil.w("JSNative : SwitchTo jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //dashboardId
        String dashboardId;
        if (jsonMap.containsKey("DashboardID")) {
            dashboardId = (String) jsonMap.get("DashboardID");
        } else {
            dashboardId = "0";
        }

        //dashboardQueryString
        StringBuilder dashboardQueryString = new StringBuilder();
        for (Object key : jsonMap.keySet()) {
            Object value = jsonMap.get(key);
            dashboardQueryString.append(key).append("=").append(value).append("&");
        }

        if (MobileFrameStringUtils.isEmpty(dashboardId)) {
            return;
        }

        Intent intent = new Intent(mActivity, MobileFrameWebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("DashboardID", MobileFrameStringUtils.parseInt(dashboardId));
        bundle.putString("DashboardQueryString", dashboardQueryString.toString());
        intent.putExtras(bundle);

        String htmlPath = MobileFrameEngine.getInstance().getConfig().HtmlFilesPath + File.separator + dashboardId + ".html";
        File htmlFile = new File(htmlPath);
        final MobileFrameDashboard dashboard = MobileFrameOfflineResourcesManager.getInstance().getDashboardByDashboardID(dashboardId);
        boolean isLocalDashboard = htmlFile.exists() || (dashboard != null && dashboard.DashboardID != 0);

        MobileFrameThreadManager.getInstance().runOnMainThread(() -> {
            if (isLocalDashboard) {
                mActivity.setRemoteUrl(null);
                // The id is always parsed from the string here, even when the manager returned a
                // record. RedirectTo uses the record's DashboardID instead.
                mActivity.setDashboardId(MobileFrameStringUtils.parseInt(dashboardId));
                mActivity.setDashboardQueryString(dashboardQueryString.toString());
                mActivity.setIsNeedClearHistory(true);
                mActivity.startLoadWebView();
            } else {
                mActivity.startNewActivity(intent, MobileFrameWebViewActivity.ACTION_START_NEW_WEB_VIEW);
                mActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.animo_no);
            }
        });
    }

    /**
     * Goes back and carries the raw payload back as result data. With a "Delta" value it finishes
     * that many activities from the top of the ActivityManager stack; without one it finishes only
     * this activity.
     */
    @JavascriptInterface
    public void NavigateBack(String data)
    {
        MobileFrameLogUtil.w("JSNative : NavigateBack jsonData : " + data);

        // With no activity, or one already destroyed, there is nothing to finish and no result to
        // deliver, so the request is dropped.
        if (mActivity == null) {
            return;
        }

        if (mActivity.isDestroyed()) {
            return;
        }

        //返回数据
        Intent intent = new Intent();
        // The action "ActionPageBackData" and the raw JSON under "PageBackDataKey" are exactly
        // what handleActivityResultData looks for in the activity that receives this result.
        intent.setAction("ActionPageBackData");
        intent.putExtra("PageBackDataKey", data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        if (jsonMap.containsKey("Delta")) {
            // Delta is turned to text with String.valueOf and then parsed by
            // MobileFrameStringUtils.parseInt.
            int delta = MobileFrameStringUtils.parseInt(String.valueOf(jsonMap.get("Delta")));

            List<Activity> activities = ActivityManager.getInstance().getAllActivities();
            int size = activities.size();

            // Activities are taken from the top of the list. The i >= size - 1 check always keeps
            // the bottom one alive. With size 4 and delta 2, i=0 finishes index 3 and i=1 finishes
            // index 2 with the result. With size 2 and delta 5, only index 1 is finished, and the
            // loop breaks before any activity gets the result intent.
            for (int i = 0;i < delta;i++) {
                if (i >= size - 1) {
                    break;
                }

                Activity activity = activities.get(size - 1 - i);

                // Only the last activity finished in the loop carries the result intent. The
                // earlier ones are plainly finished, each in its own main-thread post in loop
                // order.
                if (i == delta - 1) {
                    MobileFrameThreadManager.getInstance().runOnMainThread(() -> {
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    });
                } else {
                    MobileFrameThreadManager.getInstance().runOnMainThread(activity::finish);
                }
            }
        } else {
            // Without Delta, only this activity finishes, and it hands the payload to whichever
            // activity started it.
            MobileFrameThreadManager.getInstance().runOnMainThread(() -> {
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            });
        }
    }

    /**
     * Starts a QR scan after making sure the camera permission is granted. The payload is stored
     * in mEventJson first, because the EventId is needed when the scan result comes back through
     * handleActivityResultData.
     */
    @JavascriptInterface
    public void ScanQRCode(String data)
    {
        MobileFrameLogUtil.w("JSNative : ScanQRCode jsonData : " + data);

        mEventJson = MobileFrameGsonUtil.jsonToMap(data);

        // A null or empty payload stops here, so no scan starts and nothing is stored that could
        // be answered.
        if (mEventJson == null || mEventJson.values().size() == 0) {
            return;
        }

        // When permission is missing, request code 10001 is used and this method does not start
        // the scan after the grant. startScan is public so that it can be run once the permission
        // answer arrives.
        if (!MobileFramePermissionUtil.checkIfHasPermission(mActivity, Manifest.permission.CAMERA)) {
             mActivity.requestPermissions(new String[] { Manifest.permission.CAMERA }, 10001);
        } else {
            startScan();
        }
    }

    /**
     * Launches CaptureActivity with ACTION_START_SCAN_CODE. The scanned text is expected back as
     * an "ActionScanCode" result carrying "codedContent", which handleActivityResultData answers
     * using the EventId kept in mEventJson.
     */
    public void startScan() {
        Intent intent = new Intent();
        intent.setClass(mActivity, CaptureActivity.class);
        mActivity.startNewActivity(intent, MobileFrameWebViewActivity.ACTION_START_SCAN_CODE);
    }

    /**
     * Returns device information as a JSON object.
     */
    @JavascriptInterface
    public void GetAppInfo(String data)
    {
        MobileFrameLogUtil.w("JSNative : GetAppInfo jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        // resolveEvent returns at once for an empty id, so this call sends nothing to the page. A
        // request without EventId simply gets no answer.
        if (MobileFrameStringUtils.isEmpty(eventId)) {
            resolveEvent(eventId, "null");
            return;
        }

        Object deviceInfo = MobileFrameDeviceInfoUtil.getDeviceInfo(mActivity.getApplicationContext());
        // The serialized device info is passed as a raw JS expression, so the page receives an
        // object rather than a string.
        String deviceInfoJson = MobileFrameGsonUtil.objectToJson(deviceInfo);

        resolveEvent(eventId, deviceInfoJson);
    }

    /**
     * Reports the device location. The payload is kept in mEventJson for startGetLocation. With
     * permission granted it answers at once. If the preference "IsHaveRequestedLocation" is unset,
     * it asks for permission. If the flag is set, it asks again only when Android says a rationale
     * should be shown; otherwise it reports a denial through startGetLocation(false), since a new
     * request would not show a dialog.
     */
    @JavascriptInterface
    public void GetLocation(String data)
    {
        MobileFrameLogUtil.w("JSNative : GetLocation jsonData : " + data);

        mEventJson = MobileFrameGsonUtil.jsonToMap(data);

        if (!MobileFramePermissionUtil.checkIfHasPermission(mActivity,Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (MobileFrameShareManager.getBool(mActivity, "IsHaveRequestedLocation")) {
                //判断是否需要向用户解释，为什么需要申请该权限
                if (mActivity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MobileFrameWebViewActivity.ACTION_GET_LOCATION_REQUEST_LOCATION_PERMISSION);
                } else {
                    startGetLocation(false);
                }
            } else {
                mActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MobileFrameWebViewActivity.ACTION_GET_LOCATION_REQUEST_LOCATION_PERMISSION);
            }
        } else {
            startGetLocation(true);
        }
    }

    /**
     * Answers the pending GetLocation request with the EventId from mEventJson. It can be run
     * after a permission result, so it reads only the stored payload. With permission it resolves
     * with Latitude, Longitude and Status "true"; without permission it rejects with "null"
     * coordinates and Status "false".
     */
    public void startGetLocation(boolean isHavePermission)
    {
        if (mEventJson == null || mEventJson.values().size() == 0) {
            return;
        }

        //eventId
        String eventId;
        if (mEventJson.containsKey("EventId")) {
            eventId = (String) mEventJson.get("EventId");
        } else {
            eventId = "";
        }

        String latitude = "";
        String longitude = "";
        String status = "";

        if (isHavePermission) {
            // showLocation may return null. The answer then still resolves, with empty
            // coordinates, for example {"Latitude":"","Longitude":"","Status":"true"}.
            Location location = MobileFrameLocationUtil.getInstance(mActivity).showLocation();

            status = "true";
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }

            Map<String, String> result = new HashMap<>();
            result.put("Latitude", latitude);
            result.put("Longitude", longitude);
            result.put("Status", status);
            String resultJson = MobileFrameGsonUtil.objectToJson(result);

            resolveEvent(eventId, resultJson);
        } else {
            status = "false";

            Map<String, String> result = new HashMap<>();
            result.put("Latitude", "null");
            result.put("Longitude", "null");
            result.put("Status", status);
            String resultJson = MobileFrameGsonUtil.objectToJson(result);

            // rejectEvent wraps its argument in backticks, so in the denial case the page receives
            // this JSON as a string. The resolve path above passes it as an object literal.
            rejectEvent(eventId, resultJson);
        }
    }

    /**
     * Stores one key/content pair in the offline net cache and resolves with null once the write
     * returns. Without EventId nothing is stored and nothing is answered.
     */
    @JavascriptInterface
    public void StorageSetItem(String data)
    {
        MobileFrameLogUtil.w("JSNative : StorageSetItem jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        String key;

        // The try covers only the work before the IO post, such as a failed cast of Key. An
        // exception inside the posted lambda runs on another thread and never reaches this catch,
        // so that request stays unsettled.
        try {
            //key
            if (jsonMap.containsKey("Key")) {
                key = (String) jsonMap.get("Key");
            } else {
                key = "";
            }

            if (MobileFrameStringUtils.isEmpty(key)) {
                rejectEvent(eventId, "key cannot be empty");
                return;
            }

            final String finalEventId = eventId;

            MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
                // Key and Content are read again from the map. A missing Content stores a null
                // content.
                MobileFrameNetCache netCache = new MobileFrameNetCache((String) jsonMap.get("Key"), (String) jsonMap.get("Content"));
                List<MobileFrameNetCache> netCacheList = new ArrayList<>();
                netCacheList.add(netCache);

                //存缓存数据
                MobileFrameOfflineResourcesManager.getInstance().insetNetCaches(netCacheList);

                resolveEvent(finalEventId, "null");
            });
        } catch (Exception e) {
            e.printStackTrace();
            rejectEvent(eventId, e.getMessage());
            MobileFrameLogUtil.w_s(e, "StorageSetItem error");
        }
    }

    /**
     * Reads the content stored under a key on the IO thread. An empty key is rejected, and a
     * missing entry resolves with "null".
     */
    @JavascriptInterface
    public void StorageGetItem(String data)
    {
        MobileFrameLogUtil.w("JSNative : StorageGetItem jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        String key;

        try {
            //key
            if (jsonMap.containsKey("Key")) {
                key = (String) jsonMap.get("Key");
            } else {
                key = "";
            }

            if (MobileFrameStringUtils.isEmpty(key)) {
                rejectEvent(eventId, "key cannot be empty");
                return;
            }

            final String finalKey = key;
            final String finalEventId = eventId;

            MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
                List<MobileFrameNetCache> netCacheList = MobileFrameOfflineResourcesManager.getInstance().getNetCacheFromKey(finalKey);

                String contentJson;
                if (netCacheList == null || netCacheList.size() == 0) {
                    contentJson = "null";
                    resolveEvent(finalEventId, contentJson);
                } else {
                    // Only the first matching entry is used. Its content is inserted into the
                    // script as a raw expression, so only content that is a valid JS literal, such
                    // as stored JSON, evaluates. An empty content is turned into null by
                    // resolveEvent.
                    contentJson = netCacheList.get(0).Content;
                    resolveEvent(finalEventId, contentJson);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            rejectEvent(eventId, e.getMessage());
            MobileFrameLogUtil.w_s(e, "StorageGetItem error");
        }
    }

    /**
     * Deletes the cached entry for a key and then resolves with null. No try/catch is used here,
     * so a failing cast of Key propagates out of the method.
     */
    @JavascriptInterface
    public void StorageRemoveItem(String data)
    {
        MobileFrameLogUtil.w("JSNative : StorageRemoveItem jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        //key
        String key;
        if (jsonMap.containsKey("Key")) {
            key = (String) jsonMap.get("Key");
        } else {
            key = "";
        }

        if (MobileFrameStringUtils.isEmpty(key)) {
            rejectEvent(eventId, "key cannot be empty");
            return;
        }

        final String finalKey = key;
        final String finalEventId = eventId;

        MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
            MobileFrameOfflineResourcesManager.getInstance().removeNetCacheFromKey(finalKey);
            resolveEvent(finalEventId, null);
        });
    }

    /**
     * Lists the keys of the entries that searchNetCacheFromPrefix returns for a required Prefix,
     * as a JSON array. No matches give "[]", so the page still receives an array.
     */
    @JavascriptInterface
    public void StorageKeys(String data)
    {
        MobileFrameLogUtil.w("JSNative : StorageKeys jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        String prefix;

        try {
            //prefix
            if (jsonMap.containsKey("Prefix")) {
                prefix = (String) jsonMap.get("Prefix");
            } else {
                prefix = "";
            }

            if (MobileFrameStringUtils.isEmpty(prefix)) {
                rejectEvent(eventId, "Prefix cannot be empty");
                return;
            }

            final String finalPrefix = prefix;
            final String finalEventId = eventId;

            MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
                List<MobileFrameNetCache> netCacheList = MobileFrameOfflineResourcesManager.getInstance().searchNetCacheFromPrefix(finalPrefix);

                String contentJson;
                if (netCacheList == null || netCacheList.size() == 0) {
                    contentJson = "[]";
                    resolveEvent(finalEventId, contentJson);
                } else {
                    // Only the Key of each matching entry is sent. For entries "a1" and "a2" the
                    // page gets ["a1","a2"].
                    List<String> keyList = new ArrayList<>();
                    for (MobileFrameNetCache cache: netCacheList) {
                        keyList.add(cache.Key);
                    }

                    contentJson = MobileFrameGsonUtil.objectToJson(keyList);
                    resolveEvent(finalEventId, contentJson);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            rejectEvent(eventId, e.getMessage());
            MobileFrameLogUtil.w_s(e, "StorageKeys error");
        }
    }

    /**
     * Reads a text file from the local HTML folder and answers with its content as a JS template
     * literal. Missing EventId or Url returns with no answer.
     */
    @JavascriptInterface
    public void Fetch(String data)
    {
        MobileFrameLogUtil.w("JSNative : Fetch jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        //url
        String url;
        if (jsonMap.containsKey("Url")) {
            url = (String) jsonMap.get("Url");
        } else {
            url = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        if (MobileFrameStringUtils.isEmpty(url)) {
            return;
        }

        //去除参数
        String[] arr = url.split("\\?");
        // Everything from the first '?' on is dropped, so "page/a.html?x=1" reads "page/a.html".
        url = arr[0];

        //文件真实路径
        String baseFolder = MobileFrameEngine.getInstance().getConfig().HtmlFilesPath;

        // When the draft flag is set, files come from the draft HTML folder instead of the normal
        // one.
        if (MobileFrameEngine.getInstance().getConfig().isGlobleDraft) {
            baseFolder = MobileFrameEngine.getInstance().getConfig().draftHtmlFilesPath;
        }

        // The relative Url is joined to the base folder. The isInsideFolder check that follows
        // then refuses any path that resolves outside it, such as "../x".
        String realFilePath = baseFolder + File.separator + url;

        //读取文本
        String content = isInsideFolder(baseFolder, realFilePath) ? MobileFrameFileUtils.ReadTxtFile(realFilePath) : "";

        //ES6 模板字符串转义
        if (!MobileFrameStringUtils.isEmpty(content)) {
            // jsSafe escapes the text and backticks make it a template string. An unreadable file,
            // a path outside the folder or an empty file all end as "", which resolveEvent turns
            // into null.
            content = String.format("`%s`", MobileFrameStringUtils.jsSafe(content));
        } else {
            content = "";
        }

        resolveEvent(eventId, content);
    }

    /**
     * Sends an API request described by the payload through MobileFrameNetworkManager. The page's
     * event settles only through the callback, so malformed JSON, which is caught and logged
     * below, leaves the event unsettled.
     */
    @JavascriptInterface
    public void SubmitAPIRequest(String data)
    {
        MobileFrameLogUtil.w("JSNative : SubmitAPIRequest jsonData : " + data);

        try {
            JSONObject jsonObject = new JSONObject(data);

            //eventId
            final String eventId;
            if (jsonObject.has("EventId")) {
                eventId = jsonObject.getString("EventId");
            } else {
                eventId = "";
            }

            if (MobileFrameStringUtils.isEmpty(eventId)) {
                return;
            }

            MobileFrameLogUtil.w(" SubmitAPIRequest EventId : " + eventId + " Start --------------- ");

            //http请求参数
            MobileFrameHttpParams params = new MobileFrameHttpParams();
            // setAPIRequestData fills the path and the other request fields from the whole payload
            // object.
            params.setAPIRequestData(jsonObject);

            if (params.path.contains("DSDLink_Ordering_QueryProducts")) {
                Log.e("", "");
            }

            //callback
            params.callback = new MobileFrameNetCallBack() {
                // A success body is passed as an escaped template string, so the page receives
                // text that it must parse itself.
                @Override
                public void onSuccess(int code, String result) {
                    //ES6 模板字符串转义
                    result = String.format("`%s`", MobileFrameStringUtils.jsSafe(result));

                    resolveEvent(eventId, result);

                    MobileFrameLogUtil.w(" SubmitAPIRequest EventId : " + eventId + " onSuccess End --------------- ");
                }
                @Override
                public void onFailure(int code, String msg) {
                    MobileFrameLogUtil.w(" SubmitAPIRequest EventId : " + eventId + " onFailure End --------------- ");
                    // The failure message goes through rejectEvent, which likewise backtick-wraps
                    // it.
                    rejectEvent(eventId, msg);
                }
            };

            MobileFrameNetworkManager.getInstance().requestWithParam(params);
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w(data);
            MobileFrameLogUtil.w_s(e, "SubmitAPIRequest error");
        }
    }

    /**
     * Logs in through the engine and always answers with a status object. The log line leaves out
     * the payload, unlike most methods here.
     */
    @JavascriptInterface
    public void Login(String data)
    {
        MobileFrameLogUtil.w("JSNative : Login");

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        //userName
        String userName;
        if (jsonMap.containsKey("Username")) {
            userName = (String) jsonMap.get("Username");
        } else {
            userName = "";
        }

        //password
        String password;
        if (jsonMap.containsKey("Password")) {
            password = (String) jsonMap.get("Password");
        } else {
            password = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        // Empty credentials resolve rather than reject, with {"status":"fail","message":"UserName
        // Or Password is null!"}, so the page handles them on its success path.
        if (MobileFrameStringUtils.isEmpty(userName) || MobileFrameStringUtils.isEmpty(password)) {
            Map<String, String> result = new HashMap<>();
            result.put("status", "fail");
            result.put("message", "UserName Or Password is null!");
            resolveEvent(eventId, MobileFrameGsonUtil.objectToJson(result));
            return;
        }

        //finalEventId
        final String finalEventId = eventId;

        // A server "Status" of "1" resolves with status "success" and the whole response as a map
        // under LoginInfo. Any other status resolves with "fail" and the server's Message. A
        // response that cannot be parsed also resolves with "fail" and the exception text. Only
        // transport failure rejects, and the JSON it carries then reaches the page as a string.
        MobileFrameEngine.getInstance().login(mActivity, userName, password, new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int code, String result) {
                try {
                    JSONObject jsonRespond = new JSONObject(result);
                    String status = jsonRespond.getString("Status");

                    Map<String, Object> successMap = new HashMap<>();

                    if (status.equals("1")) {
                        successMap.put("status", "success");
                        successMap.put("message", "Success");
                        successMap.put("LoginInfo", MobileFrameGsonUtil.jsonToMap(result));
                    } else {
                        successMap.put("status", "fail");
                        successMap.put("message", jsonRespond.getString("Message"));
                    }

                    resolveEvent(finalEventId, MobileFrameGsonUtil.objectToJson(successMap));
                } catch (Exception e) {
                    e.printStackTrace();

                    Map<String, Object> successMap = new HashMap<>();
                    successMap.put("status", "fail");
                    successMap.put("message", e.getMessage());
                    resolveEvent(finalEventId, MobileFrameGsonUtil.objectToJson(successMap));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, String> result = new HashMap<>();
                result.put("status", "fail");
                result.put("message", msg);
                rejectEvent(finalEventId, MobileFrameGsonUtil.objectToJson(result));
            }
        });
    }

    /**
     * Runs the engine's logout once an EventId is present, but the event is never resolved or
     * rejected here.
     */
    @JavascriptInterface
    public void Logout(String data)
    {
        MobileFrameLogUtil.w("JSNative : Logout");

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        MobileFrameEngine.getInstance().logoutAction();
    }

    /**
     * Writes page messages to the native log. The "Content" value is turned into text with
     * toString, and a key that is present but JSON null makes requireNonNull throw.
     */
    @JavascriptInterface
    public void Log(String data)
    {
        MobileFrameLogUtil.w("JSNative : Log jsonData : " + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //content
        String content;
        if (jsonMap.containsKey("Content")) {
            content = Objects.requireNonNull(jsonMap.get("Content")).toString();
        } else {
            content = "";
        }

        if (MobileFrameStringUtils.isEmpty(content)) {
            return;
        }

        MobileFrameLogUtil.w("From js: " + content);
    }

    /**
     * Uploads logs with an optional Memo and answers with a single-quoted string.
     */
    @JavascriptInterface
    public void UploadLogs(String data) {
        MobileFrameLogUtil.w("JSNative : UploadLogs");

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        //memo
        String memo;
        if (jsonMap.containsKey("Memo")) {
            memo = (String) jsonMap.get("Memo");
        } else {
            memo = "";
        }

        //finalEventId
        final String finalEventId = eventId;

        MobileFrameEngine.getInstance().prepareToUploadLog(mActivity, memo, new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int code, String result) {
                // On HTTP 200 with a body, only the part after the last '|' is returned:
                // "ok|abc123" gives 'abc123'. A trailing '|' leaves "", which resolves as null. A
                // body without '|', or any other status code, is quoted whole.
                if (code == HttpURLConnection.HTTP_OK && !MobileFrameStringUtils.isEmpty(result)) {
                    if (result.contains("|")) {
                        //获取最后一部分
                        String after = result.substring(result.lastIndexOf("|") + 1);

                        if (MobileFrameStringUtils.isEmpty(after)) {
                            resolveEvent(finalEventId, "");
                        } else {
                            resolveEvent(finalEventId, String.format("\'%s\'", after));
                        }
                    } else {
                        resolveEvent(finalEventId, String.format("\'%s\'", result));
                    }
                } else {
                    resolveEvent(finalEventId, String.format("\'%s\'", result));
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                rejectEvent(finalEventId, msg);
            }
        });
    }

    /**
     * Opens the app's system settings page. The payload is ignored and no event is answered.
     */
    @JavascriptInterface
    public void OpenAppSettings(String data) {
        MobileFrameLogUtil.w("JSNative : OpenAppSettings");

        MobileFramePermissionUtil.openAppInfoSetting(mActivity);
    }

    /**
     * Answers with the engine config's EncompassID, ServerHost, UserAgent and DevTools values as
     * one JSON object.
     */
    @JavascriptInterface
    public void GetAppConfig(String data)
    {
        MobileFrameLogUtil.w("JSNative : GetAppConfig");

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        Map<String, Object> data_result = new HashMap<String, Object>();
        data_result.put("EncompassID", MobileFrameEngine.getInstance().getConfig().encompassID);
        data_result.put("ServerHost", MobileFrameEngine.getInstance().getConfig().serverHost);
        data_result.put("UserAgent", MobileFrameEngine.getInstance().getConfig().userAgent);
        data_result.put("DevTools", MobileFrameEngine.getInstance().getConfig().devTools);

        String jsonRespond = MobileFrameGsonUtil.objectToJson(data_result);

        MobileFrameLogUtil.w(jsonRespond);

        resolveEvent(eventId, jsonRespond);
    }

    /**
     * Passes the page count from a loaded PDF page to the activity's progress display. "num" is
     * read as a String and defaults to 1 when absent. An empty payload returns before parsing.
     */
    @JavascriptInterface
    public void LoadedPDFPage(String data) {
        if (MobileFrameStringUtils.isEmpty(data)) {
            return;
        }

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        MobileFrameLogUtil.w("JSNative : LoadedPDFPage : " + data);

        int numPages = 1;
        if (jsonMap.containsKey("num")) {
            numPages = MobileFrameStringUtils.parseInt((String) jsonMap.get("num"));
        }

        mActivity.updateWebProgress(numPages);
    }

    /**
     * Replaces four engine config values, stores them in shared preferences, resolves with ""
     * (which the page sees as null), clears the offline cache and broadcasts "ReStartApp". The
     * answer is issued before the cache clear and the broadcast.
     */
    @JavascriptInterface
    public void SetAppConfig(String data)
    {
        MobileFrameLogUtil.w("JSNative : SetAppSettings \uff1a" + data);

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        String encompassId;
        String serverHost;
        String userAgent;
        boolean devTools;

        //encompassId
        if (jsonMap.containsKey("EncompassID")) {
            encompassId = (String) jsonMap.get("EncompassID");
        } else {
            encompassId = "";
        }

        //serverHost
        if (jsonMap.containsKey("ServerHost")) {
            serverHost = (String) jsonMap.get("ServerHost");
        } else {
            serverHost = "";
        }

        //userAgent
        if (jsonMap.containsKey("UserAgent")) {
            userAgent = (String) jsonMap.get("UserAgent");
        } else {
            userAgent = "";
        }

        //devTools
        if (jsonMap.containsKey("DevTools")) {
            // DevTools must arrive as a JSON boolean, because the value is cast to Boolean. It
            // defaults to false when absent.
            devTools = (Boolean) jsonMap.get("DevTools");
        } else {
            devTools = false;
        }

        // Checks run in order and the first failure rejects with its message. EncompassID must be
        // non-empty, ServerHost non-empty and accepted by isUrl, and UserAgent non-empty. Nothing
        // is written unless all of them pass.
        if (MobileFrameStringUtils.isEmpty(encompassId)) {
            rejectEvent(eventId,"Encompass can not be empty!");
            return;
        }

        if (MobileFrameStringUtils.isEmpty(serverHost)) {
            rejectEvent(eventId,"ServerHost can not be empty!");
            return;
        }

        if (!MobileFrameStringUtils.isUrl(serverHost)) {
            rejectEvent(eventId,"ServerHost is not in the correct format!");
            return;
        }

        if (MobileFrameStringUtils.isEmpty(userAgent)) {
            rejectEvent(eventId,"UserAgent can not be empty!");
            return;
        }

        //设置
        MobileFrameEngine.getInstance().getConfig().encompassID = encompassId;
        MobileFrameEngine.getInstance().getConfig().serverHost = serverHost;
        MobileFrameEngine.getInstance().getConfig().userAgent = userAgent;
        MobileFrameEngine.getInstance().getConfig().devTools = devTools;
        MobileFrameEngine.getInstance().syncConfigToSharedPreferences(mActivity);

        resolveEvent(eventId,"");

        MobileFrameOfflineResourcesManager.getInstance().clearCache();

        Intent intent = new Intent();
        intent.setAction("ReStartApp");
        mActivity.sendBroadcast(intent);
    }

    /**
     * Downloads a URL through the network manager. A non-empty PostData object makes it a POST
     * with every value turned into text; otherwise it is a GET.
     */
    @JavascriptInterface
    public void DownloadFile(String data)
    {
        MobileFrameLogUtil.w("JSNative : DownloadFile");

        try {
            JSONObject jsonObject = new JSONObject(data);

            //eventId
            final String eventId;
            if (jsonObject.has("EventId")) {
                eventId = jsonObject.getString("EventId");
            } else {
                eventId = "";
            }

            if (MobileFrameStringUtils.isEmpty(eventId)) {
                return;
            }

            //url
            final String url;
            if (jsonObject.has("Url")) {
                url = jsonObject.getString("Url");
            } else {
                url = "";
            }

            //filePath
            final String filePath;
            if (jsonObject.has("FilePath")) {
                filePath = jsonObject.getString("FilePath");
            } else {
                filePath = "";
            }

            //http请求参数
            MobileFrameHttpParams params = new MobileFrameHttpParams();
            params.path = url;

            //需要下载文件
            params.isNeedDownload = true;

            //postData
            JSONObject postData = null;
            // Only a JSON object counts as post data. A string or array under PostData leaves
            // postData null, so the request becomes a GET.
            Object postObj = jsonObject.has("PostData") ? jsonObject.get("PostData") : null;
            if (postObj instanceof JSONObject) {
                postData = jsonObject.getJSONObject("PostData");
            }

            if (postData != null && postData.length() > 0) {
                Iterator<String> iterator = postData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = String.valueOf(postData.get(key));
                    params.postParams.put(key, value);
                }

                //POST请求
                params.method = MobileFrameHttpMethod.POST;
            } else {
                //GET请求
                params.method = MobileFrameHttpMethod.GET;
            }

            //targetPath
            if (!MobileFrameStringUtils.isEmpty(filePath)) {
                // FilePath is taken relative to cachesPath. "docs/a.pdf" gives folder
                // cachesPath/docs and target cachesPath/docs/a.pdf, while a name without '/'
                // places the file directly in cachesPath.
                String subPath;
                if (filePath.contains("/")) {
                    subPath = filePath.substring(0, filePath.lastIndexOf("/"));
                } else {
                    subPath = "";
                }

                String cachesPath = MobileFrameEngine.getInstance().getConfig().cachesPath;
                String folderPath = cachesPath + File.separator + subPath;
                String targetPath = cachesPath + File.separator + filePath;
                // The folder and the target must both resolve inside cachesPath. "../x" or
                // "a/../../x" is rejected before anything is created.
                if (!isInsideFolder(cachesPath, folderPath) || !isInsideFolder(cachesPath, targetPath)) {
                    rejectEvent(eventId, "FilePath is not valid");
                    return;
                }

                File folder = new File(folderPath);
                if (!folder.exists()){
                    // mkdir creates only the last level, so for "a/b/c.pdf" with "a" missing, the
                    // folder is not created.
                    folder.mkdir();
                }

                params.targetPath = targetPath;
            }

            //callback
            params.callback = new MobileFrameNetCallBack() {
                @Override
                public void onSuccess(int code, String result) {
                    MobileFrameLogUtil.w("DownloadFileSuccess ", "content : " + result);
                    // The success result is returned single-quoted, so the page receives it as a
                    // string.
                    resolveEvent(eventId, String.format("\'%s\'", result));
                }
                @Override
                public void onFailure(int code, String msg) {
                    MobileFrameLogUtil.w("DownloadFileFail ", "errorMessage : " + msg);
                    rejectEvent(eventId, msg);
                }
            };

            MobileFrameNetworkManager.getInstance().requestWithParam(params);
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "DownloadFile error");
        }
    }

    /**
     * Opens a file that already exists with MobileFrameFileUtils.openFile. FilePath is used as
     * given, not joined to a base folder. Failures reject only when an EventId was sent, and
     * success is never resolved.
     */
    @JavascriptInterface
    public void OpenFile(String data)
    {
        MobileFrameLogUtil.w("JSNative : OpenFile");

        Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonMap.containsKey("EventId")) {
            eventId = (String) jsonMap.get("EventId");
        } else {
            eventId = "";
        }

        //filePath
        String filePath;
        if (jsonMap.containsKey("FilePath")) {
            filePath = (String) jsonMap.get("FilePath");
        } else {
            filePath = "";
        }

        if (MobileFrameStringUtils.isEmpty(filePath)) {
            if (!MobileFrameStringUtils.isEmpty(eventId)) {
                rejectEvent(eventId, "Failed to get FilePath");
            }
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            if (!MobileFrameStringUtils.isEmpty(eventId)) {
                rejectEvent(eventId, "File is not exist");
            }
            return;
        }

        MobileFrameFileUtils.openFile(mActivity, file);
    }

    /**
     * Reloads the page. WebView methods must run on the UI thread, so the reload is posted there.
     */
    @JavascriptInterface
    public void Reload(String data)
    {
        MobileFrameLogUtil.w("JSNative : Reload");

        if (mWebView != null) {
            MobileFrameThreadManager.getInstance().runOnMainThread(mWebView::reload);
        }
    }

    /**
     * Answers "1" or "0" depending on whether the offline manager grants the PermissionCode. A
     * missing code answers "0" without a lookup.
     */
    @JavascriptInterface
    public void checkUserPermissions(String data)
    {
        MobileFrameLogUtil.w("JSNative : checkUserPermissions");

        //jsonObject
        Map<?, ?> jsonObject = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonObject.containsKey("EventId")) {
            eventId = (String) jsonObject.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        //permission code
        String permissionCode;
        if (jsonObject.containsKey("PermissionCode")) {
            permissionCode = (String) jsonObject.get("PermissionCode");
        } else {
            permissionCode = "";
        }

        if (MobileFrameStringUtils.isEmpty(permissionCode)) {
            resolveEvent(eventId, "0");
            return;
        }

        //check permission code
        boolean isResult = MobileFrameOfflineResourcesManager.getInstance().checkUserPermission(permissionCode);
        String result;
        if (isResult) {
            result = "1";
        } else {
            result = "0";
        }

        resolveEvent(eventId, result);
    }

    /**
     * Forwards a named function and its Data object to the engine's custom handler, which settles
     * the event through the listener below. Data that is missing or is not a JSON object skips the
     * call, and the event is left unsettled.
     */
    @JavascriptInterface
    public void CallCustomNativeFunction(String data)
    {
        MobileFrameLogUtil.w("JSNative : CallCustomNativeFunction");

        //jsonObject
        Map<?, ?> jsonObject = MobileFrameGsonUtil.jsonToMap(data);

        //eventId
        String eventId;
        if (jsonObject.containsKey("EventId")) {
            eventId = (String) jsonObject.get("EventId");
        } else {
            eventId = "";
        }

        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        //functionName
        String functionName;
        if (jsonObject.containsKey("FunctionName")) {
            functionName = (String) jsonObject.get("FunctionName");
        } else {
            functionName = "";
        }

        if (MobileFrameStringUtils.isEmpty(functionName)) {
            rejectEvent(eventId, "FunctionName can not null");
            return;
        }

        Object dataObject;
        if (jsonObject.containsKey("Data")) {
            dataObject = jsonObject.get("Data");
        } else {
            dataObject = null;
        }

        //only called when Data is an object
        if (dataObject instanceof Map) {
            //params
            Map params = (Map) dataObject;

            //finalEventId
            String finalEventId = eventId;

            MobileFrameEngine.getInstance().handleCallCustomNativeFunction(functionName, params, new CallCustomNativeFunctionListener() {
                @Override
                public void resolve(String result) {
                    MobileFrameJsNative.this.resolveEvent(finalEventId, result);
                }
                @Override
                public void reject(String errorMessage) {
                    MobileFrameJsNative.this.rejectEvent(finalEventId, errorMessage);
                }
            });
        }
    }
    //endregion

    //region Function
    private static boolean isInsideFolder(String basePath, String fullPath)
    {
        // Canonical paths resolve ".." and symbolic links before the comparison. The separator
        // suffix keeps base "/data/html" from matching "/data/html2/x". The target may equal the
        // base or start with "base/". An IOException while resolving counts as outside.
        try {
            String base = new File(basePath + File.separator).getCanonicalPath();
            String target = new File(fullPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles results delivered to this activity. "ActionPageBackData" carries a NavigateBack
     * payload from the page that was closed; "ActionScanCode" carries scanned text for the pending
     * ScanQRCode request. Any exception is logged and swallowed.
     */
    public void handleActivityResultData(Intent data)
    {
        try {
            String action = data.getAction();

            if (MobileFrameStringUtils.isEmpty(action)) {
                return;
            }

            if (action.equals("ActionPageBackData")) {
                String json = data.getStringExtra("PageBackDataKey");

                if (MobileFrameStringUtils.isEmpty(json)) {
                    return;
                }

                Map<?, ?> jsonMap = MobileFrameGsonUtil.jsonToMap(json);

                //eventId
                String eventId;
                if (jsonMap.containsKey("EventId")) {
                    eventId = (String) jsonMap.get("EventId");
                } else {
                    eventId = "";
                }

                if (MobileFrameStringUtils.isEmpty(eventId)) {
                    return;
                }

                // A payload with a lowercase "delta" key is not answered. Otherwise "Data" is
                // serialized again with Gson and sent as an object literal under the EventId from
                // that payload, and no Data resolves as null.
                if (!jsonMap.containsKey("delta")) {
                    String result;
                    if (jsonMap.containsKey("Data")) {
                        result = MobileFrameGsonUtil.objectToJson(jsonMap.get("Data"));
                    } else {
                        result = "";
                    }

                    if (!MobileFrameStringUtils.isEmpty(result)) {
                        resolveEvent(eventId, result);
                    } else {
                        resolveEvent(eventId, null);
                    }
                }
            }

            if (action.equals("ActionScanCode")) {
                String storeCode = data.getStringExtra("codedContent");
                MobileFrameLogUtil.w("CaptureActivity.ACTION_SCAN_CODE Result: " + storeCode);

                // The EventId comes from mEventJson, so only the most recent ScanQRCode or
                // GetLocation payload can be answered. Non-empty text is escaped and sent as a
                // template string, and empty text resolves as null.
                if (mEventJson.containsKey("EventId")) {
                    String eventId = (String) mEventJson.get("EventId");

                    if (!MobileFrameStringUtils.isEmpty(storeCode)) {
                        resolveEvent(eventId, String.format("`%s`", MobileFrameStringUtils.jsSafe(storeCode)));
                    } else {
                        resolveEvent(eventId, null);
                    }
                }
            }
        } catch (Exception e) {
            MobileFrameLogUtil.w(e);
            MobileFrameLogUtil.w_s(e, "handleActivityResultData error");
        }
    }

    /**
     * Inserts result verbatim as a JS expression, so callers must pass JSON, quoted text or
     * backtick-wrapped text. For id "e1" and result ["a"] it evaluates
     * EC_App.EventCenter.ResolveEvent('e1', ["a"]). A null or empty result becomes null, and an
     * empty id sends nothing.
     */
    public void resolveEvent(String eventId, String result)
    {
        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        //js
        String js;
        if (MobileFrameStringUtils.isEmpty(result)) {
            js = String.format("EC_App.EventCenter.ResolveEvent('%s', null)", eventId);
        } else {
            js = String.format("EC_App.EventCenter.ResolveEvent('%s', %s)", eventId, result);
        }

        //evaluate javascript
        MobileFrameLogUtil.w("ResolveEvent js: " + js);

        mActivity.evalJS(js);
    }

    /**
     * Rejects the request kept in mEventJson, using its EventId. It does nothing when no payload
     * is stored or the payload has no EventId.
     */
    public void rejectEvent(String result)
    {
        if (mEventJson == null || mEventJson.values().size() == 0) {
            return;
        }

        if (mEventJson.containsKey("EventId")) {
            String eventId = (String) mEventJson.get("EventId");
            rejectEvent(eventId, result);
        }
    }

    /**
     * Always passes the reason as an escaped template string. "timeout" for id "e1" evaluates
     * EC_App.EventCenter.RejectEvent('e1', `timeout`), so the page receives text even when the
     * caller built JSON.
     */
    public void rejectEvent(String eventId, String result)
    {
        if (MobileFrameStringUtils.isEmpty(eventId)) {
            return;
        }

        //js
        String js = String.format("EC_App.EventCenter.RejectEvent('%s', `%s`)", eventId, MobileFrameStringUtils.jsSafe(result));

        //evaluate javascript
        MobileFrameLogUtil.w("RejectEvent js: " + js);

        mActivity.evalJS(js);
    }
    //endregion
}

/*
 * Sends the HTTP requests described by a MobileFrameHttpParams through one shared OkHttp client
 * and reports each outcome to the params' callback. requestWithParam checks connectivity and the
 * path, then, on an IO thread, either writes a base64 data string to a file or builds and enqueues
 * a real request. onResponseAction dispatches by status code: a 200 saves cookies and then either
 * writes the body to disk or reads JSON error conventions, while 3xx redirects are followed by
 * rewriting param.path and sending again. A 401, or a session error inside the body, runs a
 * blocking auto-login and then repeats the same request. The same params object is changed and
 * reused across these repeats (path, release, isChatSessionVerified), so a retry carries the
 * method, headers and body of the first send.
 */
package com.brinotia.mobileframe.net;

import android.text.TextUtils;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.chat.MobileFrameChatLogic;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.models.MobileFrameHttpParams;
import com.brinotia.mobileframe.utils.MobileFrameFileUtils;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;
import com.brinotia.mobileframe.utils.MobileFrameSyncCookieManager;
import com.brinotia.mobileframe.utils.MobileFrameThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that holds the single OkHttp client and the time of the last
 * auto-login, which concurrent 401 retries consult.
 */
public class MobileFrameNetworkManager {

    private static final String TAG = "MobileFrameNetworkManager";
    /**
     * Redirect following is turned off so that onResponseAction sees every 3xx itself and can
     * store the cookies set at each hop before it follows the Location.
     */
    private OkHttpClient okHttpClient;
    private static MobileFrameNetworkManager sInstance;
    /**
     * autoLoginAction compares this against the current time and treats a login within the last
     * 1000 ms as still valid; 0 means no login has succeeded yet.
     */
    private long lastAutoReLoginTime = 0;   // 上次重新登录时间。 单位：Ms

    private MobileFrameNetworkManager() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient().newBuilder()
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * Created on the first call and returned unchanged afterwards, so every caller shares one
     * client and one connection pool.
     */
    public static MobileFrameNetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new MobileFrameNetworkManager();
        }
        return sInstance;
    }

    /**
     * Failures found before dispatch call the callback at once on the caller's thread with code
     * -1. HttpUrl.parse returns null for anything that is not an http or https URL, so a string
     * such as "data:<type>;base64,<payload>" goes to the base64 writer instead of the network.
     */
    public void requestWithParam(final MobileFrameHttpParams param) {
        if (!MobileFrameNetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            if (param.callback != null) {
                param.callback.onFailure(-1, "Network Unavailable");
            }
            MobileFrameLogUtil.w(TAG, "Have No Network");
            return;
        }
        if (MobileFrameStringUtils.isEmpty(param.path)) {
            if (param.callback != null) {
                param.callback.onFailure(-1, "Url can not null");
            }
            return;
        }

        MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
            if (HttpUrl.parse(param.path) == null) {
                analysisBase64File(param);  // Deal With Base64 File Date
            } else {
                startRequestData(param);
            }
        });
    }

    /**
     * Sets Keep-Alive, the configured User-Agent and the stored cookies for the host first; caller
     * headers come after and header() replaces by name, so a caller's own Cookie header wins. A
     * null header value makes requireNonNull throw, as does a method other than GET or POST, and
     * startRequestData turns either into onFailure(-1, "").
     */
    private Request.Builder configRequestBuilder(MobileFrameHttpParams param) {
        String mURL = param.path;

        Request.Builder request;
        HttpUrl url = HttpUrl.parse(mURL);
        request = new Request.Builder()
                .header("Connection", "Keep-Alive")
                .header("User-Agent", MobileFrameEngine.getInstance().getConfig().userAgent)
                .url(url);

        String cookieValue = MobileFrameSyncCookieManager.getCookieValue(BaseApplication.getInstance(), MobileFrameStringUtils.getServerHost(mURL));
        request.header("Cookie", cookieValue);
        // add header
        if (param.headers != null && param.headers.size() > 0) {
            Set<String> keySet = param.headers.keySet();
            for (String key : keySet) {
                String val = Objects.requireNonNull(param.headers.get(key));
                request.header(key, val);
            }
        }
        // start add request data
        switch (param.method) {
            case GET:
                request.get();
                break;
            case POST:
                // The default media type is multipart/form-data; a non-empty contentType replaces
                // it for both the multipart and the plain-body cases.
                MediaType media_type = MultipartBody.FORM;
                if (!MobileFrameStringUtils.isEmpty(param.contentType)) {
                    media_type = MediaType.parse(param.contentType);
                }
                // A multipart builder is used when there are bytes, a file path or form params;
                // otherwise the body is bodyString, or an empty body, sent with the chosen media
                // type.
                if ((param.bytes != null && param.bytes.length > 0) ||
                        !MobileFrameStringUtils.isEmpty(param.filePath) ||
                        (param.postParams != null && param.postParams.size() > 0)) {
                    MultipartBody.Builder formBody = new MultipartBody.Builder()
                            .setType(media_type);
                    // add params data
                    if (param.postParams != null && param.postParams.size() > 0) {
                        Set<String> keySet = param.postParams.keySet();
                        for (String key : keySet) {
                            String val = param.postParams.get(key);
                            formBody.addFormDataPart(key, (val == null ? "" : param.postParams.get(key)));
                        }
                    }
                    // add post file data
                    if (param.bytes != null && param.bytes.length > 0) {
                        // In-memory bytes take precedence over filePath. The data is wrapped as
                        // the "uploadFile" part only when form params are also present or
                        // contentType is exactly "multipart/form-data"; for example, bytes with no
                        // params and contentType "application/json" are posted raw as
                        // application/octet-stream and the params-free form builder is dropped.
                        RequestBody fileBody = RequestBody.create(param.bytes, MediaType.parse("application/octet-stream"));
                        if ( (param.postParams != null && param.postParams.size() > 0) ||
                                (MobileFrameStringUtils.nullToEmpty(param.contentType).equals("multipart/form-data"))) {
                            formBody.addFormDataPart("uploadFile", param.fileName, fileBody);
                            request.post(formBody.build());
                        } else {
                            request.post(fileBody);
                        }
                    } else if (!MobileFrameStringUtils.isEmpty(param.filePath)) {
                        File uploadFile = new File(param.filePath);
                        if (uploadFile.exists()) {
                            RequestBody fileBody = RequestBody.create(uploadFile, MediaType.parse("application/octet-stream"));
                            if ( (param.postParams != null && param.postParams.size() > 0) ||
                                    (MobileFrameStringUtils.nullToEmpty(param.contentType).equals("multipart/form-data"))) {
                                formBody.addFormDataPart("uploadFile", uploadFile.getName(), fileBody);
                                request.post(formBody.build());
                            } else {
                                request.post(fileBody);
                            }
                        }
                    } else {
                        // Only form fields were given, so they go out as a form with no file part.
                        request.post(formBody.build());
                    }
                } else {
                    if (!MobileFrameStringUtils.isEmpty(param.bodyString)) {
                        // add bodyString
                        RequestBody body = RequestBody.create(param.bodyString, media_type);
                        request.post(body);
                    } else {
                        // With no body data at all the request is still a POST, carrying a
                        // zero-length body.
                        RequestBody body = RequestBody.create("", media_type);
                        request.post(body);
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + param.method);
        }
        return request;
    }

    /**
     * Called both for the first send and for every redirect, retry and two-step download, always
     * with the same params object.
     */
    private void startRequestData(final MobileFrameHttpParams param) {
        MobileFrameLogUtil.w(TAG, " Start Request Data ----------------- ");
        MobileFrameLogUtil.w(TAG, " Request ThreadID : " + Thread.currentThread().getId());
        MobileFrameLogUtil.w(TAG, " Request Url : " + param.path);
        MobileFrameLogUtil.w(TAG, " Request Params : " + param.postParams);
        try {
            Request.Builder requestBuilder = configRequestBuilder(param);
            // A request that gives its own Timeout gives up after that many seconds.
            OkHttpClient client = param.isTimeOutSet
                    ? okHttpClient.newBuilder().callTimeout(param.timeOutInSeconds, TimeUnit.SECONDS).build() : okHttpClient;
            // enqueue returns at once; OkHttp calls back on its own worker threads, so every
            // callback below is posted to the main thread.
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onFailureAction(call, e, param);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    onResponseAction(call, response, param);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (param.callback != null) {
                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(-1, ""));
            }
            MobileFrameLogUtil.w(TAG, " Request Error Url : " + param.path);
            MobileFrameLogUtil.w_s(e, "OKHttp Request Error");
        }
    }

    /**
     * Covers connection errors, timeouts (including the per-request call timeout) and
     * cancellation; the callback gets code -1 and the exception message, or "" when there is none.
     */
    private void onFailureAction(Call call, IOException e, MobileFrameHttpParams param) {
        MobileFrameLogUtil.w(TAG, " Request failed \uff1a" + call.request().url().toString() + " ------------ ");
        MobileFrameLogUtil.w(e);
        if (param.callback != null) {
            MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(-1, MobileFrameStringUtils.nullToEmpty(e.getMessage())));
        }
    }

    private void onResponseAction(Call call, Response response, MobileFrameHttpParams param) {
        int code = response.code();
        Headers headers = response.headers();
        ResponseBody result = response.body();
        MobileFrameLogUtil.w(TAG, "Response Url : " + response.request().url());
        MobileFrameLogUtil.w(TAG, "Response Code : " + code);
        MobileFrameLogUtil.w(TAG, "sentRequestAtMillis : " + response.sentRequestAtMillis());
        MobileFrameLogUtil.w(TAG, "receivedResponseAtMillis : " + response.receivedResponseAtMillis());
        // The Set-Cookie values are read from the headers first, because the redirect branch still
        // needs them after the response has been closed.
        List<String> cookies = headers.values("Set-Cookie");
        if (code != HttpURLConnection.HTTP_OK) {
            // Only a 200 answer's body is read; any other is closed at once.
            response.close();
        }
        if (code == HttpURLConnection.HTTP_OK) {
            // Save Cookies
            MobileFrameSyncCookieManager.saveCookies(BaseApplication.getInstance(), cookies, call.request().url().host());
            MobileFrameSyncCookieManager.syncCookies(BaseApplication.getInstance(), call.request().url().host());

            try {
                if (param.isNeedDownload) {
                    isNeedDownloadFileWithResponse(param, response, code, result, headers);
                } else {
                    handleNormalResponse(param, response, code, result, headers);
                }
            } catch (Exception e) {
                // A body that can not be read fails the request.
                MobileFrameLogUtil.w(e);
                if (param.callback != null) {
                    MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(code, MobileFrameStringUtils.nullToEmpty(e.getMessage())));
                }
            }
        } else if (code == 300 || code == 301 || code == 302 || code == 303 || code == 307) { //300, 301, 302, 303, 307
            // Save Cookies
            MobileFrameSyncCookieManager.clearCookies(BaseApplication.getInstance(), call.request().url().host());
            MobileFrameSyncCookieManager.saveCookies(BaseApplication.getInstance(), cookies, call.request().url().host());
            MobileFrameSyncCookieManager.syncCookies(BaseApplication.getInstance(), call.request().url().host());
            // A relative Location is resolved against the URL that was requested.
            String location = headers.get("Location");
            // For example, a request to /app/home that answers with Location "login" continues at
            // /app/login. When the text cannot be resolved, the raw header value is used as the
            // new path.
            HttpUrl next = location == null ? null : call.request().url().resolve(location);
            param.path = next == null ? location : next.toString();
            // The same params are sent again, so the method and body are kept across the hop, and
            // a POST stays a POST even for 303.
            startRequestData(param);
        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            MobileFrameLogUtil.w(TAG, "Response EncompassSessionID Expire code 401");
            // autoLoginAction runs synchronously on this OkHttp thread; when it reports success,
            // the original request is sent again with the refreshed cookies.
            if (autoLoginAction()) {
                startRequestData(param);
            } else if (param.callback != null) {
                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(code, "Session Expire"));
            }
        } else {
            // Any other status fails with the status code and the HTTP reason phrase.
            MobileFrameLogUtil.w(TAG, " Request failed \uff1a" + call.request().url().toString() + " ------------ ");
            MobileFrameLogUtil.w(response.message());
            if (param.callback != null) {
                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(code, response.message()));
            }
        }
    }

    /**
     * With release set, the first response's body is taken as the URL of the real file. path is
     * replaced with that URL and release is cleared, so the second response reaches
     * InputStreamToFile. A body that is empty or not a URL fails with the first response's reason
     * phrase.
     */
    private void isNeedDownloadFileWithResponse(MobileFrameHttpParams param, Response response, int statusCode, ResponseBody result, Headers headers) throws IOException {
        if (param.release) {
            String bodyData = Objects.requireNonNull(result).string();
            MobileFrameLogUtil.w(TAG, "Response Body : " + bodyData);
            if (MobileFrameStringUtils.isEmpty(bodyData) || !MobileFrameStringUtils.isUrl(bodyData)) {
                // not url and callback onError Action
                if (param.callback != null) {
                    MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(statusCode, response.message()));
                }
                return;
            }
            param.path = bodyData;
            param.release = false;
            startRequestData(param);
        } else {
            InputStreamToFile(param, statusCode, result, headers);
        }
    }

    /**
     * The file name comes from param.targetPath when it is set; otherwise from a quoted
     * Content-Disposition filename. For example, attachment; filename="report.pdf" gives
     * tmpFilesPath/report.pdf, with any "/" removed from the name. An unquoted filename=report.pdf
     * does not match the pattern and ends in "Failed to get FileName".
     */
    private void InputStreamToFile(MobileFrameHttpParams param, int statusCode, ResponseBody result, Headers headers) {
        String targetPath = param.targetPath;
        if (MobileFrameStringUtils.isEmpty(targetPath)) {
            // Get Old FileName
            String Content_Disposition = headers.get("Content-Disposition");
            if (!MobileFrameStringUtils.isEmpty(Content_Disposition)) {
                // match fileName
                String rgx = "filename=\".*?\"";
                Pattern pattern = Pattern.compile(rgx);
                Matcher m = pattern.matcher(Content_Disposition);
                if (m.find()) {
                    String fileName = Content_Disposition.substring(m.start(), m.end());
                    fileName = fileName.replace("filename=", "").replace("\"", "");
                    fileName = fileName.replace("/", "");
                    targetPath = MobileFrameEngine.getInstance().getConfig().tmpFilesPath + File.separator + fileName;
                }
            }
        }
        if (MobileFrameStringUtils.isEmpty(targetPath)) {
            // Can not Get FileName
            if (param.callback != null) {
                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(statusCode, "Failed to get FileName"));
            }
            return;
        }
        boolean isWriteSuccess = false;
        try {
            // The parent directory is the text before the last "/", and it is created if missing
            // so that FileOutputStream can open the file.
            String mPath = targetPath.substring(0, targetPath.lastIndexOf("/"));
            File dir = new File(mPath);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            File writeFile = new File(targetPath);
            if (writeFile.exists()) {
                // An existing file at the target is deleted first, so the copy starts from an
                // empty file.
                writeFile.delete();
            }
            // Both streams are closed whether or not the copy succeeds.
            try (InputStream inputStream = Objects.requireNonNull(result).byteStream();
                 FileOutputStream baos = new FileOutputStream(writeFile)) {
                byte[] b = new byte[1024];
                int j = 0;
                while ((j = inputStream.read(b)) > 0) {
                    baos.write(b, 0, j);
                }
                isWriteSuccess = true;
                baos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "InputStreamToFile Error");
        } finally {
            // The finally block reports exactly one outcome for the copy: onSuccess with the saved
            // path, or onFailure when an IOException stopped the write.
            if (isWriteSuccess) {
                if (param.callback != null) {
                    final String savedPath = targetPath;
                    MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onSuccess(statusCode, savedPath));
                }
            } else {
                if (param.callback != null) {
                    MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(statusCode, "File Data Write To file Fail"));
                }
            }
        }
    }

    /**
     * A body whose content type is application/<subtype>, with the lower-cased subtype in
     * supportDownloadExt, is saved as a file even when isNeedDownload is false; any other type is
     * read as text.
     */
    private void handleNormalResponse(MobileFrameHttpParams param, Response response, int statusCode, ResponseBody result, Headers headers) throws IOException {
        if (result.contentType() != null) {
            String type = Objects.requireNonNull(result.contentType()).type();
            String subtype = Objects.requireNonNull(result.contentType()).subtype();
            if (TextUtils.equals(type, "application")) {
                if (Arrays.asList(MobileFrameFileUtils.supportDownloadExt).contains(subtype.toLowerCase())) {
                    InputStreamToFile(param, statusCode, result, headers);
                    return;
                }
            }
        }

        // string() reads the whole body into memory and closes it, so the body cannot be read a
        // second time.
        String bodyData = Objects.requireNonNull(result).string();
        MobileFrameLogUtil.w(TAG, "Response Body : " + bodyData);
        try {
            JSONObject jsonObject = new JSONObject(bodyData);
            // Server style with an "errors" array: only the first element is checked. A status of
            // "401" there runs auto-login and retries; any other error fails with the HTTP reason
            // phrase.
            if (jsonObject.has("errors")) {
                JSONArray mErrorsArray = jsonObject.getJSONArray("errors");
                JSONObject jsonObj = mErrorsArray.getJSONObject(0);
                if (jsonObj.has("status")) {
                    String mCode = jsonObj.getString("status");
                    if (!MobileFrameStringUtils.isEmpty(mCode)) {
                        if (mCode.equals("401")) {
                            MobileFrameLogUtil.w(TAG, "Response EncompassSessionID Expire");
                            if (autoLoginAction()) {
                                startRequestData(param);
                            } else if (param.callback != null) {
                                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(statusCode, "SessionID Expire"));
                            }
                            return;
                        }
                    }
                }
                if (param.callback != null) {
                    MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(statusCode, response.message()));
                }
            } else if (jsonObject.has("ErrorCode")) {
                boolean is_success = jsonObject.getBoolean("Status");
                if (is_success) {
                    if (param.callback != null) {
                        MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onSuccess(statusCode, bodyData));
                    }
                } else {
                    int ErrorCode = jsonObject.getInt("ErrorCode");
                    String ErrorMessage = jsonObject.getString("ErrorMessage");
                    handleEChatLogic(param, ErrorCode, ErrorMessage);
                }
            } else {
                // JSON with neither convention counts as success and is delivered unparsed.
                if (param.callback != null) {
                    MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onSuccess(statusCode, bodyData));
                }
            }
        } catch (JSONException e) {
            if (param.callback != null) {
                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onSuccess(statusCode, bodyData));
            }
        } catch (Exception e) {
            if (param.callback != null) {
                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(statusCode, response.message()));
            }
            MobileFrameLogUtil.w_s(e, "handleNormalResponse Error");
        }

    }

    /**
     * 1001 re-verifies the chat session and retries once, right away. 1002 needs a full re-login.
     * Other codes pass the server's code and message to onFailure.
     */
    private void handleEChatLogic(MobileFrameHttpParams param, int errorCode, String msg) {
        if (errorCode == 1001 && !param.isChatSessionVerified) {
            // Verify the chat session again and repeat the request once; a second 1001 fails it.
            param.isChatSessionVerified = true;
            MobileFrameChatLogic.getInstance().VerifySession(true, null);
            startRequestData(param);
        } else if (errorCode == 1002) {
            // Need Login Again
            if (autoLoginAction()) {
                startRequestData(param);
            } else if (param.callback != null) {
                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(errorCode, "Session Expire"));
            }
        } else {
            if (param.callback != null) {
                MobileFrameThreadManager.getInstance().runOnMainThread(() -> param.callback.onFailure(errorCode, msg));
            }
        }
    }

    /**
     * Runs on the IO thread, and unlike the network paths it calls the callback directly on that
     * thread rather than posting to the main thread. A targetPath is required because a data
     * string carries no file name.
     */
    private void analysisBase64File(MobileFrameHttpParams param) {
        try {
            if (MobileFrameStringUtils.isEmpty(param.path) || MobileFrameStringUtils.isEmpty(param.targetPath)) {
                if (param.callback != null) {
                    param.callback.onFailure(-1, "Failed to get FileName");
                }
                return;
            }

            String target_path = param.targetPath;
            File mFile = new File(target_path);
            if (mFile.exists()) {
                mFile.delete();
            }
            // targetPath is split at its last "/", so "/a/b/c.png" gives directory "/a/b" and name
            // "c.png".
            String mFilePath = target_path.substring(0, target_path.lastIndexOf("/"));
            String mFileName = target_path.substring(target_path.lastIndexOf("/") + 1);
            // Copy Base64 FileData
            String mFileData = param.path.substring(param.path.lastIndexOf(",") + 1);
            boolean result = MobileFrameFileUtils.base64ToFile(mFilePath, mFileData, mFileName);
            if (result) {
                if (param.callback != null) {
                    param.callback.onSuccess(HttpURLConnection.HTTP_OK, target_path);
                }
            } else {
                if (param.callback != null) {
                    param.callback.onFailure(-1, "File Data Write To file Fail");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "analysisBase64File error");
        }
    }

    /**
     * synchronized, so several requests that hit 401 at once log in one after another. A caller
     * that enters within 1000 ms of a successful login gets true without a new request. For
     * example, if thread A succeeds at t, thread B entering at t+200 ms returns true at once and
     * retries with A's cookies.
     */
    private synchronized boolean autoLoginAction() {
        // check reLogin time
        if (System.currentTimeMillis() - lastAutoReLoginTime < 1000) {
            return true;
        }
        MobileFrameLogUtil.w(TAG, "autoLoginAction");
        boolean isLoginSuccess = false;
        MobileFrameHttpParams loginParam = MobileFrameEngine.getInstance().getAutoLoginParams(BaseApplication.getInstance());
        String mURL = loginParam.path;
        HttpUrl url = HttpUrl.parse(mURL);
        // Built from the shared client, so it keeps the connection pool; the connect timeout comes
        // from the login params and redirects are again left unfollowed.
        OkHttpClient mNewOkHttpClient = okHttpClient.newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .connectTimeout(loginParam.timeOutInSeconds, TimeUnit.SECONDS)
                .build();
        Request.Builder request = new Request.Builder()
                .header("Connection", "Keep-Alive")
                .header("User-Agent", MobileFrameEngine.getInstance().getConfig().userAgent)
                .url(url);

        // add cookie
        String cookieValue = MobileFrameSyncCookieManager.getCookieValue(BaseApplication.getInstance(), MobileFrameStringUtils.getServerHost(mURL));
        request.header("Cookie", cookieValue);

        // The login is always sent as a multipart form POST made of the login params' fields.
        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // add params data
        if (loginParam.postParams != null && loginParam.postParams.size() > 0) {
            Set<String> keySet = loginParam.postParams.keySet();
            for (String key : keySet) {
                formBody.addFormDataPart(key, Objects.requireNonNull(loginParam.postParams.get(key)));
            }
        }
        request.post(formBody.build());

        Request finalRequest = request.build();
        try {
            // execute blocks the calling thread until the login answer arrives or the client times
            // out.
            Response response = mNewOkHttpClient.newCall(finalRequest).execute();
            int code = response.code();
            List<String> cookies = response.headers().values("Set-Cookie");
            // Only a 200 whose JSON has Status equal to 1 counts as a login. Another Status value
            // logs the user out; a missing Status, a non-200 code or a body that is not JSON just
            // returns false.
            if (code == HttpURLConnection.HTTP_OK) {
                String resultBody = Objects.requireNonNull(response.body()).string().trim();
                MobileFrameLogUtil.w(" ----- Login result length : " + resultBody.length());
                try {
                    JSONObject jsonObject = new JSONObject(resultBody);
                    if (jsonObject.has("Status")) {
                        int status = jsonObject.getInt("Status");
                        if (status == 1) {
                            isLoginSuccess = true;
                            try {
                                MobileFrameSyncCookieManager.saveCookies(BaseApplication.getInstance(), cookies, url.host());
                                MobileFrameSyncCookieManager.syncCookies(BaseApplication.getInstance(), url.host());
                                MobileFrameEngine.getInstance().onSuccessLogin(resultBody);
                                // update reLogin time
                                lastAutoReLoginTime = System.currentTimeMillis();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // system logout
                            MobileFrameEngine.getInstance().logoutAction();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closes the response on every path that reaches here; for a 200 the body was already
            // consumed and closed by string().
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "autoLoginAction error");
        }
        if (isLoginSuccess) {
            MobileFrameLogUtil.w(TAG, "    --------    Auto Login Success    --------    ");
        }
        return isLoginSuccess;
    }
}

/*
 * Runs the framework from one shared instance. It holds the active config, copies key fields to
 * shared preferences, and drives login, dashboard updates and downloads, crash reporting and log
 * upload. The work goes through the network manager and the offline resources manager. setConfig
 * must be called before most other methods, because they read the config through
 * getInstance().getConfig(). Network work is asynchronous: each method builds a
 * MobileFrameHttpParams with a callback, hands it to requestWithParam, and reports to the caller
 * through the listener it was given. Opening the chat dashboard is guarded by a flag that only
 * seteChatDashboardOpened clears.
 */
package com.brinotia.mobileframe.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.brinotia.mobileframe.R;
import com.brinotia.mobileframe.auth.MobileFrameAPICommand;
import com.brinotia.mobileframe.base.ActivityManager;
import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.chat.MobileFrameChatLogic;
import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.listeners.CallCustomNativeFunctionListener;
import com.brinotia.mobileframe.listeners.MobileFrameDownloadListener;
import com.brinotia.mobileframe.listeners.MobileFrameEngineDelegateListener;
import com.brinotia.mobileframe.listeners.MobileFrameNetCallBack;
import com.brinotia.mobileframe.models.MobileFrameHttpParams;
import com.brinotia.mobileframe.models.MobileFrameLoginModel;
import com.brinotia.mobileframe.net.MobileFrameHttpMethod;
import com.brinotia.mobileframe.net.MobileFrameNetworkManager;
import com.brinotia.mobileframe.net.MobileFrameNetworkUtils;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;
import com.brinotia.mobileframe.store.model.MobileFrameSystemError;
import com.brinotia.mobileframe.utils.MobileFrameDeviceInfoUtil;
import com.brinotia.mobileframe.utils.MobileFrameFileUtils;
import com.brinotia.mobileframe.utils.MobileFrameGsonUtil;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;
import com.brinotia.mobileframe.utils.MobileFrameSyncCookieManager;
import com.brinotia.mobileframe.utils.MobileFrameZipUtil;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileFrameEngine {

    private static MobileFrameEngine sInstance;

    public static final String mobileFrameVersion = "23.05.000";

    public static final String ACTION_RECEIVE_MESSAGE = "ReceiveFirebaseMessage";

    public static final String ACTION_RESTART_APP = "ReStartApp";

    private final static String TAG = MobileFrameEngine.class.getName();

    private MobileFrameConfig config;

    /**
     * Set once the eChat dashboard is launched; while it is true, jumpToChatDashboard does nothing
     * until something calls seteChatDashboardOpened(false).
     */
    private boolean eChatDashboardOpened = false;
    /**
     * Host-app hook for logout and custom native function calls; while it is null, both paths do
     * nothing.
     */
    private MobileFrameEngineDelegateListener engineDelegateListener;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static MobileFrameEngine getInstance() {
        if (sInstance == null) {
            sInstance = new MobileFrameEngine();
        }
        return sInstance;
    }

    public void setConfig(MobileFrameConfig config, Context mContext) {
        // The public log path is resolved before the config is logged and persisted, and eChat
        // starts at once when enabled, so the config's fields and flags must be set before this
        // call.
        this.config = config;
        this.config.setPublicLogFilePath(mContext);
        MobileFrameLogUtil.w("Start Config");
        syncConfigToSharedPreferences(mContext);
        if (config.getEChatEnable()) {
            MobileFrameChatLogic.getInstance().startEChat(null);
        }
    }

    public MobileFrameConfig getConfig() {
        return this.config;
    }

    public void seteChatDashboardOpened(boolean eChatDashboardOpened) {
        this.eChatDashboardOpened = eChatDashboardOpened;
    }

    public void syncConfigToSharedPreferences(Context mContext) {
        // Writes these four fields under fixed preference keys; later changes to the config object
        // are not stored until this runs again.
        MobileFrameShareManager.setString(mContext, "EncompassID", this.config.encompassID);
        MobileFrameShareManager.setString(mContext, "ServerHost", this.config.serverHost);
        MobileFrameShareManager.setString(mContext, "UserAgent", this.config.userAgent);
        MobileFrameShareManager.setBool(mContext, "DevTool", this.config.devTools);
        MobileFrameLogUtil.w(this.config.toString());
    }

    public void checkUpdateVersion(Context mContext, MobileFrameDownloadListener listener) {
        // Without a network, the listener gets onDownloadFailed straight away and no request is
        // made.
        boolean isAvailable = MobileFrameNetworkUtils.isNetworkAvailable(mContext);
        if (isAvailable) {
            MobileFrameLogUtil.w("checkUpdateVersion : Start");
            MobileFrameOfflineResourcesManager.getInstance().requestDashboards(new MobileFrameDownloadListener() {
                @Override
                public void onDownloadStart(long totalSize) {
                    Log.e(TAG, "Download Start");
                    if (listener != null) {
                        listener.onDownloadStart(totalSize);
                    }
                }

                @Override
                public void onDownloadSuccess(long count) {
                    // A positive count means new dashboard data arrived, and it is inserted before
                    // the integrity check; with zero, only the local files are checked. The
                    // caller's listener goes on to checkLocalFileIntegrity instead of getting
                    // onDownloadSuccess here.
                    if (count > 0) {
                        MobileFrameOfflineResourcesManager.getInstance().insertData();
                    }
                    MobileFrameOfflineResourcesManager.getInstance().checkLocalFileIntegrity(listener);
                }

                @Override
                public void updateProgress(long count, long current) {
                    if (listener != null) {
                        listener.updateProgress(count, current);
                    }
                }

                @Override
                public void onDownloadFailed() {
                    if (listener != null) {
                        listener.onDownloadFailed();
                    }
                }
            });
        } else {
            MobileFrameLogUtil.w("checkUpdateVersion : Have No Network");
            if (listener != null) {
                listener.onDownloadFailed();
            }
        }
    }

    public void logoutAction() {
        MobileFrameLogUtil.w(TAG, "logoutAction");
        // Order: the chat device token is removed first, then offline data and cookies are
        // cleared, and the host delegate is told last.
        MobileFrameChatLogic.getInstance().deleteDeviceToken();
        MobileFrameOfflineResourcesManager.getInstance().logout();
        MobileFrameSyncCookieManager.clearAllCookies(BaseApplication.getInstance());
        if (engineDelegateListener != null) {
            engineDelegateListener.logOut();
        }
    }

    public void login(Context context, String userName, String password, MobileFrameNetCallBack callBack) {
        // Credentials are stored before the request because getAutoLoginParams reads them back
        // from preferences; only the MD5 of the password is kept.
        MobileFrameShareManager.setString(context, "LoginUserName", userName);
        MobileFrameShareManager.setString(context, "LoginPassword", MobileFrameStringUtils.getMD5String(password));
        boolean isAvailable = MobileFrameNetworkUtils.isNetworkAvailable(context);
        // When offline, the caller gets onFailure with code -1 and no request is sent.
        if (isAvailable) {
            MobileFrameLogUtil.w("Start login ");
            MobileFrameHttpParams params = getAutoLoginParams(context);
            MobileFrameNetCallBack listener = new MobileFrameNetCallBack() {
                @Override
                public void onSuccess(int code, String content) {
                    // An empty body skips parsing but still reaches the caller's onSuccess; a
                    // non-empty body reaches it through finally, even when parsing throws.
                    if (content.length() != 0) {
                        try {
                            MobileFrameLogUtil.w(" login : " + content);
                            JSONObject jsonObject = new JSONObject(content);
                            String succeedCode = jsonObject.getString("Status");
                            // Only a Status of "1" triggers onSuccessLogin; any other status is
                            // passed to the caller without processing.
                            if (succeedCode.equals("1")) {
                                MobileFrameShareManager.setString(context, "LoginUserName", userName);
                                MobileFrameShareManager.setString(context, "LoginPassword", MobileFrameStringUtils.getMD5String(password));
                                onSuccessLogin(content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MobileFrameLogUtil.w_s(e, "Handle Login response content");
                        } finally {
                            if (callBack != null) {
                                callBack.onSuccess(code, content);
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onSuccess(code, content);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    if (callBack != null) {
                        callBack.onFailure(code, error);
                    }
                }
            };
            params.callback = listener;
            MobileFrameNetworkManager.getInstance().requestWithParam(params);
        } else {
            if (callBack != null) {
                callBack.onFailure(-1, "Network Unavailable!");
            }
        }
    }

    /**
     * Builds the login POST only from stored preferences, so it can run without user input once
     * login has saved the name and hash.
     */
    public MobileFrameHttpParams getAutoLoginParams(Context mContext) {
        String userName = MobileFrameShareManager.getString(mContext, "LoginUserName");
        // The password is kept only as the MD5 hash that the login sends.
        String md5Password = MobileFrameShareManager.getString(mContext, "LoginPassword");
        String md5Login = "";
        // An email name is sent as "@" plus the MD5 of its lowercase form. Any other name hashes
        // only the lowercased part before the first "$" and appends "$" if one was present. For
        // example, "Bob$x" becomes md5("bob") + "$", and the text after "$" is not sent.
        if (MobileFrameStringUtils.isEmail(userName)) {
            md5Login = "@" + MobileFrameStringUtils.getMD5String(userName.toLowerCase());
        } else {
            String tmp = userName.contains("$") ? userName.split("\\$")[0] : userName;
            md5Login = MobileFrameStringUtils.getMD5String(tmp.toLowerCase());
            if (userName.contains("$")) {
                md5Login += "$";
            }
        }
        // ANDROID_ID is read once and cached under "UUID", then sent as both WebRequestID and
        // DeviceSerialNum.
        String uuid = MobileFrameShareManager.getString(mContext, "UUID");
        if (MobileFrameStringUtils.isEmpty(uuid)) {
            uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            MobileFrameShareManager.setString(mContext, "UUID", uuid);
        }
        String url = MobileFrameAPICommand.getLoginUrl();
        Map<String, String> params = new HashMap<>();
        params.put("Style", md5Login);
        params.put("Theme", md5Password);
        params.put("WebRequestID", uuid);
        params.put("DeviceSerialNum", uuid);
        params.put("HandheldID", MobileFrameShareManager.getString(mContext, "HandheldID"));
        params.put("Platform", "Android");
        // Requires setConfig to have run; a null config throws a NullPointerException here.
        params.put("MobileFrameAppID", MobileFrameEngine.getInstance().getConfig().mobileFrameAppID);
        params.put("Rev", MobileFrameDeviceInfoUtil.getAppVersion());
        // Keep the password hash out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("Theme");
        MobileFrameLogUtil.w(TAG, "Login Request Params : " + logParams);
        MobileFrameHttpParams requestParams = new MobileFrameHttpParams();
        requestParams.path = url;
        requestParams.postParams = params;
        requestParams.method = MobileFrameHttpMethod.POST;
        return requestParams;
    }

    public void onSuccessLogin(String content) {
        // The parsed login model is saved first. Then eChat session verification runs if enabled,
        // and an UploadDatabase value of 1 starts a log upload with no caller callback.
        MobileFrameLoginModel loginModel = (MobileFrameLoginModel) MobileFrameGsonUtil.jsonToBean(content, MobileFrameLoginModel.class);
        MobileFrameOfflineResourcesManager.getInstance().saveLoginData(loginModel);
        if (MobileFrameEngine.getInstance().getConfig().getEChatEnable()) {
            MobileFrameChatLogic.getInstance().VerifySession(false, null);
        }
        if (loginModel.getUploadDatabase() == 1) {
            prepareToUploadLog(BaseApplication.getInstance(), "Login after UploadDatabase = true", null);
        }
    }

    public void checkIfNeedSendSystemError(Context mContext) {
        // The crash flag is cleared as soon as the send starts; if the send later fails, its
        // onFailure sets the flag again, so the next check retries.
        boolean isCrashed = MobileFrameShareManager.getBool(mContext, "IsCrashed");
        if (isCrashed && MobileFrameNetworkUtils.isNetworkAvailable(mContext)) {
            sendSystemError();
            MobileFrameShareManager.setBool(mContext, "IsCrashed", false);
        }
    }

    public void sendSystemError() {
        // Only the most recent stored error is sent; when none is stored, nothing is sent.
        MobileFrameSystemError error= MobileFrameOfflineResourcesManager.getInstance().getLastSystemError();
        if (error != null) {
            startSendSystemError(error);
        }
    }

    public void startSendSystemError(MobileFrameSystemError systemError) {
        MobileFrameGlobalStatic globalStatic = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
        Map<String, String> params = new HashMap<>();
        params.put("SystemErrorEncompassID", MobileFrameEngine.getInstance().getConfig().encompassID);
        params.put("SystemErrorType", systemError.SystemErrorType);
        params.put("SystemErrorTitle", systemError.SystemErrorTitle);
        params.put("SystemError", systemError.SystemError);
        params.put("SystemTime", systemError.SystemTime);
        params.put("UserName", MobileFrameShareManager.getString(BaseApplication.getInstance(), "LoginUserName"));
        params.put("Page", systemError.Page);
        params.put("Feature", "MobileFrame Android");
        params.put("ServerName", Build.MODEL);
        // ECPVersion is left out when no global data has been saved locally.
        if (globalStatic != null) {
            params.put("ECPVersion", globalStatic.MajorVersion);
        }
        String url = MobileFrameAPICommand.getSendSystemErrorUrl();
        MobileFrameHttpParams requestParams = new MobileFrameHttpParams(url, params, new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int code, String content) {
                // A success callback with a code other than 200 is neither logged nor retried;
                // only onFailure sets the crash flag again.
                if (code == HttpURLConnection.HTTP_OK) {
                    MobileFrameLogUtil.w("Send System Error Success. ");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                MobileFrameLogUtil.w("Send System Error Failed : " + error);
                MobileFrameShareManager.setBool(BaseApplication.getInstance(), "IsCrashed", true);
            }
        });
        requestParams.method = MobileFrameHttpMethod.POST;
        MobileFrameNetworkManager.getInstance().requestWithParam(requestParams);
    }

    /**
     * Clears the databases copy inside the public log folder and returns its path.
     * prepareToUploadLog copies fresh databases there, and uploadLog removes them after a
     * response.
     */
    private String deleteOldDatabaseFile() {
        String filePath = MobileFrameEngine.getInstance().getConfig().publicLogFilePath + File.separator + "databases";
        File path = new File(filePath);
        if (path.isDirectory() && path.exists()) {
            MobileFrameFileUtils.delete(filePath);
        }
        return filePath;
    }

    public void prepareToUploadLog(Context mContext, final String memo, MobileFrameNetCallBack neCallBack) {
        String filePath = deleteOldDatabaseFile();
        // The app databases are copied into the log folder so that zipping publicLogFilePath
        // includes them; if the copy fails, nothing is zipped or uploaded and the callback gets
        // nothing.
        boolean success = MobileFrameFileUtils.copyFolder(MobileFrameFileUtils.getDatabasePath(mContext), filePath);
        if (success) {
            // The zip goes to the cache folder, outside the folder being zipped, under the fixed
            // name that uploadLog looks for.
            String toPath = MobileFrameEngine.getInstance().getConfig().tmpFilesPath + File.separator + "MobileFrameLogs.zip";
            MobileFrameZipUtil.zipFile(MobileFrameEngine.getInstance().getConfig().publicLogFilePath, toPath, new MobileFrameZipUtil.ZipListener() {
                @Override
                public void onSuccess() {
                   uploadLog(mContext, memo, neCallBack);
                }
                @Override
                public void onFailed(Exception e) {
                    MobileFrameLogUtil.w("Zip log file failed : " + e.getMessage());
                    if (neCallBack != null) {
                        neCallBack.onFailure(-1, "Zip log file failed : " + e.getMessage());
                    }
                }
            });
        }
    }

    private void uploadLog(Context mContext, String memo, MobileFrameNetCallBack callBack) {
        // Needs the zip from prepareToUploadLog and a stored HandheldID; if either is missing, no
        // request is sent and the callback is not called.
        String zipFile = MobileFrameEngine.getInstance().getConfig().tmpFilesPath + File.separator + "MobileFrameLogs.zip";
        File zip = new File(zipFile);
        if (zip.exists() && !MobileFrameStringUtils.isEmpty(MobileFrameShareManager.getString(mContext, "HandheldID"))) {
            Map<String, String> params = new HashMap<>();
            params.put("HandheldID", MobileFrameShareManager.getString(mContext, "HandheldID"));
            params.put("Type", MobileFrameEngine.getInstance().getConfig().clientLogType);
            params.put("Memo", memo);
            MobileFrameHttpParams httpParams = new MobileFrameHttpParams();
            // HandheldID, type and memo go to the URL builder, and the zip is attached through
            // filePath.
            String url = MobileFrameAPICommand.getUploadLogUrl(params);
            httpParams.path = url;
            httpParams.method = MobileFrameHttpMethod.POST;
            httpParams.filePath = zipFile;
            httpParams.callback = new MobileFrameNetCallBack() {
                @Override
                public void onSuccess(int code, String response) {
                    // A 200 with an empty body is logged as a failure but still passed to
                    // onSuccess. The database copy is deleted only on this path, so after
                    // onFailure it stays until the next prepareToUploadLog.
                    if (code == HttpURLConnection.HTTP_OK && !MobileFrameStringUtils.isEmpty(response)) {
                        MobileFrameLogUtil.w("Upload Log File Success.");
                    } else {
                        MobileFrameLogUtil.w("Upload Log File failed : " + response);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(code, response);
                    }
                    deleteOldDatabaseFile();
                }

                @Override
                public void onFailure(int code, String error) {
                    MobileFrameLogUtil.w("Upload Log File failed : " + error);
                    if (callBack != null) {
                        callBack.onFailure(code, error);
                    }
                }
            };
            MobileFrameNetworkManager.getInstance().requestWithParam(httpParams);
        }
    }

    /**
     * Release downloads go to <id>.zip and drafts to <id>_draft.zip in the zip folder; for
     * example, draft dashboard 42 is saved as 42_draft.zip. Only an HTTP 200 reports
     * onDownloadSuccess(1).
     */
    public void downloadDashboard(Context mContext, int dashboardId, boolean isRelease, MobileFrameDownloadListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("DashboardID", "" + dashboardId);
        param.put("Release", isRelease ? "True" : "False");
        // Reads ANDROID_ID directly rather than the UUID cached by getAutoLoginParams.
        param.put("WebRequestID", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        String url = MobileFrameAPICommand.getDashboardUrl(param);
        String path;
        String path_draft;
        path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + dashboardId + ".zip";
        path_draft = isRelease ? path : MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + dashboardId + "_draft.zip";
        MobileFrameNetCallBack callBack = new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int code, String response) {
                if (code == HttpURLConnection.HTTP_OK) {
                    if (listener != null) {
                        listener.onDownloadSuccess(1);
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }
        };
        MobileFrameHttpParams requestParams = new MobileFrameHttpParams(url, null, callBack);
        requestParams.method = MobileFrameHttpMethod.GET;
        requestParams.isNeedDownload = true;
        requestParams.targetPath = path_draft;
        requestParams.release = isRelease;
        MobileFrameNetworkManager.getInstance().requestWithParam(requestParams);
    }

    /**
     * Sends the configured EncompassID in a GET and passes the caller's callback to the network
     * manager unchanged.
     */
    public void updateSession(MobileFrameNetCallBack callBack) {
        Map<String, String> param = new HashMap<>();
        param.put("EncompassID", this.config.encompassID);
        String url = MobileFrameAPICommand.getUpdateSessionUrl(param);
        MobileFrameHttpParams requestParams = new MobileFrameHttpParams(url, null, callBack);
        requestParams.method = MobileFrameHttpMethod.GET;
        MobileFrameNetworkManager.getInstance().requestWithParam(requestParams);
    }

    public void jumpToChatDashboard(String groupID, String name) {
        // Opens the eChat dashboard over the top activity. If no global data is stored, it returns
        // without setting the flag, so a later call can try again.
        if (!eChatDashboardOpened) {
            MobileFrameGlobalStatic globalStatic = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
            if (globalStatic == null) {
                return;
            }
            String dashboardID = globalStatic.EChatDashboardID;
            Activity topActivity = ActivityManager.getInstance().getTopActivity();
            Intent intent = new Intent(topActivity, MobileFrameWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("DashboardID", dashboardID);
            // For example, an EChatDashboardID of "7" gives the query string "dashboardid=7".
            bundle.putString("DashboardQueryString", String.format("dashboardid=%s", dashboardID));
            intent.putExtras(bundle);
            topActivity.startActivity(intent);
            topActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.animo_no);
            eChatDashboardOpened = true;
        }
    }

    public void emitEvent(String event, String data) {
        // The event reaches only a webview activity at the top of the stack; if another activity
        // is on top, the event is dropped.
        if (MobileFrameStringUtils.isEmpty(event)) {
            return;
        }
        Activity topActivity = ActivityManager.getInstance().getTopActivity();
        if (topActivity instanceof MobileFrameWebViewActivity) {
            // The event name is put between single quotes as given, while data passes through
            // jsSafe into a JavaScript template literal.
            String javascript = String.format("ECP.Tools.EventBus.Emit('%s', `%s`);", event, MobileFrameStringUtils.jsSafe(data));
            ((MobileFrameWebViewActivity) topActivity).evalJS(javascript);
        }
    }

    public void setEngineDelegateListener(MobileFrameEngineDelegateListener listener) {
        this.engineDelegateListener = listener;
    }

    /**
     * Forwards custom native calls to the host delegate; with no delegate set, the listener is
     * never called.
     */
    public void handleCallCustomNativeFunction(String functionName, Map params, CallCustomNativeFunctionListener listener) {
        if (engineDelegateListener != null) {
            engineDelegateListener.callCustomNativeFunction(functionName, params, listener);
        }
    }

}

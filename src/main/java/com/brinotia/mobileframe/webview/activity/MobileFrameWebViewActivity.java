/*
 * Shows one page in a WebView borrowed from a reuse pool, choosing the page from the intent
 * extras. The choices are a remote URL (or a file handed to the system downloader), a local or
 * draft dashboard HTML file with user values injected, or the server home page after a session
 * refresh. When a known dashboard has no local file, its zip is downloaded, unzipped into the temp
 * folder and merged into the HTML folder, and then startLoadWebView runs again and finds the file.
 * A missing-file load error starts the same chain for the global static zip, and loadStatus tells
 * the unzip and merge callbacks whether to reload. The activity also runs an action bar, a
 * progress bar, keyboard offsetting, file-chooser and permission results for the JS bridge, and a
 * debug panel rebuilt after every page finishes.
 */
package com.brinotia.mobileframe.webview.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotia.mobileframe.R;
import com.brinotia.mobileframe.base.ActivityManager;
import com.brinotia.mobileframe.base.BaseActivity;
import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.IArchiverListener;
import com.brinotia.mobileframe.listeners.MergeFolderListener;
import com.brinotia.mobileframe.listeners.MobileFrameDownloadListener;
import com.brinotia.mobileframe.listeners.MobileFrameNetCallBack;
import com.brinotia.mobileframe.net.MobileFrameDownloadManager;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.store.model.MobileFrameDashboard;
import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;
import com.brinotia.mobileframe.store.model.MobileFrameUserInfo;
import com.brinotia.mobileframe.utils.MobileFrameDeviceInfoUtil;
import com.brinotia.mobileframe.utils.MobileFrameFileUtils;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFramePxUtils;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;
import com.brinotia.mobileframe.utils.MobileFrameSyncCookieManager;
import com.brinotia.mobileframe.utils.MobileFrameThreadManager;
import com.brinotia.mobileframe.utils.VersionUtil;
import com.brinotia.mobileframe.webview.debugModel.DebugToolItemModel;
import com.brinotia.mobileframe.webview.jsNative.MobileFrameJsNative;
import com.brinotia.mobileframe.webview.pool.MobileFrameWebViewReusePool;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnKeyboardListener;
import com.ixuea.android.downloader.domain.DownloadInfo;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnKeyboardListener so that ImmersionBar, set up in configStatusBar, reports keyboard
 * show and hide to onKeyboardChange, which moves the web container.
 */
public class MobileFrameWebViewActivity extends BaseActivity implements OnKeyboardListener {

    public static final String TAG = "MobileFrameWebViewActivity";
    public final static String IntentParams_BackData = "PageBackDataKey"; //返回页面时传递的数据
    public static final String ACTION_BACK_DATA = "ActionPageBackData"; //进入新的页面 原来页面返回时跳的Action
    /**
     * Read first as an int extra and, if that gives 0, as a String extra parsed to int, so both
     * types of extra work.
     */
    public static final String IntentParams_DashboardID = "DashboardID";
    public static final String IntentParams_RemoteUrl = "RemoteUrl"; //未登录情况若不是Dashboard加载的则打开Remote的Url

    /**
     * Appended after "?" to the local file base URL and after "&" to the remote home URL; debug
     * navigation and loadErrorPage set it to "DashboardID=<id>".
     */
    public static final String IntentParams_DashboardQueryString = "DashboardQueryString";
    /**
     * Result is handled in onRequestPermissionsResult, which records that location was requested
     * and passes the grant outcome to the JS bridge.
     */
    public static final int ACTION_GET_LOCATION_REQUEST_LOCATION_PERMISSION = 10002; //请求位置定位权限
    /**
     * Results for this code and for ACTION_START_SCAN_CODE are forwarded to
     * JsNative.handleActivityResultData when they come back with RESULT_OK.
     */
    public static final int ACTION_START_NEW_WEB_VIEW = 20000; // 跳转Activity
    public static final int ACTION_START_SCAN_CODE = 20001; // 通知扫码
    public static final int ACTION_START_SELECT_FILE = 20002; // 通知选择文件

    private LinearLayout llActionbar;
    private LinearLayout llLeft;
    private LinearLayout llCenter;
    private ImmersionBar immersionBar;
    private FrameLayout mFrameLayout;

    /**
     * Taken from MobileFrameWebViewReusePool in initWebView and given back to the pool in
     * onDestroy; its context wrapper is rebased onto this activity while it is in use.
     */
    private WebView mWebView;
    /**
     * Exposed to page script as "injectedObject" and also receives permission and activity results
     * that belong to requests the bridge started.
     */
    private MobileFrameJsNative JsNative;
    /**
     * These debug views stay null until the first onPageFinished, when initDebugView looks them
     * up.
     */
    private LinearLayout debugButton, debugArea;
    private TextView logout, reload, close, clear;
    /**
     * Replaced with a new adapter each time initDebugView runs; it reads modelList directly.
     */
    private ListAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * Shown when an http or https page starts loading or when updateWebProgress is called, and
     * hidden again on page finish or at step 3.
     */
    private ProgressBar webProgressBar;

    private int dashboardId; //目标Page的dashboardid
    private String remoteUrl; //目标Page的Url 若没有Dashboard则加载Remote地址 此地址为无法统一的特例
    private String dashboardQueryString; //页面跳转的QueryString

    /**
     * configStatusBar does nothing once this is false, and onPageStarted clears it, so status bar
     * and keyboard setup happen only for the first load.
     */
    private boolean isFirstInit = true; //软键盘相关初始变量
    /**
     * Consumed once in onPageFinished, so the next finished page becomes the only entry in the
     * back history.
     */
    private boolean isNeedClearHistory = false; // 是否需要清理webview的历史栈
    /**
     * Y of the last touch-up on the WebView, used by onKeyboardChange to guess how much the
     * keyboard covers the touched field.
     */
    private double clickY;  //点击位置

    /**
     * Set by onShowFileChooser and resolved then cleared in onActivityResult; it is non-null only
     * while a chooser started by the page is open.
     */
    public ValueCallback<Uri[]> uploadMessage; //用于获取文件回调的

    /**
     * Rebuilt by loadDebugData after every finished page; ListAdapter reads it by position.
     */
    public final List<DebugToolItemModel> modelList = new ArrayList<>();

    //跳转新的Activity
    public void startNewActivity(Intent intent, int requestCode) {
        // A null intent is ignored; otherwise the result returns to onActivityResult with the same
        // request code.
        if (intent == null) {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Moves from Unknown to FileNotFind on a missing-file error, then to GlobalStaticDownloaded or
     * DashboardDownloaded once a zip is on disk, then to Completed after the merge. No code sets
     * it back to Unknown, so onReceivedError starts the global download at most once per activity.
     */
    private WebViewLoadStatus loadStatus = WebViewLoadStatus.LoadStatusUnknown; //webview状态默认未知

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHorizontalScreenEnable();
        MobileFrameLogUtil.w(" ------- WebView Start ------ ");
        // configStatusBar later passes a different soft input mode to ImmersionBar's keyboard
        // handling.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.mobile_frame_webview_activity_layout);
        // initWebView runs before initActionBar, but the WebView callbacks that use webProgressBar
        // and llActionbar only fire once loading starts, after both have run.
        initWebView();
        initActionBar();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading starts from here, once the window exists, and not from onCreate.
        handleIntentData();
    }

    //初始化WebView
    private void initWebView() {
        // The pooled WebView may carry state from its last use; its clients and JS interface are
        // installed again below.
        mWebView = MobileFrameWebViewReusePool.getInstance().getWebView();

        //将复用WebView的Context替换为当前Activity
        ((MutableContextWrapper) mWebView.getContext()).setBaseContext(this);

        mFrameLayout = findViewById(R.id.fl_web_view_container);
        // addView needs a WebView with no parent, which onDestroy provides by removing it from its
        // container when it goes back to the pool.
        mFrameLayout.addView(mWebView);
        addJsNative();
        listenerCallBack();
    }

    //设置是否允许横屏
    private void setHorizontalScreenEnable() {
        // Android 8.0 上不锁定屏幕方向
        int sdkInt = VersionUtil.sdk();
        // Compares the SDK level exactly with API 26, so only Android 8.0 is exempt from the
        // portrait lock.
        boolean isAndroid8 = sdkInt == Build.VERSION_CODES.O;
        // Portrait is forced only when the config disallows landscape and the device is not on
        // 8.0; for example, the flag set to false on API 30 gives portrait, while the flag set to
        // true, or any device on API 26, leaves the orientation unspecified.
        if (!MobileFrameEngine.getInstance().getConfig().enableScreenHorizontal && !isAndroid8) { // 禁止横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    //初始化Debug视图
    private void initDebugView() {
        mInflater = LayoutInflater.from(this);
        debugButton = findViewById(R.id.debug_button);
        debugArea = findViewById(R.id.debug_area);
        debugArea.setVisibility(View.GONE);
        // The floating debug button is visible only when devTools is on; the panel itself opens
        // from that button.
        if (MobileFrameEngine.getInstance().getConfig().devTools) {
            debugButton.setVisibility(View.VISIBLE);
        } else {
            debugButton.setVisibility(View.GONE);
        }
        ListView debugListview = findViewById(R.id.debug_list_view);
        logout = findViewById(R.id.logout);
        reload = findViewById(R.id.reload);
        close = findViewById(R.id.close);
        clear = findViewById(R.id.clear);
        mAdapter = new ListAdapter();
        debugListview.setAdapter(mAdapter);
    }

    /**
     * Holds the start and end of the first regex match in changeDefaultJS; end stays 0 when
     * nothing matches.
     */
    public static class PatternLocation {
        public int start;
        public int end;
    }

    //处理入参数据
    public void handleIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            dashboardId = bundle.getInt(IntentParams_DashboardID, 0);
            // DashboardID 也可能以String类型传入
            if (dashboardId == 0){
                // Bundle.getInt returns the default 0 when the extra was stored as a String, so an
                // extra of "42" becomes 0 here and then 42 after parsing.
                dashboardId = MobileFrameStringUtils.parseInt(bundle.getString(IntentParams_DashboardID,"0"));
            }
            dashboardQueryString = bundle.getString(IntentParams_DashboardQueryString, "");
            remoteUrl = bundle.getString(IntentParams_RemoteUrl, "");
            // Set before loading so the dashboard's own background shows while the hidden WebView
            // is still loading.
            setWindowBackgroundColor();
            // load page
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                mWebView.setVisibility(View.GONE);
                startLoadWebView();
            }, 100);
        }
    }

    /**
     * Sends the URL to the system DownloadManager in place of loading it; the file name is the
     * text after the last "/", so a URL ending in "/docs/report.pdf" is saved as
     * Download/report.pdf under the app's external files folder.
     */
    public void downloadPDFFile(String url){

        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
        //设置保存的路径
        request.setDestinationInExternalFilesDir(this,"","Download/"+ url.substring(url.lastIndexOf("/")+1));
        //设置允许下载的网络类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //设置可以被媒体扫描器找到
        request.allowScanningByMediaScanner();
        //在下载界面中可见
        request.setVisibleInDownloadsUi(true);
        //设置标题
        request.setTitle(url.substring(url.lastIndexOf("/") + 1));
        //设置描述
        request.setDescription( url.substring(url.lastIndexOf("/") + 1));
        //根据路径得到mimeType
        request.setMimeType(MobileFrameFileUtils.getDownloadUrlMimeType(url));
        //设置该下载所属于的通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager downloadManager= (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // enqueue hands the download to the system service, which shows a notification when it
        // completes; this activity does not track the returned id.
        downloadManager.enqueue(request);

        // The WebView loads nothing for this URL, so the action bar title shows the file name.
        setCenterText(url.substring(url.lastIndexOf("/") + 1),null);
    }

    //配置状态栏和软键盘适配
    private void configStatusBar(boolean isSolveImmersionBar) {
        if (!isFirstInit) {
            return;
        }
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Registers this activity for keyboard callbacks and has ImmersionBar apply the keyboard
        // resize handling.
        immersionBar.statusBarDarkFont(true).setOnKeyboardListener(this)
                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (isSolveImmersionBar) {
            immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).init();
        } else {
            immersionBar.init();
        }
        // Kept in a field; the local variable of the same name is what gets configured.
        this.immersionBar = immersionBar;
    }

    //加载WebView
    public void startLoadWebView() {

        if (!MobileFrameStringUtils.isEmpty(remoteUrl)) {
            configStatusBar(true);
            llActionbar.setVisibility(View.VISIBLE);

            // URLs that checkNeedDownload accepts are downloaded by the system and never shown in
            // the WebView.
            if(MobileFrameFileUtils.checkNeedDownload(remoteUrl)) {

                downloadPDFFile(remoteUrl);
            }
            else {
                mWebView.loadUrl(remoteUrl);
            }

        } else
        {
            if (dashboardId == 0) {
                // No remote URL and no dashboard leave nothing to show, so the activity closes.
                this.finish();
                return;
            }
            // With HtmlFilesPath "/h" and dashboard 42 the path is "/h/42.html"; in draft mode the
            // draft folder is used with the same file name.
            String filePath = MobileFrameEngine.getInstance().getConfig().HtmlFilesPath + File.separator + dashboardId + ".html";
            boolean isGlobleDraft = MobileFrameEngine.getInstance().getConfig().isGlobleDraft; // 是否是草稿的环境
            if (isGlobleDraft) {
                filePath = MobileFrameEngine.getInstance().getConfig().draftHtmlFilesPath + File.separator + dashboardId + ".html";
            }

            if (new File(filePath).exists()) { // dashboard html exists
                configStatusBar(false);
                llActionbar.setVisibility(View.GONE);
                String content = MobileFrameFileUtils.ReadTxtFile(filePath);
                // Injects user values and the status bar height into the HTML before it is loaded.
                String txt = ChangeJSValue(content);

                MobileFrameConfig engineConfig = MobileFrameEngine.getInstance().getConfig();
                String path = isGlobleDraft ? engineConfig.draftHtmlFilesPath : engineConfig.HtmlFilesPath;
                // The query string is added to the base URL, so the page script can read it from
                // its location.
                String fileDomain = "file:///" + path + File.separator + dashboardId + ".html?" + dashboardQueryString;
                // A file-based base URL lets relative scripts and styles resolve against the
                // dashboard folder, while the injected text is what is shown.
                mWebView.loadDataWithBaseURL(fileDomain, txt, "text/html", "utf-8", "");

            } else {

                MobileFrameDashboard dashboardModal = MobileFrameOfflineResourcesManager.getInstance().getDashboardByDashboardID(String.valueOf(dashboardId));
                // A dashboard missing from the offline index, or listed with ID 0, is treated as
                // remote; a listed one is downloaded and merged, after which the local-file branch
                // succeeds.
                if (dashboardModal == null || dashboardModal.DashboardID == 0) {
                    configStatusBar(true);
                    MobileFrameGlobalStatic localGlobalModal = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
                    // EChatDashboardID is stored as a String, so it is parsed before comparing it
                    // with the int dashboardId.
                    String eChatDashboardID = localGlobalModal.EChatDashboardID; // EChatDashboardID 存储是都是String类型数据
                    if (!MobileFrameStringUtils.isEmpty(eChatDashboardID)
                            && MobileFrameStringUtils.parseInt(eChatDashboardID) == dashboardId) {
                        llActionbar.setVisibility(View.GONE);
                    } else {
                        llActionbar.setVisibility(View.VISIBLE);
                    }
                    // A logged-on user has the session refreshed first; success sets the back
                    // button and loads the home page, and failure falls back to the exception
                    // dashboard. Without a login the home page loads at once with no back button.
                    if (MobileFrameOfflineResourcesManager.getInstance().userLoggedOn()) { // user is logged on
                        MobileFrameEngine.getInstance().updateSession(new MobileFrameNetCallBack() {
                            @Override
                            public void onSuccess(int statusCode, String result) {
                                setNavigation();
                                loadRemotePage();
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                MobileFrameLogUtil.w("Update Session Fail.");
                                loadErrorPage();
                            }
                        });
                    } else {
                        loadRemotePage();
                    }
                } else {
                    downloadDashboard();
                }
            }
        }

    }

    private void setWindowBackgroundColor() {
        if (dashboardId > 0) {
            MobileFrameDashboard dashboard = MobileFrameOfflineResourcesManager.getInstance().getDashboardByDashboardID(String.valueOf(dashboardId));
            if (dashboard != null && !MobileFrameStringUtils.isEmpty(dashboard.DefaultBackgroundColor)) {
                // DefaultBackgroundColor must be in a form Color.parseColor accepts, such as
                // "#RRGGBB", or parseColor throws IllegalArgumentException; the WebView is made
                // transparent so this colour shows through.
                mFrameLayout.setBackgroundColor(Color.parseColor(dashboard.DefaultBackgroundColor));
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private void setNavigation() {
        // With exactly two activities in the stack the left item is empty and its click does
        // nothing; otherwise "Back" walks the WebView history and closes the activity when there
        // is nothing left.
        if (ActivityManager.getInstance().getAllActivities().size() == 2) {
            setLeftText("", view -> {

            });
        } else {
            setLeftText("Back", view -> {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            });
        }
    }

    //加载Remote的页面 用于Session未过期的情况
    private void loadRemotePage() {
        try {
            String host = new URL(MobileFrameEngine.getInstance().getConfig().serverHost).getHost();
            // Assigning remoteUrl also makes shouldOverrideUrlLoading allow navigation, and makes
            // any later startLoadWebView take the remote branch.
            remoteUrl = String.format("https://%s/home?EmbededDialog=True&%s", host, dashboardQueryString);
            mWebView.loadUrl(remoteUrl);
        } catch (Exception e) {
            e.printStackTrace();
            loadErrorPage(); //打开预设的ErrorDashboard
            MobileFrameLogUtil.w_s(e, "loadRemotePage error");
        }
    }

    //加载错误页面
    private void loadErrorPage() {
        // Switches this activity to the configured exception dashboard and restarts loading. The
        // branch it takes still depends on remoteUrl, so it reaches the dashboard path only while
        // remoteUrl is empty.
        MobileFrameDashboard exceptionDashboard = MobileFrameOfflineResourcesManager.getInstance().getExceptionDashboard();
        // Without an exception dashboard, or when it is the page that failed, nothing more is loaded.
        if (exceptionDashboard == null || exceptionDashboard.DashboardID == dashboardId) {
            return;
        }
        //直接修改跳转的DashboardID
        dashboardId = exceptionDashboard.DashboardID;
        dashboardQueryString = "DashboardID=" + dashboardId;
        startLoadWebView();
    }

    //转义写入JS单引号字符串中的值
    private static String escapeJsString(Object value) {
        // Backslashes are doubled first so the escapes added after them are not doubled too; for
        // example O'Neil becomes O\'Neil, "</" becomes "<\/" so the value cannot close the script
        // element, and null becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/");
    }

    //修改Html中可编辑的Js
    private String ChangeJSValue(String content) {
        // Content without a literal "<head>" is returned unchanged, so neither the user script nor
        // the status bar style is injected.
        if (MobileFrameStringUtils.isEmpty(content) || !content.contains("<head>")) {
            return content;
        }
        MobileFrameUserInfo userInfo = MobileFrameOfflineResourcesManager.getInstance().getCurrentUserInfo();
        MobileFrameGlobalStatic globalModal = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
        // User values are injected only when a current user with a non-empty Permissions string
        // exists; the status bar style below is added either way.
        if (userInfo != null && !MobileFrameStringUtils.isEmpty(userInfo.Permissions)) {
            // A substring check, so any permission text containing "TableTraverse" turns this on.
            String canUseTableTraverse = userInfo.Permissions.contains("TableTraverse") ? "true" : "false";
            String ChangeValues = "<script>const UserName='" + escapeJsString(userInfo.UserName) + "';";
            ChangeValues += "const UserAvatar='" + escapeJsString(userInfo.UserAvatarURL) + "';";
            ChangeValues += "PageStartMilliseconds=" + System.currentTimeMillis() + ";";
            ChangeValues += "Distributor='" + MobileFrameEngine.getInstance().getConfig().encompassID + "';";
            ChangeValues += "IsImpersonateUser=" + userInfo.IsImpersonateUser + ";";
            ChangeValues += "UserType='" + userInfo.UserType + "';";
            ChangeValues += "AuthenticationID=" + userInfo.AuthenticationID + ";";
            ChangeValues += "UserID=" + userInfo.UserID + ";";
            // Without a global record the app's own version is used, and TestDatabase falls back
            // to false below.
            String version = globalModal == null ? MobileFrameDeviceInfoUtil.getAppVersion() : globalModal.MajorVersion;
            ChangeValues += "ECPVersion='" + version + "';";
            String isReleaseVersion = globalModal == null ? "false" : globalModal.IsTestDatabase;
            ChangeValues += "ReleasedCode=true;TestDatabase=" + isReleaseVersion + ";HasTableTraversePermission=" + canUseTableTraverse + ";";
            // The format fields are filled only after the page has loaded, because the elements
            // must exist by then; a format value of 0 is written as an empty string.
            ChangeValues += "window.onload=function(){ document.getElementById('UserDateFormat').value='"
                    + (userInfo.DateFormat.intValue() == 0 ? "" : userInfo.DateFormat) + "';";
            ChangeValues += "document.getElementById('UserTimeFormat').value='" + (userInfo.TimeFormat.intValue() == 0 ? "" : userInfo.TimeFormat) + "';";
            ChangeValues += "document.getElementById('UserPhoneFormat').value='" + (userInfo.PhoneFormat.intValue() == 0 ? "" : userInfo.PhoneFormat) + "';";
            // The currency fields are set only if the UserCurrencySymbol element exists, so pages
            // without it do not throw inside onload.
            ChangeValues += "if(document.getElementById('UserCurrencySymbol')){";
            ChangeValues += "document.getElementById('UserCurrencySymbol').value='" + userInfo.CurrencySymbol + "';";
            ChangeValues += "document.getElementById('UserCurrencyDecimals').value='" + (userInfo.CurrencyDecimals.intValue() == 0 ? "" : userInfo.CurrencyDecimals) + "';";
            ChangeValues += "document.getElementById('UserCurrencyGroupDigits').value='" + userInfo.CurrencyGroupDigits + "';";
            ChangeValues += "document.getElementById('UserCurrencyUseParForNeg').value='" + userInfo.CurrencyUseParForNeg + "';";
            ChangeValues += "} }</script>";
            // Inserted right after the first script block, so it runs after that block and before
            // any later scripts.
            content = changeDefaultJS(content, ChangeValues, "<script>.*?</script>");
        }
        // 注入状态栏高度 CSS 变量 --enc-statusbar-height
        String addStatusHeight = "<style>body{--enc-statusbar-height:" + MobileFrameDeviceInfoUtil.getStatusBarHeight(getApplicationContext()) + "px}</style>";
        content = changeDefaultJS(content, addStatusHeight, "<style>.*?</style>");
        return content;
    }

    /**
     * Inserts the text right after the first match of the filter. For "<head><script>a</script>"
     * the new text lands after "</script>". With no match, end stays 0 and the text goes at the
     * very start of the document; an empty filter returns the content unchanged.
     */
    private String changeDefaultJS(String content, String js, String filter) {
        if (MobileFrameStringUtils.isEmpty(filter)) {
            return content;
        }
        PatternLocation p = new PatternLocation();
        // The non-greedy pattern stops at the first closing tag, so only the first block is
        // matched.
        Pattern pattern = Pattern.compile(filter, Pattern.DOTALL); // a script or style block may span lines
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            p.start = matcher.start();
            p.end = matcher.end();
        }
        return MobileFrameStringUtils.insertStringInParticularPosition(content, js, p.end);
    }

    //设置webview监听回调
    @SuppressLint("ClickableViewAccessibility")
    private void listenerCallBack() {
        // Returning false lets the WebView still handle every touch; only the Y of the touch-up is
        // recorded.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickY = event.getY();
                }
                return false;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isFirstInit) { //首次加载后标记为非初始
                    isFirstInit = false;
                }
                if (!MobileFrameStringUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
                    webProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                MobileFrameLogUtil.w(" ----- WebResourceError ：" + error.getDescription().toString());
                if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", error.getDescription().toString())
                        && loadStatus == WebViewLoadStatus.LoadStatusUnknown) {
                    loadStatus = WebViewLoadStatus.LoadStatusFileNotFind;
                    downloadGlobalStatic();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                initDebugView();
                addDebugViewListeners();
                if (mWebView.getVisibility() == View.GONE) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                if (webProgressBar.getVisibility() == View.VISIBLE) {
                    webProgressBar.setVisibility(View.GONE);
                }
                if (llActionbar.getVisibility() == View.VISIBLE) {
                    setCenterText(mWebView.getTitle(), null);
                }
                loadDebugData();
                // Lets the reuse pool run its check now that this WebView has finished loading.
                MobileFrameWebViewReusePool.getInstance().checkIfHaveReuseWebView();
                if (isNeedClearHistory) {
                    // clearHistory runs after the load so the page just loaded is kept as the only
                    // entry.
                    mWebView.clearHistory();
                    isNeedClearHistory = false;
                }
                MobileFrameLogUtil.w(" ------- onPageFinished ------- ");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if (!MobileFrameStringUtils.isEmpty(remoteUrl)) {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
                if (dashboardId != 0) { //本地Dashboard页面拦截页面跳转
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                MobileFrameLogUtil.w("onConsoleMessage : " + consoleMessage.message() + " , sourceID : " + consoleMessage.sourceId() + " , lineNumber : " + consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, ACTION_START_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (webProgressBar.getVisibility() == View.VISIBLE) {
                    webProgressBar.setProgress(newProgress, true);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    //初始化Debug界面事件
    private void addDebugViewListeners() {
        debugButton.setOnClickListener(view -> {
            debugButton.setVisibility(View.GONE);
            debugArea.setVisibility(View.VISIBLE);
        });
        logout.setOnClickListener(view -> MobileFrameEngine.getInstance().logoutAction());
        reload.setOnClickListener(view -> {
            // In draft mode Reload downloads the draft zip again and reloads through the merge
            // callback, since reloading would show the old draft file.
            if (MobileFrameEngine.getInstance().getConfig().isGlobleDraft) {
                downloadDashboard();
            } else {
                reloadWebview();
            }
        });
        close.setOnClickListener(view -> {
            debugButton.setVisibility(View.VISIBLE);
            debugArea.setVisibility(View.GONE);
        });
        clear.setOnClickListener(view -> clearDraftHtmlFiles());
    }

    public void reloadWebview() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    //注册JsNative
    private void addJsNative() {
        JsNative = new MobileFrameJsNative(this, mWebView);
        mWebView.addJavascriptInterface(JsNative, "injectedObject");
    }

    //执行js方法
    public void evalJS(String js) {
        if (mWebView == null) {
            return;
        }
        if (!js.startsWith("javascript:")) {
            js = "javascript:" + js;
        }
        final String jsCode = js;
        MobileFrameThreadManager.getInstance().runOnMainThread(() -> {
            mWebView.evaluateJavascript(jsCode, value -> MobileFrameLogUtil.w("Completed  evalJS: " + jsCode));
        });
    }

    //加载进度回调
    public void updateWebProgress(int receivedBytes) {
        runOnUiThread(() -> {
            if (webProgressBar.getVisibility() != View.VISIBLE) {
                webProgressBar.setVisibility(View.VISIBLE);
            }
            webProgressBar.setMax(3);
            webProgressBar.setProgress(receivedBytes, true);
            if (receivedBytes == 3) {
                webProgressBar.setVisibility(View.GONE);
            }
        });
    }

    //更新未读数量
    public void updateUnreadCount(String counts) {
        if (mWebView != null) {
            runOnUiThread(() -> {
                String js = String.format(Locale.ENGLISH,"EC_App.UpdateUnreadCount(%s);",counts); // 使用固定的Locale格式化
                mWebView.evaluateJavascript(js, value -> {

                });
            });
        }
    }

    //设置是否需要清理webview的历史栈
    public void setIsNeedClearHistory(boolean isNeedClearHistory) {
        this.isNeedClearHistory = isNeedClearHistory;
    }

    /**
     * This and the next two setters change what the next startLoadWebView loads; they do not
     * reload by themselves.
     */
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setDashboardId(int dashboardId) {
        this.dashboardId = dashboardId;
    }

    public void setDashboardQueryString(String dashboardQueryString) {
        this.dashboardQueryString = dashboardQueryString;
    }

    public int getDashboardId() {
        return dashboardId;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTION_START_SELECT_FILE) {
                if (null == uploadMessage) {
                    return;
                }
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
            // Scan and child WebView results are handed to the JS bridge only on RESULT_OK.
            if (requestCode == ACTION_START_SCAN_CODE || requestCode == ACTION_START_NEW_WEB_VIEW) {
                handleActivityResultData(data);
            }
        }

        if (resultCode == RESULT_CANCELED) {
            if (requestCode == ACTION_START_SELECT_FILE) {
                if (null == uploadMessage) {
                    return;
                }
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The camera request code is written as a literal here; a grant starts the scan, and a
            // denial shows a toast and rejects the pending JS call.
            case 10001: // 相机权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (JsNative != null) {
                        JsNative.startScan();
                    }
                } else {
                    Toast.makeText(this, "The camera scanning cannot be opened！", Toast.LENGTH_SHORT).show();
                    if (JsNative != null) {
                        JsNative.rejectEvent("No camera permission");
                    }
                }
                break;
            case ACTION_GET_LOCATION_REQUEST_LOCATION_PERMISSION:
                // The preference flag is stored before the grant is checked, so it records that
                // the user was asked whatever the answer.
                MobileFrameShareManager.setBool(this, "IsHaveRequestedLocation", true);
                boolean startFusedLocation = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                JsNative.startGetLocation(startFusedLocation);
                break;
            default:
                break;
        }

    }

    @Override
    public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
        int distance = 0;
        if (isPopup) {
            DisplayMetrics activityRoot = getResources().getDisplayMetrics();
            double keyboardTop = activityRoot.heightPixels - clickY - MobileFramePxUtils.dp2px(80F, this);
            double extraHeight = keyboardHeight - keyboardTop;
            distance = extraHeight < 0 ? 0 : (int) extraHeight;
            distance = -distance;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
        lp.bottomMargin = 0;
        lp.topMargin = distance;
        mFrameLayout.setLayoutParams(lp);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != MobileFrameEngine.getInstance().getConfig().fontScale) {
            MobileFrameEngine.getInstance().getConfig().fontScale = resources.getConfiguration().fontScale;
            if (resources.getConfiguration().fontScale != 1.0f) {
                Configuration configuration = new Configuration();
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        // Records the current orientation in the shared config so that code outside this activity
        // can read it.
        if (resources.getConfiguration().orientation != MobileFrameEngine.getInstance().getConfig().orientation) {
            MobileFrameEngine.getInstance().getConfig().orientation = resources.getConfiguration().orientation;
        }
        return resources;
    }

    //处理页面返回数据
    private void handleActivityResultData(Intent data) {
        // JsNative is set in onCreate, before any result can arrive.
        JsNative.handleActivityResultData(data);
    }

    //初始化自定义ActionBar
    private void initActionBar() {
        // The action bar and progress bar start hidden; startLoadWebView and the WebView callbacks
        // decide when they appear.
        llActionbar = findViewById(R.id.ll_actionbar);
        llLeft = findViewById(R.id.ll_actionbar_left);
        llCenter = findViewById(R.id.ll_actionbar_centre);
        llActionbar.setVisibility(View.GONE);
        webProgressBar = findViewById(R.id.web_progress);
        webProgressBar.setVisibility(View.GONE);
    }

    //设置中间标题
    public void setCenterText(CharSequence title, View.OnClickListener onClickListener) {
        llCenter.setVisibility(View.VISIBLE);
        llCenter.removeAllViews();
        TextView tv = getTextView();
        tv.setTextSize(15);
        tv.setText(title);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setMaxLines(1);
        tv.setTextColor(getColor(R.color.black));
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        llCenter.addView(tv);
        if (onClickListener != null) {
            llCenter.setOnClickListener(onClickListener);
        }
    }

    //设置左侧标题
    public void setLeftText(CharSequence title, View.OnClickListener onClickListener) {
        llLeft.setVisibility(View.VISIBLE);
        llLeft.removeAllViews();
        TextView tv = getTextView();
        tv.setText(title);
        tv.setTextColor(getColor(R.color.blue));
        tv.setTextSize(14);
        llLeft.addView(tv);
        if (onClickListener != null) {
            llLeft.setOnClickListener(onClickListener);
        }
    }

    /**
     * Base 14sp black text; callers change size and colour as needed.
     */
    public TextView getTextView() {
        TextView tv = new TextView(this);
        tv.setTextSize(14);
        tv.setTextColor(getColor(R.color.black));
        return tv;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While there is history, Back goes back a page and super.onKeyDown is skipped, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Must run after super.finish so the slide-out animation applies to this exit.
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        //回收WebView资源 、解绑Activity
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                MobileFrameWebViewReusePool.getInstance().removeWebView((ViewGroup) parent, mWebView);
            } else {
                MobileFrameWebViewReusePool.getInstance().removeWebView(mWebView);
            }
        }
        // Also clears the engine's flag for the chat dashboard being open.
        MobileFrameEngine.getInstance().seteChatDashboardOpened(false);
        super.onDestroy();
    }

    /**
     * Steps of the download-and-reload chain that loadStatus moves through; only the two
     * Downloaded states lead MergeSuccess to reload.
     */
    public enum WebViewLoadStatus {
        LoadStatusUnknown, LoadStatusFileNotFind, LoadStatusGlobalStaticDownloaded, LoadStatusDashboardDownloaded, LoadStatusCompleted
    }

    ////////////////////////////////////////////debug tool ///////////////////////////////////////////////

    private void clearDraftHtmlFiles() {
        MobileFrameOfflineResourcesManager.getInstance().clearDraftHtmlFiles();
        debugButton.setVisibility(View.VISIBLE);
        debugArea.setVisibility(View.GONE);
    }

    /**
     * Each row shows one of three forms: a switch for the draft toggle, an arrow for rows that
     * open another page, or sub text for info rows.
     */
    private class ViewHolder {
        TextView nameTV;
        TextView subNameTV;
        Switch switchControl;
        ImageView expandImage;

        private void setValue(DebugToolItemModel model) {
            if (model != null) {
                nameTV.setText(model.getName());

                if (model.getIsControlDraft()) {
                    switchControl.setVisibility(View.VISIBLE);
                    expandImage.setVisibility(View.GONE);
                    subNameTV.setVisibility(View.GONE);

                    // the switch reflects the current global draft state
                    switchControl.setChecked(MobileFrameEngine.getInstance().getConfig().isGlobleDraft);

                } else if (model.getNextDashboardID().intValue() > 0 || !MobileFrameStringUtils.isEmpty(model.getNextRemoteUrl())) {
                    switchControl.setVisibility(View.GONE);
                    expandImage.setVisibility(View.VISIBLE);
                    subNameTV.setVisibility(View.GONE);
                } else {
                    switchControl.setVisibility(View.GONE);
                    expandImage.setVisibility(View.GONE);
                    subNameTV.setVisibility(View.VISIBLE);
                    subNameTV.setText(model.getSubName());
                }
            }
        }
    }

    /**
     * Views are inflated with mInflater, which initDebugView sets before this adapter is created.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return modelList.size();
        }

        @Override
        public Object getItem(int position) {
            return modelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a holder tag is inflated again, like a new one.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.debug_list_item_layout3, parent, false);
                holder = buildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DebugToolItemModel model = modelList.get(position);
            holder.setValue(model);

            // Only navigation rows get a click listener, and it opens the row at this position.
            if (model.getNextDashboardID().intValue() > 0 || !MobileFrameStringUtils.isEmpty(model.getNextRemoteUrl())) {
                convertView.setOnClickListener(view -> {
                    onItemClickAction(position);
                });
            }

            if (model.getIsControlDraft()){
                // Only the draft row's switch gets the shared listener.
                holder.switchControl.setOnCheckedChangeListener(OnSwitchCheckedChangeListener);
            }
            return convertView;
        }
    }

    private ViewHolder buildHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.nameTV = v.findViewById(R.id.item_name);
        holder.subNameTV = v.findViewById(R.id.item_sub_name);
        holder.switchControl = v.findViewById(R.id.switch_control);
        holder.expandImage = v.findViewById(R.id.expand_image);
        return holder;
    }

    /**
     * Switching changes the global draft flag and restarts loading, which then reads the draft or
     * release folder, or downloads the matching zip when the file is missing.
     */
    private final CompoundButton.OnCheckedChangeListener OnSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // switch draft state
            MobileFrameEngine.getInstance().getConfig().isGlobleDraft = isChecked;
            startLoadWebView();
        }
    };

    /**
     * Builds five rows in a fixed order: draft switch, a fixed test dashboard link, then global
     * static, dashboard and cookie info. The list is cleared first so repeated page finishes do
     * not duplicate rows.
     */
    private void loadDebugData() {

        modelList.clear();

        DebugToolItemModel draftSwitchModel = new DebugToolItemModel("Switch To Draft:", "", true, 0, "");

        Integer dashboardID = 191002;
        String name = "Navigate to Test Dashboard:";
        DebugToolItemModel testDashboardModel = new DebugToolItemModel(name, "", false, dashboardID, "");

        String resourceResult = getGlobalStaticData();
        DebugToolItemModel globalStaticModel = new DebugToolItemModel("Global Static Resource:", resourceResult, false, 0, "");

        String dashboardData = getDashboardData();
        DebugToolItemModel dashboardModel = new DebugToolItemModel("Dashboard Resource:", dashboardData, false, 0, "");

        String cookieData = getCookieData();
        DebugToolItemModel cookieModel = new DebugToolItemModel("Cookie Data:", cookieData, false, 0, "");

        modelList.add(draftSwitchModel);
        modelList.add(testDashboardModel);
        modelList.add(globalStaticModel);
        modelList.add(dashboardModel);
        modelList.add(cookieModel);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private String getGlobalStaticData() {
        // With no local global record the row shows empty text.
        MobileFrameGlobalStatic local_globalModal = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
        if (local_globalModal == null) {
            return "";
        }
        String encompassIdValue = "EncompassID: " + local_globalModal.EncompassID + "\n";
        String versionValue = "MajorVersion: " + local_globalModal.MajorVersion + "\n";
        String dashboardValue = "EntryDashboardID: " + local_globalModal.EntryDashboardID + "\n";
        String updateTimeValue = "MobileFrameAppZipTimeUpdated: " + local_globalModal.MobileFrameAppZipTimeUpdated + "\n";

        return encompassIdValue + versionValue + dashboardValue + updateTimeValue;
    }

    /**
     * Returns the cookie for the host of serverHost, or an empty string when the host is empty or
     * serverHost does not parse as a URL.
     */
    private String getCookieData() {
        String cookieData = "";
        try {
            String host = new URL(MobileFrameEngine.getInstance().getConfig().serverHost).getHost();
            if (!MobileFrameStringUtils.isEmpty(host)) {
                cookieData = MobileFrameSyncCookieManager.getCookieValue(this, host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "getCookieData error");
        }
        return cookieData;
    }

    private String getDashboardData() {
        String dashboardResult = "";

        // The version is always shown as -1; ID and version lines appear only for a positive ID.
        if (dashboardId > 0) {
            dashboardResult += "Dashboard: " + dashboardId + "\n";
            dashboardResult += "VersionID: " + -1 + "\n";

        }

        // The index is still queried when dashboardId is 0, so a stored entry for "0" would show
        // its TimeUpdated.
        MobileFrameDashboard dashboardModal = MobileFrameOfflineResourcesManager.getInstance().getDashboardByDashboardID(String.valueOf(dashboardId));
        if (dashboardModal != null) {
            dashboardResult += "TimeUpdated: " + dashboardModal.TimeUpdated + "\n";
        }
        return dashboardResult;
    }

    /**
     * Opens a new instance of this activity for the row; a positive dashboard ID wins over a
     * remote URL, and sets the query to "DashboardID=<id>".
     */
    private void onItemClickAction(int position) {
        runOnUiThread(() -> {
            DebugToolItemModel model = modelList.get(position);

            Intent intent = new Intent(this, MobileFrameWebViewActivity.class);
            Bundle bundle = new Bundle();
            if (model.getNextDashboardID().intValue() > 0) {
                bundle.putInt(IntentParams_DashboardID, model.getNextDashboardID());
                bundle.putString(IntentParams_DashboardQueryString, IntentParams_DashboardID + "=" + model.getNextDashboardID());

            } else if (!MobileFrameStringUtils.isEmpty(model.getNextRemoteUrl())) {
                bundle.putString(IntentParams_RemoteUrl, model.getNextRemoteUrl());
            }
            intent.putExtras(bundle);
            startNewActivity(intent, MobileFrameWebViewActivity.ACTION_START_NEW_WEB_VIEW);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.animo_no);
        });
    }

    private void downloadGlobalStatic() {
        // Only dashboard pages fetch the global static zip, and only when the global record has a
        // GlobalZipURL.
        if (dashboardId == 0) {
            return;
        } else {
            MobileFrameGlobalStatic globalModal = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
            if (globalModal == null || MobileFrameStringUtils.isEmpty(globalModal.GlobalZipURL)) { // 不加载远程的global文件
                return;
            } else {

                final String DownloadURL = globalModal.GlobalZipURL;
                // Always saved as GlobalStaticFiles.zip in the zip folder, so each download
                // overwrites the last one at that path.
                String filePath = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + "GlobalStaticFiles.zip";
                DownloadInfo downloadInfo = new DownloadInfo.Builder().setUrl(DownloadURL).setPath(filePath).build();
                MobileFrameDownloadManager.getInstance().downloadSingleFile(downloadInfo, new MobileFrameDownloadListener() {
                    @Override
                    public void onDownloadSuccess(long downLoadId) {
                        // The status is moved only if the file is really on disk; unzip and merge
                        // then reload the page.
                        if (new File(filePath).exists()) {
                            loadStatus = WebViewLoadStatus.LoadStatusGlobalStaticDownloaded;
                            unzipDashboardData(filePath);
                        }
                    }

                    // A failed global download leaves loadStatus at FileNotFind, so no further
                    // attempt or reload follows.
                    @Override
                    public void onDownloadFailed() {

                    }

                    @Override
                    public void onDownloadStart(long downLoadId) {

                    }

                    @Override
                    public void updateProgress(long downLoadId, long realtimeBytes) {

                    }
                });

            }
        }
    }

    private void downloadDashboard() {

        // The engine gets release = true outside draft mode; the zip name below must follow the
        // same rule.
        final boolean release = !MobileFrameEngine.getInstance().getConfig().isGlobleDraft;

        MobileFrameEngine.getInstance().downloadDashboard(this, dashboardId, release, new MobileFrameDownloadListener() {
            @Override
            public void onDownloadSuccess(long downLoadId) {
                // Dashboard 42 gives "42.zip" for release and "42_draft.zip" for draft in the zip
                // folder.
                String filePath = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + dashboardId + (release ? ".zip" : "_draft.zip");
                if (new File(filePath).exists()) {
                    loadStatus = WebViewLoadStatus.LoadStatusDashboardDownloaded;
                    unzipDashboardData(filePath);
                }
            }

            @Override
            public void onDownloadFailed() {
                // restore draft status
                MobileFrameEngine.getInstance().getConfig().isGlobleDraft = false;

                if (mAdapter != null) {
                    runOnUiThread(() -> mAdapter.notifyDataSetChanged());
                }
                runOnUiThread(() -> loadErrorPage());
            }

            @Override
            public void onDownloadStart(long downLoadId) {

            }

            @Override
            public void updateProgress(long downLoadId, long realtimeBytes) {

            }
        });
    }

    /**
     * Unzips into a temp folder named after the zip file and, on success, merges it into the HTML
     * folder; a missing file is only logged.
     */
    private void unzipDashboardData(String filePath) {

        File file = new File(filePath);
        if (file.exists()) {
            try {
                // remove folder part of full path
                String finalFileName = filePath.substring(Objects.requireNonNull(file.getParent()).length(), file.getPath().length()).replace("/", "");
                String tmpFolderPath = MobileFrameEngine.getInstance().getConfig().tmpFilesPath;
                final String unzipPath = tmpFolderPath + File.separator + finalFileName;
                MobileFrameDeviceInfoUtil.unzipFile(filePath, unzipPath, "", new IArchiverListener() {
                    @Override
                    public void onStartArchiver() {

                        MobileFrameLogUtil.w("Unzip Start unzipFile : " + finalFileName + " to : " + unzipPath);
                    }

                    @Override
                    public void onProgressArchiver(int current, int total) {
                        Log.e("TAG", "Unzip Progress total : " + total + " current : " + current);
                    }

                    @Override
                    public void onSuccessArchiver(String file) {
                        MobileFrameLogUtil.w("Unzip onSuccessArchiver : " + finalFileName);
                        MergeDashboardToFolder(unzipPath);
                    }

                    @Override
                    public void onFailArchiver(String file, String errorMsg) {
                        // Only a failed dashboard unzip leads to the error page; a failed global
                        // static unzip is ignored.
                        if (loadStatus == WebViewLoadStatus.LoadStatusDashboardDownloaded) {
                            runOnUiThread(() -> loadErrorPage());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                MobileFrameLogUtil.w_s(e, "unzipDashboardData error");
            }
        } else {
            MobileFrameLogUtil.w("File not exists : " + filePath);
        }
    }

    /**
     * Merges into the draft or release folder according to the draft flag at merge time, which
     * must match the folder startLoadWebView reads.
     */
    private void MergeDashboardToFolder(final String unzipPath) {
        final String draftPath = MobileFrameEngine.getInstance().getConfig().draftHtmlFilesPath;
        final String htmlPath = MobileFrameEngine.getInstance().getConfig().HtmlFilesPath;

        MobileFrameFileUtils.MergeFolder(unzipPath, MobileFrameEngine.getInstance().getConfig().isGlobleDraft ? draftPath : htmlPath, new MergeFolderListener() {
            @Override
            public void MergeStart() {

            }

            @Override
            public void MergeSuccess(String merge_from, String merge_to) {
                // Only merges that follow a download started here reload the page; setting
                // Completed keeps later merges from reloading again.
                if (loadStatus == WebViewLoadStatus.LoadStatusDashboardDownloaded
                        || loadStatus == WebViewLoadStatus.LoadStatusGlobalStaticDownloaded) {
                    MobileFrameThreadManager.getInstance().runOnMainThread(() -> startLoadWebView());
                    loadStatus = WebViewLoadStatus.LoadStatusCompleted;
                }
            }

            @Override
            public void MergeFailed(String error_msg) {

            }
        });

    }

}

/*
 * Keeps offline copies of dashboard metadata and HTML bundles in step with the server. Metadata
 * parsed from bundled assets under "Dashboards", or from the meta request, lands in the shared
 * fields globalStatic and dashboards. insertData saves those fields to the Room resource database,
 * and downloadResources compares them with the stored rows to pick which zip bundles to fetch.
 * Bundles are unzipped on their own threads into folders under tmpFilesPath and merged into the
 * HTML folders, with unzipFiles tracking work in flight so checkLocalFileIntegrity can wait for
 * it. A per-user cache database, named from the stored login ID, holds user info and network
 * caches; these fall back to the resource database when no login ID is stored or no user database
 * is open.
 */
package com.brinotia.mobileframe.core;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.brinotia.mobileframe.auth.MobileFrameAPICommand;
import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.IArchiverListener;
import com.brinotia.mobileframe.listeners.MergeFolderListener;
import com.brinotia.mobileframe.listeners.MobileFrameDownloadListener;
import com.brinotia.mobileframe.listeners.MobileFrameNetCallBack;
import com.brinotia.mobileframe.models.MobileFrameHandleFileModel;
import com.brinotia.mobileframe.models.MobileFrameHttpParams;
import com.brinotia.mobileframe.models.MobileFrameLoginModel;
import com.brinotia.mobileframe.net.MobileFrameDownloadManager;
import com.brinotia.mobileframe.net.MobileFrameHttpMethod;
import com.brinotia.mobileframe.net.MobileFrameNetworkManager;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.store.MobileFrameCacheDatabase;
import com.brinotia.mobileframe.store.MobileFrameResourceDatabase;
import com.brinotia.mobileframe.store.model.MobileFrameDashboard;
import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;
import com.brinotia.mobileframe.store.model.MobileFrameNetCache;
import com.brinotia.mobileframe.store.model.MobileFrameSystemError;
import com.brinotia.mobileframe.store.model.MobileFrameUserInfo;
import com.brinotia.mobileframe.utils.MobileFrameDeviceInfoUtil;
import com.brinotia.mobileframe.utils.MobileFrameFileUtils;
import com.brinotia.mobileframe.utils.MobileFrameGsonUtil;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;
import com.brinotia.mobileframe.utils.MobileFrameSyncCookieManager;
import com.brinotia.mobileframe.utils.MobileFrameThreadManager;
import com.ixuea.android.downloader.domain.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 单例模式实现【MobileFrameOfflineResourcesManager】
 * 离线管理器
 */
public class MobileFrameOfflineResourcesManager {
    /**
     * Created on the first getInstance call. The constructor is also public, and each instance it
     * makes builds its own database helpers.
     */
    private static MobileFrameOfflineResourcesManager sInstance;
    /**
     * Dashboards from the latest parse. getDashboards clears and refills it, while syncXml2DB
     * appends without clearing; downloadResources, insertData and checkLocalFileIntegrity use
     * whatever it holds at call time.
     */
    private final List<MobileFrameDashboard> dashboards = new ArrayList<>();
    /**
     * Room helper for Resource.db, built once in the constructor. It holds dashboards, global
     * models and system errors, plus the net cache used when no user database is open.
     */
    private MobileFrameResourceDatabase mResourceDatabaseHelper;
    /**
     * Global model from the latest parse. The update checks read globalStatic.EncompassID as soon
     * as a stored model exists, and checkLocalFileIntegrity reads its zip URLs, so it must be set
     * before they run.
     */
    private MobileFrameGlobalStatic globalStatic;
    /**
     * Bundle models queued for unzip and not yet finished. Entries are added when queued and
     * removed in removeFromFilePaths; any entry makes getUnZipStatus true.
     */
    private final List<MobileFrameHandleFileModel> unzipFiles = new ArrayList<>();
    /**
     * Helper for the current user's cache file. It stays null when no login ID was stored at
     * construction, until saveLoginData or userLoggedOn connects. After logout it still points at
     * the previous user's helper.
     */
    private MobileFrameCacheDatabase mCacheDatabaseHelper;
    /**
     * Handle captured in the resource onOpen callback. Room opens a file lazily on its first
     * query, so this stays null until then; ClearCurrentDistributorDBData runs its DELETE
     * statements through it.
     */
    private SupportSQLiteDatabase resourceDB;
    /**
     * Stays null, or closed, until a query through mCacheDatabaseHelper opens the file, such as
     * the user insert in saveLoginData or the lookup in userLoggedOn. Until then the net-cache
     * methods use the resource database.
     */
    private SupportSQLiteDatabase cacheDB;
    private static final String TAG = MobileFrameOfflineResourcesManager.class.getName();

    /**
     * Lazily creates the shared instance. The first call builds the resource helper and, if a
     * login ID is stored, the cache helper.
     */
    public static MobileFrameOfflineResourcesManager getInstance() {
        if (sInstance == null) {
            sInstance = new MobileFrameOfflineResourcesManager();
        }
        return sInstance;
    }


    /**
     * Builds the resource helper first, then the cache helper; the cache helper is skipped when no
     * login ID is stored.
     */
    public MobileFrameOfflineResourcesManager() {
        connectResourceDB();
        connectCacheDB();
    }

    /**
     * 连接资源库
     *
     */
    private void connectResourceDB() {
        // Main-thread queries are allowed because getters such as getEntryDashboard and
        // getLocalGlobalModal run their DAO calls on the caller's thread. All four migrations are
        // registered on this one builder.
        this.mResourceDatabaseHelper = Room.databaseBuilder(BaseApplication.getInstance(), MobileFrameResourceDatabase.class, "Resource.db")
                .allowMainThreadQueries()
                .addMigrations(MobileFrameDashboard.MIGRATION_1_2)
                .addMigrations(MobileFrameGlobalStatic.MIGRATION_2_3)
                .addMigrations(MobileFrameNetCache.MIGRATION_3_4)
                .addMigrations(MobileFrameGlobalStatic.MIGRATION_4_5)
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                        // Kept for the raw DELETE statements in ClearCurrentDistributorDBData.
                        resourceDB = db;
                        MobileFrameLogUtil.w(" ----- resourceDB init success! ----- ");
                    }
                })
                .build();
    }

    /**
     * 连接 数据库
     */
    private void connectCacheDB() {
        // Reads the ID that saveLoginData stores and that logout resets to an empty string.
        String AuthenticationID = MobileFrameShareManager.getString(BaseApplication.getInstance(), "Login_AuthenticationID", "");
        // Without a login no cache helper is built, and an existing mCacheDatabaseHelper is left
        // as it is.
        if (MobileFrameStringUtils.isEmpty(AuthenticationID)) return;
        // Rebuilds only when the last cache connection never opened, was closed or is another
        // user's. ClearCurrentDistributorDBData closes it, so the next call reconnects.
        if (this.cacheDB != null && this.cacheDB.isOpen() && this.cacheDB.getPath().endsWith(File.separator + AuthenticationID + "_UserCache.db")) return;
        // One file per user: ID 42 gives "42_UserCache.db". The guard above then skips rebuilding
        // while an open handle's path ends with "/42_UserCache.db".
        this.mCacheDatabaseHelper = Room.databaseBuilder(BaseApplication.getInstance(), MobileFrameCacheDatabase.class, AuthenticationID + "_UserCache.db")
                .allowMainThreadQueries()
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                        // The guard above and the net-cache routing both test this handle, so a
                        // user database counts as ready only once a query has opened it.
                        cacheDB = db;
                        MobileFrameLogUtil.w(" ----- cacheDB init success! ----- ");
                    }
                })
                .build();
    }

    /**
     * 预加载本地资源
     * 加载成功 不需要再次加载
     */
    public void prestrainLocalResource() {
        // Seeding runs only while no entry dashboard is stored for the configured encompassID. An
        // empty encompassID makes getEntryDashboard return null, so in that case the assets are
        // parsed again on every call.
        MobileFrameDashboard dashboard = getEntryDashboard();
        if (dashboard != null) return;
        String[] files = getFileFromAssets("Dashboards");
        if (files != null && files.length > 0) {
            List<String> filePaths = new ArrayList<>();
            for (String file : files) {
                if (MobileFrameStringUtils.isEmpty(file)) continue;
                // Each asset is handled by its extension. JSON and XML files carry metadata and
                // are saved through insertData; any other file is treated as a zip bundle.
                if (file.endsWith(".json")) {
                    syncJson2DB("Dashboards/" + file);
                } else if (file.endsWith(".xml")) {
                    syncXml2DB("Dashboards/" + file);
                } else {
                    // A bundle is copied out of the app's assets into zipFilesPath under the same
                    // name, for example "Dashboards/12.zip" to zipFilesPath + "/12.zip". This is
                    // needed because unzipFile opens the bundle as a File path.
                    String url = "Dashboards/" + file;
                    try {
                        File f = new File(MobileFrameEngine.getInstance().getConfig().zipFilesPath);
                        // Creates zipFilesPath on first use so the copy has a target folder.
                        if (!f.exists()) f.mkdirs();
                        String path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + file;
                        MobileFrameFileUtils.copyBigDataToSD(BaseApplication.getInstance(), path, url);
                        // A path is queued only after its copy succeeded; a failed copy is logged
                        // and skipped.
                        filePaths.add(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobileFrameLogUtil.w(e);
                    }
                }
            }

            if (filePaths.size() > 0) {
                MobileFrameLogUtil.p(" --------------------- filePaths : " + filePaths.toString());
                // Unzips start after every asset has been handled, and each path gets its own
                // thread. The metadata inserts queued above may still be running on the IO thread
                // at this point.
                insertUnzipThread(filePaths);
            }

        }
    }


    /**
     * 通过Json获取数据
     *
     * @param fileName fileName
     * @return String
     */
    public String loadJSONFromAsset(String fileName) {
        String json;
        try {
            InputStream is = BaseApplication.getInstance().getAssets().open(fileName);
            // Sizes the buffer from available(), reads once, then decodes the bytes as UTF-8. An
            // IOException from open or read gives null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * 同步 Json 到数据库
     *
     * @param filePath filePath
     */
    private void syncJson2DB(String filePath) {
        try {
            //解析 Json 获取数据
            String json = loadJSONFromAsset(filePath);
            // Both fields must be set before insertData, which saves what they hold when it is
            // called.
            globalStatic = (MobileFrameGlobalStatic) MobileFrameGsonUtil.jsonToBean(json, MobileFrameGlobalStatic.class);
            // Refills dashboards from the same text's "OfflineDashboards" array.
            getDashboards(json);
            //插入数据库
            insertData();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 同步 Xml 到数据库
     *
     * @param filePath filePath
     */
    private void syncXml2DB(String filePath) {
        // The asset stream is closed when the block ends, even after a parse error.
        try (InputStream in = BaseApplication.getInstance().getAssets().open(filePath)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            Element root = doc.getDocumentElement();
            globalStatic = new MobileFrameGlobalStatic(root);
            // getElementsByTagName matches at any depth under the root, and each match becomes one
            // dashboard.
            NodeList ol = root.getElementsByTagName("OfflineDashboards");
            for (int idx = 0; idx < ol.getLength(); idx++) {
                Element oe = (Element) ol.item(idx);
                MobileFrameDashboard dashboard = new MobileFrameDashboard(oe);
                // Appended without clearing, so dashboards already in the list from an earlier
                // parse are saved again with these.
                dashboards.add(dashboard);
            }
            //插入数据
            insertData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得 Assets 下的文件
     *
     * @param filePath filePath
     * @return String[]
     */
    public String[] getFileFromAssets(String filePath) {
        // Starts as an empty array, so a listing failure yields no files rather than an exception.
        String[] files = new String[0];
        AssetManager assetManager = BaseApplication.getInstance().getAssets();
        try {
            files = assetManager.list(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * 根据 DashboardID 获取 Dashboard
     *
     * @param dashboardID dashboardID
     * @return MobileFrameDashboard
     */
    public MobileFrameDashboard getDashboardByDashboardID(String dashboardID) {
        // An empty ID returns null without a query.
        if (!MobileFrameStringUtils.isEmpty(dashboardID))
            return mResourceDatabaseHelper.dashboardDao().getDashboardFromDashboardID(dashboardID);
        return null;
    }

    /**
     * 获取入口模型
     *
     * @return MobileFrameDashboard
     */
    public MobileFrameDashboard getEntryDashboard() {
        // Follows the configured encompassID to the stored global row, then that row's
        // EntryDashboardID to the dashboard row. A missing link at any step returns null.
        String encompassID = MobileFrameEngine.getInstance().getConfig().encompassID;
        if (MobileFrameStringUtils.isEmpty(encompassID)) return null;
        MobileFrameGlobalStatic globalStatic = mResourceDatabaseHelper.globalStaticDao().getGlobalStaticFromEncompassID(encompassID);
        if (globalStatic != null && !MobileFrameStringUtils.isEmpty(globalStatic.EntryDashboardID))
            return mResourceDatabaseHelper.dashboardDao().getDashboardFromDashboardID(globalStatic.EntryDashboardID);
        return null;
    }


    /**
     * 获取网络缓存
     *
     * @param key key
     * @return MobileFrameNetCache
     */
    public List<MobileFrameNetCache> getNetCacheFromKey(String key) {
        // Routing shared by the four net-cache methods: the user database is used only when a
        // login ID is stored, a helper exists and cacheDB is open; otherwise the resource
        // database's table is used. Reads run on the caller's thread, while inserts and removals
        // are queued on the IO thread, so a read right after a write may not see it yet.
        String ID = MobileFrameShareManager.getString(BaseApplication.getInstance(), "Login_AuthenticationID", "");
        //如果没有登录 则存在公共数据库
        if (MobileFrameStringUtils.isEmpty(ID) || mCacheDatabaseHelper == null || this.cacheDB == null || !this.cacheDB.isOpen()) {
            MobileFrameLogUtil.w("getNetCacheFromKey CacheDatabaseHelper is null");
            return mResourceDatabaseHelper.netCacheDao().getNetCacheFromKey(key);
        }
        return mCacheDatabaseHelper.netCacheDao().getNetCacheFromKey(key);
    }


    /**
     * 设置网络缓存
     *
     * @param netCaches netCaches
     */
    public void insetNetCaches(List<MobileFrameNetCache> netCaches) {
        // A null or empty list is ignored.
        if (netCaches == null || netCaches.size() == 0) return;
        String ID = MobileFrameShareManager.getString(BaseApplication.getInstance(), "Login_AuthenticationID", "");
        //如果没有登录 则存在公共数据库
        if (MobileFrameStringUtils.isEmpty(ID) || mCacheDatabaseHelper == null || this.cacheDB == null || !this.cacheDB.isOpen()) {
            MobileFrameLogUtil.w("insetNetCaches CacheDatabaseHelper is null");
            // The lambda holds the caller's list itself, not a copy.
            MobileFrameThreadManager.getInstance().runOnIOThread(() -> mResourceDatabaseHelper.netCacheDao().insertNetCache(netCaches));
            return;
        }
        MobileFrameThreadManager.getInstance().runOnIOThread(() -> mCacheDatabaseHelper.netCacheDao().insertNetCache(netCaches));

    }

    /**
     * 从Key中移除记录
     *
     * @param key key
     */
    public void removeNetCacheFromKey(String key) {
        // An empty key is ignored.
        if (MobileFrameStringUtils.isEmpty(key)) return;
        String ID = MobileFrameShareManager.getString(BaseApplication.getInstance(), "Login_AuthenticationID", "");
        //如果没有登录 则存在公共数据库
        if (MobileFrameStringUtils.isEmpty(ID) || mCacheDatabaseHelper == null || this.cacheDB == null || !this.cacheDB.isOpen()) {
            MobileFrameThreadManager.getInstance().runOnIOThread(() -> mResourceDatabaseHelper.netCacheDao().removeNetCacheFromKey(key));
            return;
        }
        MobileFrameThreadManager.getInstance().runOnIOThread(() -> mCacheDatabaseHelper.netCacheDao().removeNetCacheFromKey(key));
    }

    /**
     * 获取 网络缓存 From Prefix
     *
     * @param Prefix Prefix
     * @return List<MobileFrameNetCache>
     */
    public List<MobileFrameNetCache> searchNetCacheFromPrefix(String Prefix) {
        // An empty prefix returns null, not an empty list.
        if (MobileFrameStringUtils.isEmpty(Prefix)) return null;
        String ID = MobileFrameShareManager.getString(BaseApplication.getInstance(), "Login_AuthenticationID", "");
        //如果没有登录 则存在公共数据库
        if (MobileFrameStringUtils.isEmpty(ID) || mCacheDatabaseHelper == null || this.cacheDB == null || !this.cacheDB.isOpen()) {
            MobileFrameLogUtil.w("searchNetCacheFromPrefix CacheDatabaseHelper is null");
            return mResourceDatabaseHelper.netCacheDao().searchNetCacheFromPrefix(Prefix);
        }
        return mCacheDatabaseHelper.netCacheDao().searchNetCacheFromPrefix(Prefix);

    }


    /**
     * 无本地文件,初次使用
     * 通过网络请求获取数据  并回调
     *
     * @param listener listener
     */
    public void requestDashboards(MobileFrameDownloadListener listener) {
        // A Hashtable rejects null values, so put throws if the app ID or the device's ANDROID_ID
        // is null.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("MobileFrameAppID", MobileFrameEngine.getInstance().getConfig().mobileFrameAppID);
        // The device's ANDROID_ID is sent as WebRequestID.
        @SuppressLint("HardwareIds") String WebRequestID = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("WebRequestID", WebRequestID);
        String url = MobileFrameAPICommand.getMetaUrl(params);
        MobileFrameHttpParams requestParams = new MobileFrameHttpParams(url, null, new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int code, String response) {
                // An empty body counts as a failed download.
                if (MobileFrameStringUtils.isEmpty(response)) {
                    if (listener != null) listener.onDownloadFailed();
                    return;
                }
                try {
                    // Order matters: downloadResources reads both fields set here. The parsed
                    // models are not written to the database on this path.
                    globalStatic = (MobileFrameGlobalStatic) MobileFrameGsonUtil.jsonToBean(response, MobileFrameGlobalStatic.class);
                    getDashboards(response);
                    downloadResources(listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    MobileFrameLogUtil.w(e);
                    // Any exception while parsing or planning the downloads is reported as a
                    // failure.
                    if (listener != null) listener.onDownloadFailed();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (listener != null) listener.onDownloadFailed();
            }
        });
        // Sent as GET to the URL built from params.
        requestParams.method = MobileFrameHttpMethod.GET;
        MobileFrameNetworkManager.getInstance().requestWithParam(requestParams);
    }

    /**
     * 请求成功 获取 Dashboard---> model
     *
     * @param response response
     */
    @SuppressWarnings("unchecked")
    public void getDashboards(String response) {
        // Cleared before the empty check, so an empty response leaves no dashboards.
        if (dashboards.size() > 0) dashboards.clear();
        if (MobileFrameStringUtils.isEmpty(response)) return;
        try {
            // Only the "OfflineDashboards" key is read; a missing key or an empty array leaves the
            // list empty.
            Map<?, ?> map = MobileFrameGsonUtil.jsonToMap(response);
            List<Map<String, Object>> list;
            if (map.containsKey("OfflineDashboards")) {
                // If the value is not a list, or an element is not a map, a ClassCastException is
                // caught below, and dashboards added before it stay in the list.
                list = (List<Map<String, Object>>) map.get("OfflineDashboards");
            } else {
                list = new ArrayList<>();
            }
            if (list == null || list.size() <= 0) return;
            for (Map<String, Object> m : list) {
                MobileFrameDashboard dashboard = new MobileFrameDashboard(m);
                dashboards.add(dashboard);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w(e);
        }
    }


    /**
     * 向服务器获取压缩包
     *
     * @param listener listener
     */
    public void downloadResources(MobileFrameDownloadListener listener) {
        // Needs a parsed global model and at least one dashboard. Otherwise the listener, if there
        // is one, hears a failure.
        if (globalStatic == null || dashboards.size() == 0) {
            if (listener != null) {
                listener.onDownloadFailed();
                MobileFrameLogUtil.w("downloadResources : globalStatic is null");
            }
            return;
        }
        Log.e(TAG, "Start check if need update resources");
        List<DownloadInfo> url = new ArrayList<>();
        // The stored global row for the configured encompassID, or null when none is stored yet.
        // Each check below compares it with the parsed globalStatic.
        MobileFrameGlobalStatic old = getLocalGlobalModal();
        //1.检测是否需要更新html
        if (checkUpdateMobileFrameZipApp(old)) {
            // These fixed names matter: startMergeFolder recognises "MobileFrameZipApp" and
            // "GlobalStaticFiles" in a path, and checkLocalFileIntegrity looks for these names
            // under tmpFilesPath after unzip.
            String filePath = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + "MobileFrameZipApp" + ".zip";
            File file = new File(filePath);
            // An old zip at the target is deleted first, so no stale file is left where the
            // download is written.
            if (file.exists()) file.delete();
            DownloadInfo downloadInfo = initDownloadInfo(globalStatic.MobileFrameAppZipURL, filePath);
            url.add(downloadInfo);
        }
        //2.检测是否需要更新GlobalFile
        if (checkUpdateEcpGlobal(old)) {
            String filePath = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + "GlobalStaticFiles" + ".zip";
            File file = new File(filePath);
            if (file.exists()) file.delete();
            DownloadInfo downloadInfo = initDownloadInfo(globalStatic.GlobalZipURL, filePath);
            url.add(downloadInfo);
        }
        //3.检测Dashboard需要更新的文件
        List<MobileFrameDashboard> updateDashboards = checkUpdateDashboards(old);
        if (updateDashboards != null && updateDashboards.size() > 0) {
            for (MobileFrameDashboard d : updateDashboards) {
                // Dashboards are named by DashboardID, e.g. dashboard 12 downloads to zipFilesPath
                // + "/12.zip".
                String path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + d.DashboardID + ".zip";
                File file = new File(path);
                if (file.exists()) file.delete();
                DownloadInfo downloadInfo = initDownloadInfo(d.ZipURL, path);
                url.add(downloadInfo);
            }
        }
        // When nothing needs fetching, success with 0 is reported at once. checkLocalFileIntegrity
        // gives the same answer when nothing is missing.
        if (url.size() == 0) {
            if (listener != null) {
                listener.onDownloadSuccess(0L);
                MobileFrameLogUtil.w("downloadResources : No need update");
            }
            return;
        }
        // The download manager receives the list and the listener; insertUnzipThread(DownloadInfo)
        // accepts a finished entry by its path.
        MobileFrameDownloadManager.getInstance().setDownloadInfos(url, listener);
    }

    /**
     * 检测是否需要更新 html
     *
     * @param localModal localModal
     * @return boolean
     */
    public boolean checkUpdateMobileFrameZipApp(MobileFrameGlobalStatic localModal) {
        // Decision order: no stored model, a different EncompassID or no stored timestamp means
        // download; no server timestamp means keep; otherwise any difference in the timestamp
        // strings means download. Stored "A" against server "B" gives true even if "B" is older,
        // since only string equality is tested.
        if (localModal == null) return true;
        if (!localModal.EncompassID.equals(globalStatic.EncompassID))
            return true;
        //本地资源不存在 说明第一次下载
        if (MobileFrameStringUtils.isEmpty(localModal.MobileFrameAppZipTimeUpdated))
            return true;
        if (MobileFrameStringUtils.isEmpty(globalStatic.MobileFrameAppZipTimeUpdated))
            return false;
        return !localModal.MobileFrameAppZipTimeUpdated.equals(globalStatic.MobileFrameAppZipTimeUpdated);
    }

    /**
     * 检测是否需要更新 EcpGlobal
     *
     * @param localModal localModal
     * @return boolean
     */
    public boolean checkUpdateEcpGlobal(MobileFrameGlobalStatic localModal) {
        // Uses the same first two rules as the app bundle. After those, an empty stored
        // MajorVersion or GlobalZipURL means download, and an empty server value means keep.
        if (localModal == null) return true;
        if (!localModal.EncompassID.equals(globalStatic.EncompassID))
            return true;
        //版本号不存在 说明第一次下载
        if (MobileFrameStringUtils.isEmpty(localModal.MajorVersion)) return true;
        if (MobileFrameStringUtils.isEmpty(globalStatic.MajorVersion))
            return false;
        //下载地址不存在 说明第一次下载
        if (MobileFrameStringUtils.isEmpty(localModal.GlobalZipURL)) return true;
        if (MobileFrameStringUtils.isEmpty(globalStatic.GlobalZipURL))
            return false;
        //本地版本低于最新版本 下载最新版本
        double oldVersion = MobileFrameStringUtils.parseDouble(localModal.MajorVersion);
        double newVersion = MobileFrameStringUtils.parseDouble(globalStatic.MajorVersion);
        if (oldVersion < newVersion) return true;
        return !localModal.GlobalZipURL.equals(globalStatic.GlobalZipURL);
    }

    /**
     * 检测 需要更新的文件
     *
     * @param localModal localModal
     * @return List<MobileFrameDashboard>
     */
    public List<MobileFrameDashboard> checkUpdateDashboards(MobileFrameGlobalStatic localModal) {
        // Every parsed dashboard is returned when there is no stored model, a different
        // EncompassID or an empty stored dashboard table. No parsed dashboards returns null.
        if (localModal == null) return dashboards;
        if (!localModal.EncompassID.equals(globalStatic.EncompassID))
            return dashboards;
        if (this.dashboards.size() > 0) {
            List<MobileFrameDashboard> oldDashboards = mResourceDatabaseHelper.dashboardDao().getAllDashboards();
            if (oldDashboards == null || oldDashboards.size() == 0) return dashboards;
            return getUpdateDashboards();
        } else return null;

    }

    /**
     * 录取需要更新的Dashboard
     *
     * @return List<MobileFrameDashboard>
     */
    private List<MobileFrameDashboard> getUpdateDashboards() {
        List<MobileFrameDashboard> list = new ArrayList<>();
        for (MobileFrameDashboard d : dashboards) {
            // DashboardID is numeric and is turned into a string for the DAO lookup.
            MobileFrameDashboard localModal = mResourceDatabaseHelper.dashboardDao().getDashboardFromDashboardID("" + d.DashboardID);
            // A missing row, or one with ID 0, counts as new. Otherwise stored version 3 against
            // server 4 is added. With equal versions, or a lower server version, the dashboard is
            // still added when the TimeUpdated strings differ.
            if (localModal == null || localModal.DashboardID == 0) list.add(d);
            else {
                //版本号大于原有版本  更新下载
                if (localModal.DashboardVersionID < d.DashboardVersionID) list.add(d);
                else {
                    //版本号 已经更新 修改对应修改时间的下载
                    if (!localModal.TimeUpdated.equals(d.TimeUpdated)) list.add(d);
                }
            }
        }
        return list;

    }


    /**
     * 获取 本地最新的ecpModal
     *
     * @return MobileFrameGlobalStatic
     */
    public MobileFrameGlobalStatic getLocalGlobalModal() {
        // Keyed by the configured encompassID, not by the parsed globalStatic; a server model for
        // another encompass is caught by the EncompassID comparisons in the checks.
        String encompassID = MobileFrameEngine.getInstance().getConfig().encompassID;
        if (MobileFrameStringUtils.isEmpty(encompassID)) return null;
        return mResourceDatabaseHelper.globalStaticDao().getGlobalStaticFromEncompassID(encompassID);
    }

    /**
     * 获取当前用户 Model
     *
     * @return MobileFrameUserInfo
     */
    public MobileFrameUserInfo getCurrentUserInfo() {
        // Unlike userLoggedOn, this does not reconnect, so a closed or unopened cache database
        // gives null.
        if (mCacheDatabaseHelper == null || this.cacheDB == null || !this.cacheDB.isOpen()) {
            MobileFrameLogUtil.w("getCurrentUserInfo CacheDatabaseHelper is null");
            return null;
        }
        String ID = MobileFrameShareManager.getString(BaseApplication.getInstance(), "Login_AuthenticationID");
        if (MobileFrameStringUtils.isEmpty(ID)) return null;
        return mCacheDatabaseHelper.userInfoDao().getUserInfoFromAuthenticationID(ID);
    }

    /**
     * 获取异常 Dashboard
     *
     * @return MobileFrameDashboard
     */
    public MobileFrameDashboard getExceptionDashboard() {
        MobileFrameGlobalStatic gs = getLocalGlobalModal();
        if (gs == null) return null;
        // Resolved through the stored global row, not the parsed one.
        return getDashboardByDashboardID(gs.ExceptionDashboardID);
    }

    /**
     * 初始化 下载info
     *
     * @param downloadUrl url
     * @param localPath   本地路径
     * @return DownloadInfo
     */
    private DownloadInfo initDownloadInfo(String downloadUrl, String localPath) {
        // Returns null when either the URL or the path is empty.
        if (MobileFrameStringUtils.isEmpty(downloadUrl) || MobileFrameStringUtils.isEmpty(localPath))
            return null;
        return new DownloadInfo.Builder().setUrl(downloadUrl).setPath(localPath).build();
    }


    // 插入数据
    public void insertData() {
        try {
            // The task saves globalStatic and a copy of dashboards as they are when it is queued,
            // so a later model parsed before it runs is not mixed in. The catch only covers
            // scheduling; database errors raised on the IO thread never reach it.
            MobileFrameGlobalStatic queuedGlobalStatic = globalStatic;
            List<MobileFrameDashboard> queuedDashboards = new ArrayList<>(dashboards);
            MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
                // Saved as a one-element list through insertAll.
                if (queuedGlobalStatic != null) {
                    List<MobileFrameGlobalStatic> syncs = new ArrayList<>();
                    syncs.add(queuedGlobalStatic);
                    mResourceDatabaseHelper.globalStaticDao().insertAll(syncs);
                }
                // An empty snapshot skips the dashboard insert, leaving the stored rows as they
                // are.
                if (queuedDashboards.size() > 0) {
                    mResourceDatabaseHelper.dashboardDao().insertDashboards(queuedDashboards);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w(e);
        }
    }

    /**
     * 插入登录数据
     *
     */
    public void saveLoginData(MobileFrameLoginModel loginModel) {
        //保存 登录数据
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "Login_AuthenticationID", String.valueOf(loginModel.getAuthenticationID()));
        // Each value is saved as a string through String.valueOf.
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "Login_UserID", String.valueOf(loginModel.getUserID()));
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "EncompassSessionID", loginModel.getEncompassSessionID());
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "HandheldID", String.valueOf(loginModel.getHandheldID()));
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "UserPermissions", String.valueOf(loginModel.getPermissions()));
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "SessionExpireTime", String.valueOf(loginModel.getSessionExpireTime()));
        // Must come after storing the ID, since connectCacheDB reads it from preferences to name
        // the new user's file.
        connectCacheDB();
        //保存 用户信息
        MobileFrameUserInfo userInfo = new MobileFrameUserInfo(loginModel);
        List<MobileFrameUserInfo> list = new ArrayList<>();
        list.add(userInfo);
        // Runs on the calling thread. As the first query on a new helper it opens the file, which
        // fires onOpen and sets cacheDB.
        mCacheDatabaseHelper.userInfoDao().insertUserInfo(list);
    }

    /**
     * 检测权限是否有效
     *
     * @param authKey authKey
     * @return boolean
     */
    public boolean checkUserPermission(String authKey) {
        // An empty key never matches.
        if (MobileFrameStringUtils.isEmpty(authKey)) return false;
        String key = MobileFrameShareManager.getString(BaseApplication.getInstance(), "UserPermissions", "");
        // Case-insensitive substring test on the whole stored string. Stored "Admin,Editor" with
        // key "edit" lowercases to "admin,editor" and "edit"; the key is contained, so the result
        // is true.
        key = key.toLowerCase();
        authKey = authKey.toLowerCase();
        return key.contains(authKey);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Only preference keys are reset here. The cache database stays open, but with the ID now
        // empty the net-cache methods route to the resource database again.
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "Login_AuthenticationID", "");
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "Login_UserID", "");
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "EncompassSessionID", "");
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "LoginUserName", "");
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "LoginPassword", "");
        MobileFrameShareManager.setString(BaseApplication.getInstance(), "HandheldID", "");
    }

    /**
     * 判读是否登录
     *
     * @return boolean
     */
    public boolean userLoggedOn() {
        // Needs both a stored ID and a user row for it in that user's database.
        String ID = MobileFrameShareManager.getString(BaseApplication.getInstance(), "Login_AuthenticationID", "");
        if (MobileFrameStringUtils.isEmpty(ID)) {
            return false;
        }
        if (mCacheDatabaseHelper == null || this.cacheDB == null || !this.cacheDB.isOpen()) {
            MobileFrameLogUtil.w("userLoggedOn CacheDatabaseHelper is null");
            // Rebuilds the helper when no handle is open; the query below then opens the file.
            connectCacheDB();
        }
        MobileFrameUserInfo userInfo = mCacheDatabaseHelper.userInfoDao().getUserInfoFromAuthenticationID(ID);
        return userInfo != null && !MobileFrameStringUtils.isEmpty(userInfo.AuthenticationID);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        //清除登录信息
        logout();
        //清除cookie
        MobileFrameSyncCookieManager.clearAllCookies(BaseApplication.getInstance());
        //清除当前distributor的数据库数据
        ClearCurrentDistributorDBData();
        //清除当前distributor的本地数据
        clearCurrentDistributorLocalData();
        //创建目录
        MobileFrameEngine.getInstance().getConfig().makeDir();
    }

    /**
     * 清除当前distributor的数据库数据
     */
    public void ClearCurrentDistributorDBData() {
        // Only a handle that some query has opened is used, so nothing is deleted from a file not
        // yet opened in this process.
        if (this.resourceDB != null && this.resourceDB.isOpen()) {
            this.resourceDB.execSQL("DELETE FROM MobileFrameDashboard;");
            this.resourceDB.execSQL("DELETE FROM MobileFrameGlobalStatic;");
        }
        // The user's tables are emptied before the handle is closed.
        if (this.cacheDB != null && this.cacheDB.isOpen()) {
            this.cacheDB.execSQL("DELETE FROM MobileFrameNetCache;");
            this.cacheDB.execSQL("DELETE FROM MobileFrameUserInfo;");
            try {
                this.cacheDB.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除当前distributor的本地数据
     */
    public void clearCurrentDistributorLocalData() {
        // Deletes the four working folders; clearCache recreates them afterwards through makeDir.
        MobileFrameFileUtils.deleteDirectory(MobileFrameEngine.getInstance().getConfig().HtmlFilesPath);
        MobileFrameFileUtils.deleteDirectory(MobileFrameEngine.getInstance().getConfig().draftHtmlFilesPath);
        MobileFrameFileUtils.deleteDirectory(MobileFrameEngine.getInstance().getConfig().tmpFilesPath);
        MobileFrameFileUtils.deleteDirectory(MobileFrameEngine.getInstance().getConfig().zipFilesPath);
    }

    /**
     * 清除编辑Html下的html
     */
    public void clearDraftHtmlFiles() {
        String path = MobileFrameEngine.getInstance().getConfig().draftHtmlFilesPath;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        // Only top-level files ending in ".html" are deleted; subfolders and other files stay.
        File[] files = file.listFiles();
        if (files == null || files.length == 0) return;
        for (File f : files) {
            if (!f.exists() || f.isDirectory()) continue;
            String filePath = f.getAbsolutePath();
            if (filePath == null || !filePath.endsWith(".html")) continue;
            f.delete();
        }
    }

    /**
     * 崩溃异常收集
     *
     * @param systemError systemError
     */
    public void saveSystemError(MobileFrameSystemError systemError) {
        // On the calling thread: after a crash the process ends as soon as the handler returns.
        List<MobileFrameSystemError> list = new ArrayList<>();
        // Wrapped in a one-element list for the DAO's batch insert.
        list.add(systemError);
        mResourceDatabaseHelper.systemErrorDao().insertSystemErrors(list);
    }

    /**
     * 获取最后一次崩溃异常信息
     *
     * @return MobileFrameSystemError
     */
    public MobileFrameSystemError getLastSystemError() {
        // The DAO returns a list. Its first element is returned, or null when the list is empty.
        List<MobileFrameSystemError> errors = mResourceDatabaseHelper.systemErrorDao().getTheLastSystemError();
        if (errors == null || errors.size() <= 0) return null;
        return errors.get(0);
    }


    /**
     * 解压
     *
     * @param model m
     */
    public synchronized void unzipFile(MobileFrameHandleFileModel model) {
        // Existence is checked first; a missing zip is only logged.
        File zipFile = new File(model.getFilePath());
        if (!zipFile.exists()) {
            MobileFrameLogUtil.w("File not exists : " + model.getFilePath());
            return;
        }
        try {
            // Derives the folder name from the path. For "/data/zip/12.zip" the parent "/data/zip"
            // has length 9, the substring from 9 is "/12.zip", and removing slashes gives
            // "12.zip". The unzip target is then tmpFilesPath + "/12.zip", a folder named like the
            // zip, which checkLocalFileIntegrity relies on.
            int location = zipFile.getParent().length();
            int count = zipFile.getPath().length();
            String finalFileName = model.getFilePath().substring(location, count).replace("/", "");
            String unzipPath = MobileFrameEngine.getInstance().getConfig().tmpFilesPath + File.separator + finalFileName;
            // Both the success and failure callbacks call removeFromFilePaths for this model.
            MobileFrameDeviceInfoUtil.unzipFile(model.getFilePath(), unzipPath, "", new IArchiverListener() {
                @Override
                public void onStartArchiver() {
                    MobileFrameLogUtil.w("Unzip onStartArchiver : " + finalFileName + " to : " + unzipPath);
                }

                @Override
                public void onProgressArchiver(int current, int total) {

                }

                @Override
                public void onSuccessArchiver(String path) {
                    MobileFrameLogUtil.w("Unzip onSuccessArchiver : " + finalFileName);
                    File unFile = new File(unzipPath);
                    // If the unzip reports success but no folder exists, the model is queued again
                    // with a raised try count, like a failed unzip.
                    if (unFile.exists() && unFile.isDirectory()) {
                        // The merge gets its own model, so its retry count starts fresh and is
                        // separate from the unzip's count.
                        MobileFrameHandleFileModel mergeModel = new MobileFrameHandleFileModel();
                        mergeModel.setFilePath(unzipPath);
                        startMergeFolder(mergeModel);
                    } else {
                        // insertUnzipThread adds the same model again before removeFromFilePaths
                        // drops one entry, so one entry stays in unzipFiles while the retry runs.
                        model.timesAutoIncreases();
                        insertUnzipThread(model);
                    }
                    // Removed after the merge, so getUnZipStatus stays true until the files are in place.
                    removeFromFilePaths(model);
                }

                @Override
                public void onFailArchiver(String path, String error) {
                    MobileFrameLogUtil.w("Unzip onFailedArchiver : " + finalFileName);
                    // Each failure raises the count and requeues the model; insertUnzipThread
                    // stops queuing once the count exceeds MAX_TIME. Removing before requeuing
                    // leaves at most one entry per model.
                    model.timesAutoIncreases();
                    removeFromFilePaths(model);
                    insertUnzipThread(model);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w(e);
        }

    }

    /**
     * 开始合并文件 Folder
     *
     * @param mergeModel mergeModel
     */
    public void startMergeFolder(MobileFrameHandleFileModel mergeModel) {
        // Retries stop once the count exceeds MAX_TIME.
        if (mergeModel.getTryTimes() > MobileFrameHandleFileModel.MAX_TIME) return;
        // Every bundle folder is merged into HtmlFilesPath.
        MobileFrameFileUtils.MergeFolder(mergeModel.getFilePath(), MobileFrameEngine.getInstance().getConfig().HtmlFilesPath, new MergeFolderListener() {
            @Override
            public void MergeStart() {
            }

            @Override
            public void MergeSuccess(String from, String to) {
            }

            @Override
            public void MergeFailed(String error) {
                // A failure retries the whole method with a raised count, so for app and global
                // bundles both merges run again.
                mergeModel.timesAutoIncreases();
                startMergeFolder(mergeModel);
            }
        });
        // Only folders whose path contains "MobileFrameZipApp" or "GlobalStaticFiles" are also
        // merged into draftHtmlFilesPath; dashboard bundles are not.
        if (mergeModel.getFilePath().contains("MobileFrameZipApp") || mergeModel.getFilePath().contains("GlobalStaticFiles")) {
            MobileFrameFileUtils.MergeFolder(mergeModel.getFilePath(), MobileFrameEngine.getInstance().getConfig().draftHtmlFilesPath, new MergeFolderListener() {
                @Override
                public void MergeStart() {

                }

                @Override
                public void MergeSuccess(String from, String to) {

                }

                @Override
                public void MergeFailed(String error) {
                    mergeModel.timesAutoIncreases();
                    startMergeFolder(mergeModel);
                }
            });
        }
    }

    /**
     * 开启新线程解压
     *
     * @param fileModel fileModel
     */
    public void startUnzip(MobileFrameHandleFileModel fileModel) {
        // Starts one new thread per model. Because unzipFile is synchronized, these threads enter
        // it one at a time.
        new Thread(() -> unzipFile(fileModel)).start();
    }

    /**
     * 加入解压
     *
     * @param curDownloadInfo info
     */
    public synchronized void insertUnzipThread(DownloadInfo curDownloadInfo) {
        // The download path is the zip path given in initDownloadInfo.
        String filePath = curDownloadInfo.getPath();
        insertUnzipThread(filePath);

    }

    /**
     * 加入解压
     *
     * @param filePath filePath
     */
    public synchronized void insertUnzipThread(String filePath) {
        Log.d(TAG, " ---- ---- insertUnzipThread filePath : " + filePath);
        // A fresh model starts with its initial try count.
        MobileFrameHandleFileModel model = new MobileFrameHandleFileModel();
        model.setFilePath(filePath);
        insertUnzipThread(model);
    }

    /**
     * 加入解压
     *
     * @param model Model
     */
    public synchronized void insertUnzipThread(MobileFrameHandleFileModel model) {
        // Models past MAX_TIME are neither tracked nor started.
        if (model.getTryTimes() > MobileFrameHandleFileModel.MAX_TIME) return;
        try {
            // Added before the thread starts, so getUnZipStatus is already true when the unzip
            // begins.
            unzipFiles.add(model);
            startUnzip(model);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            MobileFrameLogUtil.w(e);
        }

    }

    /**
     * 加入解压
     *
     * @param paths paths
     */
    public synchronized void insertUnzipThread(List<String> paths) {
        // Each path is queued on its own thread.
        if (paths == null || paths.size() == 0) return;
        for (String filePath : paths) {
            MobileFrameHandleFileModel model = new MobileFrameHandleFileModel();
            model.setFilePath(filePath);
            insertUnzipThread(model);
        }
    }

    /**
     * 移除 列表中
     *
     * @param model model
     */
    private synchronized void removeFromFilePaths(MobileFrameHandleFileModel model) {
        try {
            // List.remove drops one matching entry, so a model queued twice stays in the list
            // once.
            unzipFiles.remove(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is true while a model queued through the single-model overload is still waiting,
     * unzipping or merging.
     */
    public boolean getUnZipStatus() {
        return unzipFiles.size() > 0;
    }

    /**
     * 检查本地文件完整性
     * 需要保证的数据完整性有
     * 1.GlobalStaticFiles.zip
     * 2.MobileFrameZipApp.zip
     * 3.Dashboard.DashboardID+".zip"
     *
     * @param listener listener
     */
    public void checkLocalFileIntegrity(MobileFrameDownloadListener listener) {
        // Bundles still unzipping are not incomplete: the check waits until they are merged.
        if (getUnZipStatus()) {
            // Rechecks every 100 ms on the main thread until unzipFiles is empty. After any wait,
            // the rest of this method and the listener calls run on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> checkLocalFileIntegrity(listener), 100);
            return;
        }
        List<DownloadInfo> url = new ArrayList<>();
        // Only dashboards parsed in this process are checked. With an empty list the loop is
        // skipped and only the two fixed bundles are checked.
        for (MobileFrameDashboard d : dashboards) {
            // Looks for the folder unzipFile created, e.g. tmpFilesPath + "/12.zip" for dashboard
            // 12. A missing or empty folder queues a download; otherwise the first file without a
            // counterpart under HtmlFilesPath queues one and stops the scan.
            String filePath = MobileFrameEngine.getInstance().getConfig().tmpFilesPath + File.separator + d.DashboardID + ".zip";
            File file = new File(filePath);
            if (file.exists() && file.isDirectory() && file.listFiles() != null && Objects.requireNonNull(file.listFiles()).length > 0) {
                File[] files = Objects.requireNonNull(file.listFiles());
                for (File f : files) {
                    boolean check = checkSameFile(f, filePath);
                    if (!check) {
                        String path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + d.DashboardID + ".zip";
                        DownloadInfo downloadInfo = initDownloadInfo(d.ZipURL, path);
                        url.add(downloadInfo);
                        break;
                    }
                }
            } else {
                String path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + d.DashboardID + ".zip";
                DownloadInfo downloadInfo = initDownloadInfo(d.ZipURL, path);
                url.add(downloadInfo);
            }
        }

        // Applies the same test to the app bundle, with the URL taken from the parsed
        // globalStatic.
        String appZipFolderPath = MobileFrameEngine.getInstance().getConfig().tmpFilesPath + File.separator + "MobileFrameZipApp" + ".zip";
        File appZipFolder = new File(appZipFolderPath);
        if (appZipFolder.exists() && appZipFolder.isDirectory() && appZipFolder.listFiles() != null && Objects.requireNonNull(appZipFolder.listFiles()).length > 0) {
            File[] files = Objects.requireNonNull(appZipFolder.listFiles());
            for (File f : files) {
                boolean check = checkSameFile(f, appZipFolderPath);
                if (!check) {
                    String path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + "MobileFrameZipApp" + ".zip";
                    DownloadInfo downloadInfo = initDownloadInfo(globalStatic.MobileFrameAppZipURL, path);
                    url.add(downloadInfo);
                    break;
                }
            }
        } else {
            String path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + "MobileFrameZipApp" + ".zip";
            DownloadInfo downloadInfo = initDownloadInfo(globalStatic.MobileFrameAppZipURL, path);
            url.add(downloadInfo);
        }

        // Applies the same test to the global bundle.
        String globalZipFolderPath = MobileFrameEngine.getInstance().getConfig().tmpFilesPath + File.separator + "GlobalStaticFiles" + ".zip";
        File globalZipFolder = new File(globalZipFolderPath);
        if (globalZipFolder.exists() && globalZipFolder.isDirectory() && globalZipFolder.listFiles() != null && Objects.requireNonNull(globalZipFolder.listFiles()).length > 0) {
            File[] files = Objects.requireNonNull(globalZipFolder.listFiles());
            for (File f : files) {
                boolean check = checkSameFile(f, globalZipFolderPath);
                if (!check) {
                    String path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + "GlobalStaticFiles" + ".zip";
                    DownloadInfo downloadInfo = initDownloadInfo(globalStatic.GlobalZipURL, path);
                    url.add(downloadInfo);
                    break;
                }
            }
        } else {
            String path = MobileFrameEngine.getInstance().getConfig().zipFilesPath + File.separator + "GlobalStaticFiles" + ".zip";
            DownloadInfo downloadInfo = initDownloadInfo(globalStatic.GlobalZipURL, path);
            url.add(downloadInfo);
        }

        //拉网络数据
        if (url.size() > 0) {
            // Missing bundles go to the download manager together with the listener.
            MobileFrameDownloadManager.getInstance().setDownloadInfos(url, listener);
        } else {
            // When nothing is missing, success with 0 is reported.
            if (listener != null) listener.onDownloadSuccess(0L);
        }

    }

    // 检查解压目录下的文件是否都已合并到 Html 目录
    private boolean checkSameFile(File file, String path) {
        // Recurses through folders: a folder passes only if every descendant file passes, so an
        // empty folder passes. A file whose path contains the unzip folder is mapped into
        // HtmlFilesPath; for path "/tmp/12.zip" and file "/tmp/12.zip/js/app.js" it checks
        // HtmlFilesPath + "/js/app.js". A file whose path does not contain it counts as present.
        String filePath = file.getAbsolutePath();
        boolean isFile = true;
        if (file.isDirectory()) {
            if (file.listFiles() != null && Objects.requireNonNull(file.listFiles()).length > 0) {
                File[] files = Objects.requireNonNull(file.listFiles());
                for (File f : files) {
                    boolean check = checkSameFile(f, path);
                    if (!check) {
                        isFile = false;
                        break;
                    }
                }
            }
        } else {
            // Only HtmlFilesPath is checked, not draftHtmlFilesPath, even for app and global
            // bundles.
            if (filePath.contains(path)) {
                String local = filePath.substring(path.length());
                local = MobileFrameEngine.getInstance().getConfig().HtmlFilesPath + local;
                File f = new File(local);
                isFile = f.exists();
            }
        }
        return isFile;
    }


}

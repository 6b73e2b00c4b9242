/*
 * Holds the settings the engine reads, and lays out on-device folders under the app's storage
 * directories. The constructor builds every path from the storage files and cache directories,
 * then creates the folders at once. setPublicLogFilePath must run afterwards, because it falls
 * back to the private log folder when external storage permission is missing. Server identifiers,
 * host, user agent and feature flags are public fields that the host app fills in before passing
 * the config to the engine.
 */
package com.brinotia.mobileframe.config;

import android.Manifest;
import android.content.Context;

import com.brinotia.mobileframe.utils.MobileFrameFileUtils;
import com.brinotia.mobileframe.utils.MobileFramePermissionUtil;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;

import java.io.File;

public class MobileFrameConfig {

    private Context mContext;

    public String encompassID;

    public String mobileFrameAppID;

    public String serverHost;

    public String userAgent;

    /**
     * Sent as the Type parameter when the engine uploads its zipped logs.
     */
    public String clientLogType = "5";

    /**
     * Changing this only affects the public log path if it happens before setPublicLogFilePath
     * runs.
     */
    public String publicLogFolderName = "MobileFrame";

    public boolean devTools = false;

    public String cachesPath = "";

    public String rootPath = "";

    public String zipFilesPath = "";

    public String HtmlFilesPath = "";

    public String draftHtmlFilesPath = "";

    public String tmpFilesPath = "";

    public String privateLogFilePath = "";

    public String publicLogFilePath = "";

    public boolean enableScreenHorizontal = false;

    public boolean isGlobleDraft = false;

    public float fontScale = 1.0f;

    public int orientation = 0;

    public boolean addLocalLog = false;

    private boolean enableEChat = false;

    public MobileFrameConfig(Context context) {
        this.mContext = context;
        this.cachesPath = MobileFrameFileUtils.getStorageFilesDirectory(context);
        this.rootPath = cachesPath + "/Dashboards";
        this.zipFilesPath = rootPath + "/ZipResources";
        this.HtmlFilesPath = rootPath + "/HtmlResources";
        this.draftHtmlFilesPath = rootPath + "/DraftHtmlResources";
        this.tmpFilesPath = MobileFrameFileUtils.getStorageCacheDirectory(context);
        this.privateLogFilePath = cachesPath + "/Logs";
        // Folders are created only here, so paths changed later are not created unless makeDir is
        // called again.
        makeDir();
    }

    public void setPublicLogFilePath(Context mContext) {
        boolean isWriteGranted = MobileFramePermissionUtil.checkIfHasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isReadGranted = MobileFramePermissionUtil.checkIfHasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isWriteGranted && isReadGranted) {
            this.publicLogFilePath = MobileFrameFileUtils.getPublicFileDirPath(mContext, String.format("%s/Logs", publicLogFolderName));
        } else {
            // Without both read and write permission, public logs share the private log folder, so
            // the engine's log zip then packs the private logs.
            this.publicLogFilePath = this.privateLogFilePath;
        }
    }

    public void makeDir() {
        createIfNotExist(this.rootPath);
        createIfNotExist(this.privateLogFilePath);
        createIfNotExist(this.zipFilesPath);
        createIfNotExist(this.HtmlFilesPath);
        createIfNotExist(this.draftHtmlFilesPath);
        // publicLogFilePath is not in this list.
        createIfNotExist(this.tmpFilesPath);
    }

    private void createIfNotExist(String pathName) {
        // Empty paths are skipped, so no folder is made relative to the working directory.
        if (MobileFrameStringUtils.isEmpty(pathName)) {
            return;
        }
        File path = new File(pathName);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    public void setPublicLogFolderName(String publicLogFolderName) {
        this.publicLogFolderName = publicLogFolderName;
    }

    @Override
    public String toString() {
        return "MobileFrameConfig : " + "\n" +
                "mobileFrameAppID : " + this.mobileFrameAppID + "\n" +
                "encompassID : " + this.encompassID + "\n" +
                "serverHost : " + this.serverHost + "\n" +
                "userAgent : " + this.userAgent + "\n" +
                "clientLogType : " + this.clientLogType + "\n" +
                "devTools : " + devTools + "\n" +
                "enableScreenHorizontal : " + this.enableScreenHorizontal + "\n" +
                "addLocalLog : " + this.addLocalLog + "\n" +
                "enableEchat : " + this.enableEChat + "\n" ;
    }

    /**
     * The engine reads this in setConfig to start eChat, and after each login to verify the chat
     * session.
     */
    public void setEnableEChat(boolean isOpen) {
        this.enableEChat = isOpen;
    }

    public boolean getEChatEnable() {
        return this.enableEChat;
    }
}

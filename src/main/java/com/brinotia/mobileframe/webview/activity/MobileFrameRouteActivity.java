package com.brinotia.mobileframe.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brinotia.mobileframe.R;
import com.brinotia.mobileframe.base.ActivityManager;
import com.brinotia.mobileframe.base.BaseActivity;
import com.brinotia.mobileframe.chat.interfaces.MobileFrameChatNotificationKey;
import com.brinotia.mobileframe.chat.interfaces.MobileFrameNotificationValue;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.MobileFrameDownloadListener;
import com.brinotia.mobileframe.models.MobileFrameNotificationInfo;
import com.brinotia.mobileframe.store.model.MobileFrameDashboard;
import com.brinotia.mobileframe.utils.MobileFrameGsonUtil;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFrameThreadManager;

/**
 * Launcher: imports the bundled dashboards, sends a pending crash report, checks for updates and
 * then opens the entry dashboard; it stays beneath it and finishes when it comes to the front
 * again, so leaving the first page leaves the app. Also the tap target of eChat notifications.
 */
public class MobileFrameRouteActivity extends BaseActivity {

    private boolean entryOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileFrameNotificationInfo chatMessage = getChatMessage(getIntent());
        // A notification tap while the app runs opens the eChat dashboard over the open pages.
        if (chatMessage != null && hasOpenPage()) {
            MobileFrameEngine.getInstance().jumpToChatDashboard(chatMessage.getGroupID(), null);
            finish();
            return;
        }
        MobileFrameOfflineResourcesManager.getInstance().prestrainLocalResource();
        MobileFrameEngine.getInstance().checkIfNeedSendSystemError(this);
        MobileFrameEngine.getInstance().checkUpdateVersion(this, new MobileFrameDownloadListener() {
            @Override
            public void onDownloadSuccess(long downloadSize) {
                openEntryDashboard(chatMessage);
            }

            @Override
            public void onDownloadFailed() {
                openEntryDashboard(chatMessage);
            }

            @Override
            public void onDownloadStart(long totalSize) {
            }

            @Override
            public void updateProgress(long totalSize, long curSize) {
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (entryOpened) finish();
    }

    // Waits for the queued unzips, and runs after the queued database writes (same IO thread),
    // then opens the page on the main thread.
    private void openEntryDashboard(MobileFrameNotificationInfo chatMessage) {
        MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
            if (MobileFrameOfflineResourcesManager.getInstance().getUnZipStatus()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> openEntryDashboard(chatMessage), 100);
                return;
            }
            MobileFrameDashboard entry = MobileFrameOfflineResourcesManager.getInstance().getEntryDashboard();
            MobileFrameThreadManager.getInstance().runOnMainThread(() -> {
                if (entryOpened || isFinishing()) return;
                entryOpened = true;
                if (entry == null) {
                    MobileFrameLogUtil.w("Route : no entry dashboard");
                    return;
                }
                Intent intent = new Intent(this, MobileFrameWebViewActivity.class);
                intent.putExtra(MobileFrameWebViewActivity.IntentParams_DashboardID, entry.DashboardID);
                intent.putExtra(MobileFrameWebViewActivity.IntentParams_DashboardQueryString, "DashboardID=" + entry.DashboardID);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.animo_no);
                if (chatMessage != null) {
                    MobileFrameEngine.getInstance().jumpToChatDashboard(chatMessage.getGroupID(), null);
                }
            });
        });
    }

    private boolean hasOpenPage() {
        for (Activity activity : ActivityManager.getInstance().getAllActivities()) {
            if (activity instanceof MobileFrameWebViewActivity && !activity.isFinishing()) return true;
        }
        return false;
    }

    // The extras of our notifications and of tray notifications: Type "eChat" and the Data JSON.
    private static MobileFrameNotificationInfo getChatMessage(Intent intent) {
        if (intent == null || intent.getExtras() == null) return null;
        Bundle extras = intent.getExtras();
        if (!MobileFrameNotificationValue.NotificationValue_eChat.equals(extras.getString(MobileFrameChatNotificationKey.ChatNotificationKey_Type))) {
            return null;
        }
        try {
            return (MobileFrameNotificationInfo) MobileFrameGsonUtil.jsonToBean(extras.getString(MobileFrameChatNotificationKey.ChatNotificationKey_Data), MobileFrameNotificationInfo.class);
        } catch (Exception e) {
            MobileFrameLogUtil.w(e);
            return null;
        }
    }
}

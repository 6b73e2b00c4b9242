// Stand-in for com.ixuea.android.downloader.callback.DownloadManager (the ixuea Android
// downloader library), which is not available to this build.
package com.ixuea.android.downloader.callback;

import com.ixuea.android.downloader.domain.DownloadInfo;

/**
 * The shared download manager handed out by DownloadService.getDownloadManager.
 */
public interface DownloadManager {

    /** Queues the download of info.getUrl() to info.getPath(); ignored while that info is active. */
    void download(DownloadInfo downloadInfo);

    /** Cancels a queued or running download of that info and calls its onRemoved. */
    void remove(DownloadInfo downloadInfo);

    /** Cancels every queued or running download and calls onPaused on each of them. */
    void pauseAll();
}

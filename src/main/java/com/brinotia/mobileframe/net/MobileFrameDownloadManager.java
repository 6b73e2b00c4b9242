/*
 * Lazily created singleton that wraps the library's download manager, configured by the
 * constructor. setDownloadInfos starts a batch in which each file gets its own library listener. A
 * file that finishes and exists on disk is passed to
 * MobileFrameOfflineResourcesManager.insertUnzipThread and counted. The caller's listener hears
 * start once, progress as a count of files, then success with the batch size or failure.
 * downloadSingleFile runs one file with its own listener. Both paths share the isDownloading flag,
 * which keeps a second start from being reported while the flag is set.
 */
package com.brinotia.mobileframe.net;

import android.util.Log;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.listeners.MobileFrameDownloadListener;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.ixuea.android.downloader.DownloadService;
import com.ixuea.android.downloader.callback.AbsDownloadListener;
import com.ixuea.android.downloader.callback.DownloadManager;
import com.ixuea.android.downloader.config.Config;
import com.ixuea.android.downloader.domain.DownloadInfo;
import com.ixuea.android.downloader.exception.DownloadException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MobileFrameDownloadManager {


    private static final String TAG = MobileFrameDownloadManager.class.getName();
    /**
     * Set by getInstance on first use; the same object is also the lock around the batch counting.
     */
    private static MobileFrameDownloadManager sInstance;

    /**
     * The current batch, stored as the caller's own list rather than a copy, so clearing it at the
     * end of a batch or on failure also empties the caller's list.
     */
    private List<DownloadInfo> downloadInfos = new ArrayList<>();
    private final DownloadManager downloadManager;
    /**
     * Files of the current batch that finished and exist on disk; comparing its size with
     * downloadInfos decides when the batch is done.
     */
    private final List<DownloadInfo> downloaded = new ArrayList<>();
    private MobileFrameDownloadListener mListener;
    /**
     * Only the change from false to true fires onDownloadStart, so a start that arrives while the
     * flag is set is not reported.
     */
    private boolean isDownloading = false;

    private MobileFrameDownloadManager() {
        Config config = new Config();
        config.setDownloadThread(5);// 最多同时进行5个下载任务
        config.setEachDownloadThread(1);// 每个下载任务使用1个线程下载
        config.setConnectTimeout(10 * 1000);// 连接超时
        config.setReadTimeout(10 * 1000);// 读取超时

        downloadManager = DownloadService.getDownloadManager(BaseApplication.getInstance(), config);
    }

    public static MobileFrameDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new MobileFrameDownloadManager();
        }
        return sInstance;
    }

    /**
     * The list and listener are stored before the check, so a null or empty list still replaces
     * the previous batch and listener; that listener then gets onDownloadFailed once, and nothing
     * is downloaded.
     */
    public void setDownloadInfos(List<DownloadInfo> downloadInfos, final MobileFrameDownloadListener listener) {
        this.downloadInfos = downloadInfos;
        mListener = listener;
        if (downloadInfos == null || downloadInfos.size() == 0) {
            if(listener != null){
                listener.onDownloadFailed();
            }
            return;
        }
        startDownloadService();
    }




    private void startDownloadService() {
        MobileFrameLogUtil.w("Start Download Service");
        // Each file gets its own callback, but all of them share downloadInfos, downloaded and
        // isDownloading. The loop runs over a copy: a batch that ends before the loop does clears
        // downloadInfos from a download thread.
        for (final DownloadInfo curDownloadInfo : new ArrayList<>(downloadInfos)) {
            curDownloadInfo.setDownloadListener(new AbsDownloadListener() {
                @Override
                public void onStart() {
                    MobileFrameLogUtil.w(TAG, " -------------------- Start Download : " + curDownloadInfo.getPath());
                    // Only the first file to start in a batch reports, passing the number of
                    // files, for example 3 for a three-file batch.
                    if (!isDownloading) {
                        setDownloading(true);
                        if (mListener != null) {
                            mListener.onDownloadStart(downloadInfos.size());
                        }
                    }
                }

                @Override
                public void onDownloading(long progress, long size) {
                }


                @Override
                public void onDownloadSuccess() {
                    Log.d(TAG,"Download Success count : " + downloadInfos.size() + " index : " + (downloaded.size() + 1));

                    // Only a file present on disk is handed on and counted; otherwise the else
                    // branch queues it again and the batch keeps waiting for it.
                    if (new File(curDownloadInfo.getPath()).exists()) {
                        MobileFrameOfflineResourcesManager.getInstance().insertUnzipThread(curDownloadInfo);
                        synchronized (MobileFrameDownloadManager.sInstance) {
                            downloaded.add(curDownloadInfo);
                            // Wakes any thread waiting on the instance; notifyAll needs the
                            // monitor, which the enclosing synchronized block on the same object
                            // holds.
                            sInstance.notifyAll();
                            // Once every file is counted, both lists are cleared for the next batch,
                            // which the listener may start, and the listener gets the file count.
                            // Counting and clearing share the lock, so one file ends the batch.
                            if (downloaded.size() >= downloadInfos.size()) {
                                setDownloading(false);
                                int count = downloadInfos.size();
                                downloadInfos.clear();
                                downloaded.clear();
                                if (mListener != null) {
                                    mListener.onDownloadSuccess(count);
                                }
                            } else {
                                if (mListener != null) {
                                    // Progress is counted in files: with 4 files and the second
                                    // one done, this reports (4, 2); the fourth file reports
                                    // onDownloadSuccess(4) instead.
                                    mListener.updateProgress(downloadInfos.size(), downloaded.size());
                                }
                            }
                        }
                    } else {
                        // 文件不存在时重新下载
                        downloadManager.remove(curDownloadInfo);
                        downloadManager.download(curDownloadInfo);
                    }
                }

                @Override
                public void onPaused() {
                }

                @Override
                public void onDownloadFailed(DownloadException e) {
                    e.printStackTrace();
                    MobileFrameLogUtil.w(TAG, "onDownloadFailed : " + e.toString());
                    // pauseAll pauses every task the shared library manager holds, including a
                    // single-file download running at the same time.
                    downloadManager.pauseAll();
                    setDownloading(false);
                    if (mListener != null) {
                        mListener.onDownloadFailed();
                    }
                    downloadInfos.clear();
                    downloaded.clear();
                }

                @Override
                public void onWaited() {
                }

                @Override
                public void onRemoved() {
                }
            });
            downloadManager.download(curDownloadInfo);
        }
    }

    /**
     * Runs one file outside the batch lists with the given listener, yet shares isDownloading:
     * while a batch holds the flag this start is not reported, and the reverse is also true.
     */
    public void downloadSingleFile(DownloadInfo downloadInfo, MobileFrameDownloadListener listener){
        downloadInfo.setDownloadListener(new AbsDownloadListener(){

            @Override
            public void onStart() {
                if (!isDownloading) {
                    setDownloading(true);
                    if (listener != null) {
                        listener.onDownloadStart(1);
                    }
                }
            }

            @Override
            public void onWaited() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onDownloading(long progress, long size) {
                if (listener != null) {
                    // The library passes (progress, size), while the listener takes (totalSize,
                    // curSize), so the order is swapped here.
                    listener.updateProgress(size, progress);
                }
            }

            @Override
            public void onRemoved() {

            }

            @Override
            public void onDownloadSuccess() {
                // Success reports a count of 1, matching the start count of 1.
                setDownloading(false);
                if (listener != null) {
                   listener.onDownloadSuccess(1);
                }
            }

            @Override
            public void onDownloadFailed(DownloadException e) {
                setDownloading(false);
                if (listener != null) {
                    listener.onDownloadFailed();
                }

            }
        });
        downloadManager.download(downloadInfo);
    }

    /**
     * Written from the download callbacks of both paths as well as by outside callers, and read
     * without a lock.
     */
    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }



}

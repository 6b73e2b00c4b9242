/*
 * Download callbacks; the batch downloader passes file counts to these, while the single-file
 * downloader passes the library's values.
 */
package com.brinotia.mobileframe.listeners;

public interface MobileFrameDownloadListener {
    void onDownloadSuccess(long downloadSize);

    void onDownloadFailed();

    void onDownloadStart(long totalSize);

    void updateProgress(long totalSize, long curSize);
}

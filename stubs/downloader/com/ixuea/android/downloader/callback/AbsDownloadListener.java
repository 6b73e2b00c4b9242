// Stand-in for com.ixuea.android.downloader.callback.AbsDownloadListener (the ixuea Android
// downloader library), which is not available to this build.
package com.ixuea.android.downloader.callback;

import com.ixuea.android.downloader.exception.DownloadException;

/**
 * Events of one download. Calls may come from the download worker threads, not the main thread.
 */
public abstract class AbsDownloadListener {

    /** The download got a worker and is connecting. */
    public abstract void onStart();

    /** Every worker is busy; the download waits in the queue. */
    public abstract void onWaited();

    /** The download was stopped by pauseAll before it ended. */
    public abstract void onPaused();

    /** Bytes written so far and the total size (-1 when the server did not say). */
    public abstract void onDownloading(long progress, long size);

    /** The download was taken out of the manager by remove. */
    public abstract void onRemoved();

    /** The whole file was written to the path. */
    public abstract void onDownloadSuccess();

    /** The download failed; the partial file has been deleted. */
    public abstract void onDownloadFailed(DownloadException e);
}

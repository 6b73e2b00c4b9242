// Stand-in for com.ixuea.android.downloader.config.Config (the ixuea Android downloader library),
// which is not available to this build: only the settings MobileFrameDownloadManager uses.
package com.ixuea.android.downloader.config;

/**
 * Download settings. Times are in milliseconds.
 */
public class Config {

    private int downloadThread = 3;
    private int eachDownloadThread = 1;
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;

    /** How many downloads run at the same time; later ones wait in a queue. */
    public void setDownloadThread(int downloadThread) {
        this.downloadThread = Math.max(1, downloadThread);
    }

    /** Connections per download. The stand-in always uses one connection per file. */
    public void setEachDownloadThread(int eachDownloadThread) {
        this.eachDownloadThread = Math.max(1, eachDownloadThread);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = Math.max(0, connectTimeout);
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = Math.max(0, readTimeout);
    }

    public int getDownloadThread() {
        return downloadThread;
    }

    public int getEachDownloadThread() {
        return eachDownloadThread;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}

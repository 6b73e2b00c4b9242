// Stand-in for com.ixuea.android.downloader.domain.DownloadInfo (the ixuea Android downloader
// library), which is not available to this build.
package com.ixuea.android.downloader.domain;

import com.ixuea.android.downloader.callback.AbsDownloadListener;

/**
 * One file to download: where from, where to, and who hears about it. The manager tells
 * downloads apart by object identity.
 */
public class DownloadInfo {

    private final String url;
    private final String path;
    private volatile AbsDownloadListener downloadListener;

    private DownloadInfo(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public AbsDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(AbsDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public static class Builder {
        private String url;
        private String path;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public DownloadInfo build() {
            return new DownloadInfo(url, path);
        }
    }
}

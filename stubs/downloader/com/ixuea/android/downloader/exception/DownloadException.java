// Stand-in for com.ixuea.android.downloader.exception.DownloadException (the ixuea Android
// downloader library), which is not available to this build.
package com.ixuea.android.downloader.exception;

/**
 * Why a download failed: an IO error or a non-2xx answer.
 */
public class DownloadException extends Exception {

    private static final long serialVersionUID = 1L;

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}

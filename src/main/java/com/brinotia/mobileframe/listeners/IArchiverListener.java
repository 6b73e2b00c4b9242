/*
 * Callbacks for an archive operation: start, progress with a remaining-time value, and success or
 * failure reported with the archive path.
 */
package com.brinotia.mobileframe.listeners;

/**
 * 解压文件的监听器
 */
public interface IArchiverListener {
    void onSuccessArchiver(String fileZipPath);
    void onFailArchiver(String fileZipPath, String errorText);
    void onStartArchiver();
    void onProgressArchiver(int progress ,int remainTime);
}

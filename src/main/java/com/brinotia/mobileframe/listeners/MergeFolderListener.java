/*
 * Folder-merge callbacks: start, success with the source and destination folders, or failure text.
 */
package com.brinotia.mobileframe.listeners;

/**
 * 合并文件夹回调
 */

public interface MergeFolderListener {
    void MergeSuccess(String sorceFolder, String destFolder);
    void MergeFailed(String errorText);
    void MergeStart();
}

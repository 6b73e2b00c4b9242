/*
 * Compresses and extracts files for the framework in two ways: zip4j backs zipFile and unzipFile,
 * and java.util.zip backs zipFolder with its recursive helper zipFiles. zipFile and unzipFile
 * report results through optional listeners and hand zip4j errors to MobileFrameLogUtil.w_s.
 * zipFolder opens one ZipOutputStream and walks the source tree through zipFiles, which writes
 * every entry into that shared stream.
 */
package com.brinotia.mobileframe.utils;

import android.text.TextUtils;

import com.brinotia.mobileframe.listeners.IArchiverListener;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MobileFrameZipUtil {
    /**
     * Callback for zipFile; a null listener is allowed and simply gets no calls.
     */
    public interface ZipListener {
        void onSuccess();

        void onFailed(Exception e);
    }

    /**
     * Uses DEFLATE at NORMAL level; a directory is added through addFolder with its contents, and
     * a single file through addFile.
     */
    public static void zipFile(String srcFilePath, final String zipFilePath, ZipListener zipListener) {
        File needZipFile = new File(srcFilePath);
        File zipFile = new File(zipFilePath);
        try {
            ZipFile zip = new ZipFile(zipFile);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(CompressionMethod.DEFLATE);
            parameters.setCompressionLevel(CompressionLevel.NORMAL);
            if (needZipFile.isDirectory()) {
                zip.addFolder(needZipFile, parameters);
            } else {
                zip.addFile(needZipFile, parameters);
            }
            MobileFrameLogUtil.w("zipFile : Successful!");
            if (zipListener != null) {
                zipListener.onSuccess();
            }
        } catch (ZipException e) {
            // w_s writes the local log and also sends a system error report with "zipFile error"
            // appended.
            MobileFrameLogUtil.w_s(e,"zipFile error");
            if (zipListener != null) {
                zipListener.onFailed(e);
            }
        }
    }
    
    //deal file name
    private static String checkString(String sourceFileName) {
        // Cuts the last four characters when a dot appears after the first character, e.g.
        // "report.zip" becomes "report"; ".zip" stays unchanged because indexOf returns 0.
        String fileName = sourceFileName;
        if (sourceFileName.indexOf(".") > 0) {
            fileName = sourceFileName.substring(0, sourceFileName.length() - 4);
        }
        return fileName;
    }


    public static void unzipFile(String filePath, String unzipFolderPath, String passWord, IArchiverListener archiverListener) {
        // Each failed check calls onFailArchiver with a reason and returns before onStartArchiver,
        // so listeners never see a start without a matching end.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(unzipFolderPath)) {
            if (archiverListener != null) {
                archiverListener.onFailArchiver(filePath, "Path is null");
            }
            return;
        }

        File fileZip = new File(filePath);
        if (!fileZip.exists()) {
            if (archiverListener != null) {
                archiverListener.onFailArchiver(filePath, "File null exists");
            }
            return;
        }

        if (!fileZip.canRead()) {
            if (archiverListener != null) {
                archiverListener.onFailArchiver(filePath, "File can not read");
            }
            return;
        }


        ZipFile zipFile;
        try {
            // An empty or null password passes null, so the archive is opened without a password.
            zipFile = new ZipFile(filePath, TextUtils.isEmpty(passWord) ? null : passWord.toCharArray());
            File file = new File(unzipFolderPath);
            // The target folder is created first so extractAll has an existing destination.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (archiverListener != null) {
                archiverListener.onStartArchiver();
            }
            zipFile.extractAll(unzipFolderPath);
            if (archiverListener != null) {
                archiverListener.onSuccessArchiver(filePath);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            if (archiverListener != null) {
                archiverListener.onFailArchiver(filePath, e.getMessage());
            }
            // Logging comes after the listener callback, so the listener learns of the failure
            // before the error report is sent.
            MobileFrameLogUtil.w_s(e, "Unzip file error");
        }
    }

    public static void zipFolder(String srcFileString, String zipFileString) {
        //create ZipOutputStream, closed also when zipping fails
        try (ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString))) {
            //create compress file
            File file = new File(srcFileString);
            // Entries are named relative to the parent folder, so "/data/logs" becomes
            // folderString "/data/" and the top-level entry name "logs".
            zipFiles(file.getParent() + File.separator, file.getName(), outZip);
            //close
            outZip.finish();
            outZip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void zipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam) {
        if (zipOutputSteam == null)
            return;
        try {
            // The full path is rebuilt from the fixed prefix plus the relative name, which doubles
            // as the entry name inside the archive.
            File file = new File(folderString + fileString);
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(fileString);
                // Each file is copied in 4096-byte chunks, and its input stream is closed even
                // when a copy fails.
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    zipOutputSteam.putNextEntry(zipEntry);
                    int len;
                    byte[] buffer = new byte[4096];
                    while ((len = inputStream.read(buffer)) != -1) {
                        zipOutputSteam.write(buffer, 0, len);
                    }
                }
                zipOutputSteam.closeEntry();
            } else {
                String fileList[] = file.list();
                //If there is no subfile, it means that it is an empty directory.
                // The process is zipped. If there is a subfile, it is not processed.
                if (fileList.length <= 0) {
                    // The trailing separator marks the entry as a directory, so empty folders
                    // survive in the archive.
                    ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                    zipOutputSteam.putNextEntry(zipEntry);
                    zipOutputSteam.closeEntry();
                }
                //If there are subfiles, cycle through the subfiles
                for (int i = 0; i < fileList.length; i++) {
                    // The prefix stays the same while the relative name grows, e.g. "logs" plus
                    // "a.log" gives the entry "logs/a.log".
                    zipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
                }
            }
        } catch (Exception e) {
            // An error here is printed and only skips this subtree; the caller's loop continues
            // with the remaining siblings.
            e.printStackTrace();
        }
    }

}

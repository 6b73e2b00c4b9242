package com.brinotia.mobileframe.utils;

import android.Manifest;
import android.util.Log;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.store.model.MobileFrameSystemError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Log Tool Class
 * Facilitate the information output and recording of the printed log information
 */
public class MobileFrameLogUtil {
    // Default output tag
    private static final String TAG = "com.brinotia.mobileFrame";
    // Store the number of log files for upper limit
    private static final int COUNT_LIMIT = 15;
    // Rrecord the pid tid and TAG information
    private static final String LOG_FORMAT = "%s %d-%d/%s: ";
    /**
     * logcat path for  private log folder
     */
    public static final String PRIVATE_LOG_FOLDER_PATH =
            MobileFrameEngine.getInstance().getConfig().privateLogFilePath;
    
    /**
     * write log information to local file
     * @param msg         log information
     */
    private synchronized static void write(String TAG,String msg, Throwable throwable) {
        // Synchronized so that appends from several threads do not interleave inside one record.
        // Each calendar day gets its own file named "yyyy-MM-dd.log".
        try {
            // format log information, add TAG, process id, and thread id
            SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
            SimpleDateFormat timeFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
            dateFormat.applyPattern("yyyy-MM-dd");
            timeFormat.applyPattern("yyyy-MM-dd HH:mm:ss.SSS Z");
            // PRIVATE_LOG_FOLDER_PATH is read from the engine config once, when the class loads.
            // The engine config must therefore exist before the first call into this class, and
            // later config changes do not move the folder.
            File file = new File(PRIVATE_LOG_FOLDER_PATH);
            if (!file.exists()) {
                // 如果目录不存在，则新建该目录
                file.mkdirs();
            }
            // Log file name is "date.log"
            String filename =
                    dateFormat.format(Calendar.getInstance().getTime()) + ".log";
            String filePath = PRIVATE_LOG_FOLDER_PATH + File.separator + filename;
            File fd = new File(filePath);
            if (!fd.exists()) {
                // Runs only on the call that first creates today's private file. The
                // external-storage handler is invoked with the file name only when both storage
                // permissions are held.
                boolean isCreated = fd.createNewFile();
                if(isCreated){
                    boolean isWriteGranted = MobileFramePermissionUtil.checkIfHasPermission(BaseApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean isReadGranted = MobileFramePermissionUtil.checkIfHasPermission(BaseApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    if(isWriteGranted && isReadGranted){
                        MobileFrameFileUtils.handleWriteExternalStorage(BaseApplication.getInstance(),filename);
                    }
                }
            }

            boolean isWriteGranted = MobileFramePermissionUtil.checkIfHasPermission(BaseApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean isReadGranted  = MobileFramePermissionUtil.checkIfHasPermission(BaseApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE);
            // When both permissions are held, the public path wins, but only if that file exists
            // after the handler has run. Otherwise writing falls back to the private file.
            if(isWriteGranted && isReadGranted){
                String publicFilePath = MobileFrameEngine.getInstance().getConfig().publicLogFilePath + File.separator + filename;
                fd = new File(publicFilePath);
                if(!fd.exists()){
                    MobileFrameFileUtils.handleWriteExternalStorage(BaseApplication.getInstance(),filename);
                }
                if(fd.exists()){
                    filePath = publicFilePath;
                }
            }
            // opens a FileOutputStream of filePath, closed also when a write fails
            try (FileOutputStream fos = new FileOutputStream(filePath, true)) {
                // get time
                String time = timeFormat.format(Calendar.getInstance().getTime());
                // get FileOutputStream's OutputStreamWriter
                OutputStreamWriter writer = new OutputStreamWriter(fos);
                BufferedWriter bw = new BufferedWriter(writer);
                // write log information
                bw.write(String.format(Locale.getDefault(), LOG_FORMAT,
                        time, android.os.Process.myPid(),
                        android.os.Process.myTid(), TAG));
                bw.write(msg);
                bw.newLine();
                if(throwable != null){
                    String exception = getThrowableString(throwable);
                    if(exception != null){
                        bw.write(exception);
                        bw.newLine();
                    }
                }
                bw.flush();// flush cache
                writer.flush();// flush cache
                fos.flush();// flush cache
                // Closing the BufferedWriter also closes the wrapped writer and stream, so the two
                // later closes have no further effect.
                bw.close();
                writer.close();
                fos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * printStackTrace already prints the "Caused by" chain. The loop then prints each cause's
     * trace again, so causes appear twice in the output.
     */
    private static String getThrowableString(Throwable throwable)
            throws IOException {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        for (Throwable t = throwable.getCause(); t != null; t =
                t.getCause())
            t.printStackTrace(printWriter);
        printWriter.flush();
        printWriter.close();
        stringWriter.flush();
        String ret = stringWriter.toString();
        stringWriter.close();
        return ret;
    }
    
    
    /**
     * write log information to console
     * @param TAG    TAG
     * @param msg         log information
     * @param throwable Throwable
     */
    private static void p(String TAG,String msg, Throwable throwable) {
        
        if (msg == null) {
            msg = "";
        }
        if (TAG == null) {
            TAG = MobileFrameLogUtil.TAG;
        }
        // Console only, at info level with a "p: " prefix. The p overloads never write to the log
        // file.
        Log.i(TAG, "p: " + msg, throwable);
    }
    
    /**
     * print exception information
     * @param t Throwable
     */
    public static void p(Throwable t) {
        // t must be non-null. A null message is logged as an empty string.
        p(null, t.getMessage(), t);
    }
    
    /**
     * print log information
     * @param TAG log tag
     * @param message Log contents to be output
     */
    public static void p(String TAG,String message) {
        p(TAG, message, null);
    }
    
    /**
     * print log information
     * @param message Log contents to be output
     */
    public static void p(String message) {
        p(null, message, null);
    }
    /**
     * write log information to local directory
     * @param TAG log tag
     * @param msg                 information
     * @param throwable  throwable
     */
    private static void w(String TAG,String msg, Throwable throwable) {
        // Unlike p, this writes to the file when there is no config or addLocalLog is set, and
        // always logs to logcat at debug level.
        if (msg == null) {
            msg = "";
        }

        if (TAG == null){
            TAG = MobileFrameLogUtil.TAG;
        }

        // read the configuration, print in local log
        if (MobileFrameEngine.getInstance().getConfig() == null ||
                MobileFrameEngine.getInstance().getConfig().addLocalLog) {
            write(TAG,msg, throwable);
        }

        Log.d(TAG,"w: " + msg, throwable);
    }
    
    /**
     * write log information to local directory
     * @param t Throwable
     */
    public static void w(Throwable t) {
        w(null,t.getLocalizedMessage(), t);
    }
    
    /**
     * write log information to local directory
     * @param TAG log tag
     * @param message log contents to be output
     */
    public static void w(String TAG, String message) {
        w(TAG,message, null);
    }
    
    /**
     * write log information to local directory
     * @param message log contents to be output
     */
    public static void w(String message) {
        w(null,message, null);
    }
    
    /**
     * record log and system error information
     * @param throwable throwable
     * @param extra Additional information
     */
    public static void w_s(Throwable throwable,String extra){
        // throwable must be non-null. extra is appended to SystemError directly with no separator,
        // and the error is then handed to the engine for sending.
        w(null,throwable.getLocalizedMessage(), throwable);
        MobileFrameSystemError error = MobileFrameCrashHandler.getInstance().getSystemError(throwable);
        if (!MobileFrameStringUtils.isEmpty(extra)) {
            error.SystemError += extra;
        }
        MobileFrameEngine.getInstance().startSendSystemError(error);
    }
}

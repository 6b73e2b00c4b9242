/*
 * Catches uncaught exceptions for the process, records them, then passes them on to the handler
 * that was installed earlier. init must run first, because it stores the context and installs this
 * object as the default handler. On a crash, uncaughtException calls handleException. That sets a
 * crash flag in preferences, logs the throwable, builds a MobileFrameSystemError through
 * getSystemError and saves it with the offline resources manager. The report combines device
 * details, the stored login name, the global version and the full stack trace.
 */
package com.brinotia.mobileframe.utils;

import android.app.Application;
import android.content.Context;

import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.models.MobileFrameDeviceInfo;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;
import com.brinotia.mobileframe.store.model.MobileFrameSystemError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UncaughtException 处理类,当程序发生Uncaught异常的时侯,由该类来接管程序,并记录错误信息.
 */
public class MobileFrameCrashHandler extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily by getInstance; init stores the context and the previous handler on this one
     * shared object.
     */
    private static MobileFrameCrashHandler INSTANCE;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;


    private MobileFrameCrashHandler() {
    }
    /** Get CrashHandler instance */
    public static MobileFrameCrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MobileFrameCrashHandler();
        }
        return INSTANCE;
    }

    /**
     * Init: installs this handler as the default uncaught exception handler
     */
    public void init(Context ctx) {
        mContext = ctx;
        // The earlier default handler is captured before the swap, so uncaughtException can still
        // pass each throwable to it after saving.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    // method of UncaughtException handling
    @Override
    public void uncaughtException(Thread thread, Throwable t)  {
        handleException(t);
        // Saving runs first and the throwable is then handed to the handler captured in init, so
        // whatever crash handling existed before still runs.
        mDefaultHandler.uncaughtException(thread, t);
    }

    /**
     * Custom Error Handling，save log
     *
     * @return true if handling
     */
    private boolean handleException(Throwable t) {
        // A null throwable is skipped; the result is true on both paths, and uncaughtException
        // does not read it.
        if (t == null) {
            return true;
        }
        saveCrashInfo(t);
        return true;
    }

    /**
     * Save error information
     */
    private void saveCrashInfo(Throwable t) {

        // The IsCrashed flag is written first, so it stays set even if building or saving the
        // report fails afterwards.
        MobileFrameShareManager.setBool(mContext, "IsCrashed", true);
        MobileFrameLogUtil.w(" \n\n-------------- Crash ------------- \n\n");
        MobileFrameLogUtil.w(t);
        MobileFrameLogUtil.w(" \n\n-------------- Crash End ------------- \n\n");

        MobileFrameSystemError systemError = getSystemError(t);

        MobileFrameOfflineResourcesManager.getInstance().saveSystemError(systemError);

    }


    public MobileFrameSystemError getSystemError(Throwable t) {


        // The full stack trace is rendered to a string by printing through a PrintWriter into a
        // StringWriter.
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        t.printStackTrace(writer);
        writer.close();


        MobileFrameGlobalStatic localGlobalModal = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
        MobileFrameDeviceInfo deviceInfo = MobileFrameDeviceInfoUtil.getDeviceInfo(mContext);

        String systemError = "";


        String EncompassID = deviceInfo.EncompassID;
        String MobileFrameAppID = deviceInfo.MobileFrameAppID;
        String UserName =  MobileFrameShareManager.getString(mContext, "LoginUserName", "");
        String Platform = deviceInfo.DeviceModelName;
        String OsVersion = "Android " + deviceInfo.SystemVersion;
        String UserAgent = deviceInfo.UserAgent;
        String AppVersion = deviceInfo.AppVersion;
        String ECPVersion = localGlobalModal == null ? "" : localGlobalModal.MajorVersion;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
       String  SystemTime = sdf.format(new Date());


        // Each header line has the form "Key = value \n " with a trailing space after the newline,
        // e.g. "UserName =  \n " when no login name is stored.
        systemError += String.format("EncompassID = %s \n ", EncompassID);
        systemError += String.format("MobileFrameAppID = %s \n ", MobileFrameAppID);
        systemError += String.format("UserName = %s \n ", UserName);
        systemError += String.format("Platform = %s \n ", Platform);
        systemError += String.format("OS Version = %s \n ", OsVersion);
        systemError += String.format("ECPVersion = %s \n ", ECPVersion);
        systemError += String.format("AppVersion = %s \n ", AppVersion);
        systemError += String.format("UserAgent = %s \n ", UserAgent);
        systemError += String.format("SystemTime = %s \n\n", SystemTime);


        // A null message shows up as the text "null" through string concatenation; single quotes
        // are removed from the stack trace but not from the message part.
        String innerMessage = t.getMessage()+ "\n\n<b>Stack Trace:</b>\n" + stringWriter.toString().replace("'", "");
        systemError += innerMessage;


        // The title is the message passed through formatText with 255 and trimmed, then stripped
        // of single quotes; the type is the canonical class name, replaced by "None" when isEmpty
        // reports it empty.
        String SystemErrorTitle = MobileFrameFormatDataUtil.formatText(t.getMessage(), 255).trim();
        String SystemErrorType = t.getClass().getCanonicalName();
        SystemErrorTitle = SystemErrorTitle.replace("'", "");
        SystemErrorType = MobileFrameStringUtils.isEmpty(SystemErrorType) ? "None" : SystemErrorType;

        return new MobileFrameSystemError(systemError, SystemErrorTitle, "MobileFrame", SystemErrorType, SystemTime);
    }

   

}

package com.brinotia.mobileframe.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on one background IO thread or on the main thread.
 */
public class MobileFrameThreadManager {

    private static volatile MobileFrameThreadManager instance;

    // One single thread, so IO tasks run in the order they were posted
    private final ExecutorService ioExecutor;
    private final Handler mainHandler;

    private MobileFrameThreadManager() {
        ioExecutor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "MobileFrame-IO");
            thread.setDaemon(true);
            return thread;
        });
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static MobileFrameThreadManager getInstance() {
        if (instance == null) {
            instance = new MobileFrameThreadManager();
        }
        return instance;
    }

    /**
     * Run a task on the background IO thread. An exception goes to the uncaught exception
     * handler (the crash handler); the executor then starts a new thread for the next tasks.
     */
    public void runOnIOThread(Runnable runnable) {
        ioExecutor.execute(runnable);
    }

    /**
     * Post a task to the main thread (always posted, even when called from the main thread).
     */
    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

// Stand-in for com.ixuea.android.downloader.DownloadService (the ixuea Android downloader
// library), which is not available to this build: hands out one shared manager that downloads
// with OkHttp on a fixed pool of worker threads.
package com.ixuea.android.downloader;

import android.content.Context;

import com.ixuea.android.downloader.callback.AbsDownloadListener;
import com.ixuea.android.downloader.callback.DownloadManager;
import com.ixuea.android.downloader.config.Config;
import com.ixuea.android.downloader.domain.DownloadInfo;
import com.ixuea.android.downloader.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadService {

    private static DownloadManager sDownloadManager;

    /**
     * The first call creates the manager with its config; later calls get the same manager and
     * their config is not used. The context is not needed by this stand-in.
     */
    public static synchronized DownloadManager getDownloadManager(Context context, Config config) {
        if (sDownloadManager == null) {
            sDownloadManager = new OkHttpDownloadManager(config == null ? new Config() : config);
        }
        return sDownloadManager;
    }

    private static final class OkHttpDownloadManager implements DownloadManager {

        private final OkHttpClient client;
        private final ExecutorService workers;
        private final int workerCount;
        // Downloads that are queued or running, by DownloadInfo identity.
        private final Map<DownloadInfo, Task> tasks = new HashMap<>();

        OkHttpDownloadManager(Config config) {
            workerCount = config.getDownloadThread();
            client = new OkHttpClient.Builder()
                    .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
            AtomicInteger number = new AtomicInteger();
            workers = Executors.newFixedThreadPool(workerCount, runnable -> {
                Thread thread = new Thread(runnable, "ixuea-download-" + number.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
        }

        @Override
        public void download(DownloadInfo downloadInfo) {
            if (downloadInfo == null) {
                return;
            }
            Task task;
            boolean waits;
            synchronized (tasks) {
                if (tasks.containsKey(downloadInfo)) {
                    return;
                }
                waits = tasks.size() >= workerCount;
                task = new Task(downloadInfo);
                tasks.put(downloadInfo, task);
            }
            if (waits) {
                AbsDownloadListener listener = downloadInfo.getDownloadListener();
                if (listener != null) {
                    listener.onWaited();
                }
            }
            workers.execute(task);
        }

        @Override
        public void remove(DownloadInfo downloadInfo) {
            if (downloadInfo == null) {
                return;
            }
            Task task;
            synchronized (tasks) {
                task = tasks.remove(downloadInfo);
            }
            if (task != null) {
                task.cancel();
            }
            AbsDownloadListener listener = downloadInfo.getDownloadListener();
            if (listener != null) {
                listener.onRemoved();
            }
        }

        @Override
        public void pauseAll() {
            List<Task> stopped;
            synchronized (tasks) {
                stopped = new ArrayList<>(tasks.values());
                tasks.clear();
            }
            for (Task task : stopped) {
                // Only downloads that had not ended yet hear about the pause.
                if (task.cancel()) {
                    AbsDownloadListener listener = task.info.getDownloadListener();
                    if (listener != null) {
                        listener.onPaused();
                    }
                }
            }
        }

        /** Takes the task out of the active map, if it is still the one registered for its info. */
        private void forget(Task task) {
            synchronized (tasks) {
                if (tasks.get(task.info) == task) {
                    tasks.remove(task.info);
                }
            }
        }

        private final class Task implements Runnable {
            final DownloadInfo info;
            // Set once by whichever comes first: the worker's end, remove or pauseAll.
            final AtomicBoolean ended = new AtomicBoolean(false);
            volatile Call call;

            Task(DownloadInfo info) {
                this.info = info;
            }

            /** Stops the download; false when it had already ended. */
            boolean cancel() {
                if (!ended.compareAndSet(false, true)) {
                    return false;
                }
                Call running = call;
                if (running != null) {
                    running.cancel();
                }
                return true;
            }

            @Override
            public void run() {
                if (ended.get()) {
                    return;
                }
                AbsDownloadListener listener = info.getDownloadListener();
                if (listener != null) {
                    listener.onStart();
                }
                File file = info.getPath() == null ? null : new File(info.getPath());
                try {
                    if (file == null) {
                        throw new DownloadException("No download path");
                    }
                    Request request;
                    try {
                        request = new Request.Builder().url(info.getUrl()).get().build();
                    } catch (RuntimeException e) {
                        throw new DownloadException("Bad download url: " + info.getUrl(), e);
                    }
                    call = client.newCall(request);
                    if (ended.get()) {
                        call.cancel();
                    }
                    try (Response response = call.execute()) {
                        if (!response.isSuccessful()) {
                            throw new DownloadException("HTTP " + response.code() + " " + response.message()
                                    + " for " + info.getUrl());
                        }
                        writeBody(response.body(), file, listener);
                    }
                    if (ended.compareAndSet(false, true)) {
                        forget(this);
                        if (listener != null) {
                            listener.onDownloadSuccess();
                        }
                    } else {
                        // Removed or paused while the last bytes were written.
                        file.delete();
                    }
                } catch (IOException | DownloadException | RuntimeException e) {
                    if (file != null) {
                        file.delete();
                    }
                    if (ended.compareAndSet(false, true)) {
                        forget(this);
                        if (listener != null) {
                            listener.onDownloadFailed(e instanceof DownloadException ? (DownloadException) e
                                    : new DownloadException(e.toString(), e));
                        }
                    }
                }
            }

            private void writeBody(ResponseBody body, File file, AbsDownloadListener listener) throws IOException {
                if (body == null) {
                    throw new IOException("Empty response body");
                }
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Can not create folder " + parent);
                }
                long size = body.contentLength();
                long progress = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (ended.get()) {
                            throw new IOException("Canceled");
                        }
                        out.write(buffer, 0, read);
                        progress += read;
                        if (listener != null) {
                            listener.onDownloading(progress, size);
                        }
                    }
                }
            }
        }
    }
}

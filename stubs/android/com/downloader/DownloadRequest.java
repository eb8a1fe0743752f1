// Stand-in for PRDownloader's API as this app calls it; not the library.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download. Bytes go to dirPath/fileName.temp, renamed to fileName when complete; a paused
 * download keeps the partial file and resumes from its length with a Range header.
 */
public class DownloadRequest implements Runnable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String dirPath;
    private final String fileName;
    private int downloadId;
    private Status status = Status.UNKNOWN;
    private boolean workerActive;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    private DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download in the background and returns its id. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        downloadId = NEXT_ID.incrementAndGet();
        PRDownloader.requests.put(downloadId, this);
        synchronized (this) {
            status = Status.RUNNING;
            workerActive = true;
        }
        PRDownloader.executor.execute(this);
        return downloadId;
    }

    synchronized Status getStatus() {
        return status;
    }

    synchronized void pause() {
        if (status == Status.RUNNING) status = Status.PAUSED;
    }

    synchronized void resume() {
        if (status != Status.PAUSED) return;
        status = Status.RUNNING;
        if (!workerActive) {
            workerActive = true;
            PRDownloader.executor.execute(this);
        }
    }

    synchronized void cancel() {
        if (status != Status.RUNNING && status != Status.PAUSED) return;
        status = Status.CANCELLED;
        PRDownloader.requests.remove(downloadId);
        if (!workerActive) {
            tempFile().delete();
            if (onCancelListener != null) MAIN.post(onCancelListener::onCancel);
        }
    }

    @Override
    public void run() {
        while (true) {
            Error error = null;
            boolean complete = false;
            try {
                complete = transfer();
            } catch (Exception e) {
                error = new Error(e.toString());
            }
            synchronized (this) {
                // Paused and resumed again before this worker stopped: carry on from the file.
                if (error == null && !complete && status == Status.RUNNING) continue;
                workerActive = false;
                if (status == Status.CANCELLED) {
                    tempFile().delete();
                    if (onCancelListener != null) MAIN.post(onCancelListener::onCancel);
                } else if (status == Status.PAUSED) {
                    if (onPauseListener != null) MAIN.post(onPauseListener::onPause);
                } else {
                    PRDownloader.requests.remove(downloadId);
                    status = error == null ? Status.COMPLETED : Status.FAILED;
                    final Error failure = error;
                    if (onDownloadListener != null) {
                        MAIN.post(() -> {
                            if (failure == null) onDownloadListener.onDownloadComplete();
                            else onDownloadListener.onError(failure);
                        });
                    }
                }
                return;
            }
        }
    }

    private File tempFile() {
        return new File(dirPath, fileName + ".temp");
    }

    /** Returns true when the whole file is written, false when paused or cancelled. */
    private boolean transfer() throws IOException {
        new File(dirPath).mkdirs();
        File temp = tempFile();
        long done = temp.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(PRDownloader.connectTimeout);
            connection.setReadTimeout(PRDownloader.readTimeout);
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
            // A server that ignores the Range header sends the whole file again.
            if (code != HttpURLConnection.HTTP_PARTIAL) done = 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            if (onStartOrResumeListener != null) MAIN.post(onStartOrResumeListener::onStartOrResume);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, done > 0)) {
                byte[] buffer = new byte[8192];
                long lastPost = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (getStatus() != Status.RUNNING) return false;
                    out.write(buffer, 0, read);
                    done += read;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastPost >= 100) {
                        postProgress(done, total);
                        lastPost = now;
                    }
                }
            }
            postProgress(done, total < 0 ? done : total);
            File target = new File(dirPath, fileName);
            target.delete();
            if (!temp.renameTo(target)) throw new IOException("cannot rename " + temp + " to " + target);
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private void postProgress(long current, long total) {
        if (onProgressListener == null) return;
        final Progress progress = new Progress(current, total);
        MAIN.post(() -> onProgressListener.onProgress(progress));
    }
}

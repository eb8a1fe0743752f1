// Stand-in for PRDownloader's API as this app calls it; not the library.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP on background threads; each started download gets an id that
 * pause, resume, cancel and getStatus take. Listeners are called on the main thread.
 */
public final class PRDownloader {
    static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    static final ExecutorService executor = Executors.newCachedThreadPool();
    static volatile int readTimeout = 20000;
    static volatile int connectTimeout = 20000;

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
        readTimeout = config.readTimeout;
        connectTimeout = config.connectTimeout;
    }

    /** The file is written to dirPath/fileName once complete. */
    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) request.pause();
    }

    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) request.resume();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) request.cancel();
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }
}

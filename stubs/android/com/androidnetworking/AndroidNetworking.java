// Stand-in for Fast Android Networking's API as this app calls it; not the library.
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AndroidNetworking.download(url, dirPath, fileName).build() gives a request whose
 * startDownload(listener) fetches the URL over HTTP on a background thread into dirPath/fileName;
 * the listeners are called on the main thread.
 */
public final class AndroidNetworking {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AndroidNetworking() {
    }

    /**
     * Does nothing in this stub, unlike the library, which sets up its HTTP client here.
     */
    public static void initialize(Context context) {
    }

    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, dirPath, fileName);
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private DownloadProgressListener progressListener;
        private AnalyticsListener analyticsListener;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest setDownloadProgressListener(DownloadProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public DownloadRequest setAnalyticsListener(AnalyticsListener listener) {
            analyticsListener = listener;
            return this;
        }

        public void startDownload(DownloadListener listener) {
            EXECUTOR.execute(() -> {
                ANError error = null;
                try {
                    fetch();
                } catch (ANError e) {
                    error = e;
                } catch (Exception e) {
                    error = new ANError(e);
                }
                final ANError failure = error;
                MAIN.post(() -> {
                    if (failure == null) listener.onDownloadComplete();
                    else listener.onError(failure);
                });
            });
        }

        private void fetch() throws IOException, ANError {
            long started = System.currentTimeMillis();
            new File(dirPath).mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code >= 400) throw new ANError("HTTP " + code + " for " + url);
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                    byte[] buffer = new byte[8192];
                    long lastPost = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        long now = System.currentTimeMillis();
                        if (progressListener != null && now - lastPost >= 100) {
                            lastPost = now;
                            final long current = done;
                            MAIN.post(() -> progressListener.onProgress(current, total));
                        }
                    }
                }
                if (analyticsListener != null) {
                    final long received = done;
                    final long taken = System.currentTimeMillis() - started;
                    // Reports 0 bytes sent and never a cache hit, whatever the request, where the
                    // library reports the real values.
                    MAIN.post(() -> analyticsListener.onReceived(taken, 0, received, false));
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}

// Stand-in for Fast Android Networking's API as this app calls it; not the library.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}

// Stand-in for PRDownloader's API as this app calls it; not the library.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();
    void onError(Error error);
}

// Stand-in for PRDownloader's API as this app calls it; not the library.
package com.downloader;

/** Bytes written so far and the full size (-1 when the server does not tell it). */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "Progress[currentBytes=" + currentBytes + ", totalBytes=" + totalBytes + "]";
    }
}

// Stand-in for PRDownloader's API as this app calls it; not the library.
package com.downloader;

/** Why a download failed: an HTTP status the server answered with, or the exception met. */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error[" + message + "]";
    }
}

// Stand-in for Fast Android Networking's API as this app calls it; not the library.
package com.androidnetworking.error;

/** A failed request: the HTTP status the server answered with, or the exception met. */
public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}

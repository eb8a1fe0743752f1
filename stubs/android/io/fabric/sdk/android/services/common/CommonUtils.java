// Stand-in for Fabric's CommonUtils as this app calls it; not the library.
package io.fabric.sdk.android.services.common;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

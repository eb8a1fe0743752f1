/*
 * Asks ConnectivityManager for the active network. With no active network, the null-safe call
 * gives null, which is not true, so the result is false.
 */
package com.pelronix.reilcrm.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network.
 */
class NetworkManager {

    @Suppress("DEPRECATION")
    fun isInternetOn(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}

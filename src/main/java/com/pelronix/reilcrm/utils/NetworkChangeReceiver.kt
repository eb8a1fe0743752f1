package com.pelronix.reilcrm.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.pelronix.reilcrm.listener.networkInterface

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION; tells the listener whether the device is
 * online after each change.
 */
class NetworkChangeReceiver(private val mListener: networkInterface) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        mListener.getNetworkStatus(NetworkManager().isInternetOn(context))
    }
}

package com.pelronix.reilcrm.listener

/**
 * Told by NetworkChangeReceiver whether the device is online after each connectivity change.
 */
interface networkInterface {
    fun getNetworkStatus(aStatus: Boolean)
}

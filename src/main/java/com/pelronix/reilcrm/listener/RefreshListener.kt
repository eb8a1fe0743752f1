package com.pelronix.reilcrm.listener

import com.pelronix.reilcrm.pojo.Module

/**
 * Asks a module screen to reload the given tab.
 */
interface RefreshListener {
    fun onRefreshUpdate(passTabId: String, mPassObject: Module)
}

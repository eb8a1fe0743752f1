/*
 * Single-method callback interface that hands its implementer a tab ID and a Module.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.pojo.Module

interface onFormUpdatedAndEditListener {
    fun onFormUpdatedAndEdit(passTabId: String, mPassObject: Module)
}

/*
 * Dexter permission-request error listener that discards every error, so a failed request gets no
 * response here.
 */
package com.pelronix.reilcrm.helper

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

object PermissionErrorIgnorer : PermissionRequestErrorListener {
    override fun onError(error: DexterError?) {
        //Do nothing
    }
}

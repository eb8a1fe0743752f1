/*
 * Cancel callback that records failure by setting the shared boolean holder to false.
 */
package com.pelronix.reilcrm.helper

import com.downloader.OnCancelListener
import kotlin.jvm.internal.Ref

class ManualCancelListener(private val mResult:Ref.BooleanRef) : OnCancelListener {
    override fun onCancel() {
        mResult.element = false
    }
}

package com.pelronix.reilcrm.listener

import com.pelronix.reilcrm.pojo.MobileLibraries

/**
 * Receives the form's attachments once their images and videos are compressed.
 */
interface videointerface {
    fun onTaskCompleted(attachmentList: ArrayList<MobileLibraries>)
}

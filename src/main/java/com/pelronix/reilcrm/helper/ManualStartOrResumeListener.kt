/*
 * Start-or-resume callback that takes no action when a download starts or resumes.
 */
package com.pelronix.reilcrm.helper

import com.downloader.OnStartOrResumeListener

object ManualStartOrResumeListener : OnStartOrResumeListener {
    override fun onStartOrResume() {

    }
}

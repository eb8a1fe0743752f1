package com.pelronix.reilcrm.screens

import com.microsoft.signalr.Action8

class IMWallInitAction(private val fragment: TKIMWallFragment) : Action8<String, String, String, String, String, String, String, String> {
    override fun invoke(userid: String, actiontype: String, filetype: String, fileurl: String, comments: String, extra1: String, extra2: String, imwallid: String) {
        // The fragment's update is posted to the UI thread. Nothing is posted if the fragment is
        // no longer attached.
        fragment.activity?.runOnUiThread { fragment.sendMessage(filetype, actiontype, fileurl, comments, "ReceiveMSG", imwallid, userid) }
    }
}

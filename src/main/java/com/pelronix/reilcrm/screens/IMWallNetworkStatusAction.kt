package com.pelronix.reilcrm.screens

import com.microsoft.signalr.Action8

class IMWallNetworkStatusAction(private val fragment: TKIMWallFragment) : Action8<String, String, String, String, String, String, String, String> {
    override fun invoke(userid: String, actiontype: String, filetype: String, fileurl: String, comments: String, extra1: String, extra2: String, imwallid: String) {
        // Passes the message to the fragment on the UI thread as a received message. Nothing is
        // delivered if the fragment is detached.
        fragment.activity?.runOnUiThread { fragment.sendMessage(filetype, actiontype, fileurl, comments, "ReceiveMSG", imwallid, userid) }
    }
}

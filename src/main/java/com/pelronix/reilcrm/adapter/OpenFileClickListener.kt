/*
 * Opens a chat message's file on click. An http URL is first turned into a local path by TKHelper
 * from the module name and the URL's last segment; otherwise fileURL itself is the path.
 */
package com.pelronix.reilcrm.adapter

import android.view.View
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ItemMessage

class OpenFileClickListener(private val holder: ChatAdapter.MessageHolder,private val item: ItemMessage): View.OnClickListener {
    override fun onClick(view:View){
        var path = ""
        path = if (item.fileURL!!.startsWith("http")) {
            val url = item.fileURL!!
            val lastIndex = url.lastIndexOf('/', ignoreCase = false) + 1
            val fileName = url.substring(lastIndex)
            TKHelper().getPathFromHttpUrl(item.moduleInternalName!!, fileName, holder.adapter.mContext!!)
        } else {
            item.fileURL!!
        }
        // An empty resolved path means nothing is opened.
        if (path.isNotEmpty()) {
            TKHelper().openFile(path, holder.adapter.mContext)
        }
    }
}

/*
 * Opens a chat message's file on click, but only when the resolved path has an mp4 extension in
 * any letter case. An http URL is first turned into a local path from the module name and the text
 * after its last slash.
 */
package com.pelronix.reilcrm.adapter

import android.view.View
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ItemMessage
import java.io.File

class OpenMp4ClickListener(private val holder: ChatAdapter.MessageHolder, private val item: ItemMessage) :
    View.OnClickListener {

    override fun onClick(view: View) {
        var path=""
        path=if(item.fileURL!!.startsWith("http")){
            val url=item.fileURL!!
            val lastIndex=url.lastIndexOf('/',ignoreCase = false)+1
            val fileName=url.substring(lastIndex)
            TKHelper().getPathFromHttpUrl(item.moduleInternalName!!,fileName,holder.adapter.mContext!!)
        }else{
            item.fileURL!!
        }

        // The extension is the text after the last dot of the file name, e.g. "clip.MP4" gives
        // "MP4", which passes.
        val extension = File(path).extension
        if (extension.equals("mp4", ignoreCase = true)) {
            val aTKHelper = TKHelper()
            aTKHelper.openFile(path, holder.adapter.mContext)
        }
    }
}

/*
 * Passes a row click to the adapter's edit listener with the sub-grid and that row's map. This
 * only happens when a sub-grid exists, its IsEdit is "1" and a listener is set.
 */
package com.pelronix.reilcrm.adapter

import android.view.View

class DynamicSimpleListEditClickListener(private val holder: TKDynamicSimpleListAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.adapter.mSubGrid != null)
            if (holder.adapter.mSubGrid?.IsEdit  == "1")
                if (null != holder.adapter.mListenerEmbEdit)
                    holder.adapter.mListenerEmbEdit!!
                    .onEmbEdit(holder.adapter.mSubGrid!!,
                            holder.adapter.getMContactList()!![holder.adapterPosition])
    }

}

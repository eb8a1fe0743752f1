/*
 * Groups three tap callbacks of the checklist lists: one receives the tapped entry, one the tapped
 * module checklist, and one a signature row together with that row's views.
 */
package com.pelronix.reilcrm.listener

import android.widget.FrameLayout
import android.widget.ImageView
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntry
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntrySignatures
import com.pelronix.reilcrm.pojo.checklist.ModuleCheckLists

/**
 * The item clicks of the checklist lists.
 */
interface ChecklistOnItemClickInterface {

    interface OnItemClickInterfaceChecklistEntry {
        fun onItemClick(mChecklistEntry: ChecklistEntry)
    }

    interface OnItemClickInterfaceModuleChecklist {
        fun onItemClickModuleChecklist(mModuleChecklist: ModuleCheckLists)
    }

    interface OnItemClickSignatureInterface {
        /**
         * Passes the row's preview ImageView and its FrameLayout along with the signature, so the
         * handler can act on the views of that row.
         */
        fun onItemClickSignature(mUser: ChecklistEntrySignatures, imgSignaturePreview: ImageView, checklistImageLAY: FrameLayout)
    }
}

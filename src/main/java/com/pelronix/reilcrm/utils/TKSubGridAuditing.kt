package com.pelronix.reilcrm.utils

import android.content.Context
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.webservice.CommonValues

/**
 * Audits the subgrids of a form being saved: each Independent or Linked subgrid whose rows were
 * added, deleted or edited in the form gets one "<subgrid name> subgrid updated" entry on the
 * record's IM wall.
 */
class TKSubGridAuditing {

    fun checkAuditSubGridValues(aModule: Module, aSubGridList: MutableMap<String, Utility.SubLocalList>, aContext: Context?, aRecordID: String) {
        if (aContext == null) return
        for (aSubLocal in aSubGridList.values) {
            try {
                if (aSubLocal.subGridType != Utility.SubGridType.Independent.name && aSubLocal.subGridType != Utility.SubGridType.Linked.name) continue
                val aAdapter = aSubLocal.tkSubGridAdapter
                val aRows = aAdapter.storedData ?: ArrayList()
                // New rows carry SubgridNewRecord, rows whose values changed IsEdited "1".
                val isChanged = aAdapter.mDeletedItemList.isNotEmpty() ||
                        aRows.any { it.containsKey(CommonValues.SUBGRID_NEW_RECORD) || it[Utility.isEdited] == "1" }
                if (isChanged) {
                    TKHelper().saveIMWall(
                        CommonValues.IMWall_FIELD_UPDATED,
                        (aSubLocal.subGrid.MobileSubgridName ?: "") + CommonValues.IMWall_AUDIT_SUBGRID_CONTENT,
                        aModule, aContext, aRecordID
                    )
                }
            } catch (e: Exception) {
                Logger().e("TKSubGridAuditing", e.toString())
            }
        }
    }
}

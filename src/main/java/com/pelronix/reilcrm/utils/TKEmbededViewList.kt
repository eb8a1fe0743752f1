package com.pelronix.reilcrm.utils

import androidx.fragment.app.FragmentActivity
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

/**
 * Loads an embedded subgrid: the records of the linked module shown through the first list of the
 * subgrid's view, with the list's settings the form needs to draw them.
 */
class TKEmbededViewList(private val mActivity: FragmentActivity) {

    private val mDBHelper = TKDbHelper(mActivity)

    /**
     * Keys: "SubGridListType" ("SingleLineList" for list type "1", else the list type),
     * "OrderByFieldName" (the list's sort field), "SortField" / "SortDisplayFieldName" /
     * "SortDisplayType" (the first list field's ID, internal name and Field, an empty Field when
     * none), "FieldList" (the Fields of the list) and "EmbeddedViewList" (every record of the linked
     * module passing aSubFilter, sorted; the form keeps those of its own record).
     */
    fun getEmbeddedViewList(
        aLinkedModule: Module, aMobileView: MobileView, aMobileViewTab: MobileViewTab, aMobileViewLists: ArrayList<MobileViewList>,
        aSubGrid: MobileSubgrid, aRecordID: String?, aParentModule: Module, aSubFilter: String?
    ): HashMap<String, Any?> {
        val aMap = HashMap<String, Any?>()
        val aMobileViewList = aMobileViewLists[0]
        val aListType = aMobileViewList.ListType ?: ""
        aMap["SubGridListType"] = if (aListType == "1") "SingleLineList" else aListType

        var aOrderByFieldName = ""
        if (!aMobileViewList.sortByFieldID.isNullOrEmpty() && aMobileViewList.sortByFieldID != "00000000-0000-0000-0000-000000000000") {
            aOrderByFieldName = mDBHelper.getViewFieldDetails("Field", aMobileViewList.sortByFieldID).internalName ?: ""
        }
        aMap["OrderByFieldName"] = aOrderByFieldName

        val aListFields = mDBHelper.getMobileViewListField("MobileViewListField", aMobileViewList.mobileViewListID)
        var aSortField = ""
        var aSortDisplayType = Field()
        if (aListFields.size > 0) {
            aSortField = aListFields[0].fieldID ?: ""
            if (aSortField.isNotEmpty() && aSortField != "00000000-0000-0000-0000-000000000000") {
                aSortDisplayType = mDBHelper.getFieldDetails("Field", aSortField)
            }
        }
        aMap["SortField"] = aSortField
        aMap["SortDisplayType"] = aSortDisplayType
        aMap["SortDisplayFieldName"] = aSortDisplayType.internalName ?: ""

        val aFieldList = ArrayList<Field>()
        for (aListField in aListFields) {
            aFieldList.add(mDBHelper.getFieldDetails("Field", aListField.fieldID))
        }
        aMap["FieldList"] = aFieldList

        aMap["EmbeddedViewList"] = mDBHelper.getDbValue(
            aLinkedModule.internalName ?: "", aSubFilter ?: "", "", "", aMobileViewList.sortByAsc ?: "1",
            aOrderByFieldName
        )
        return aMap
    }
}

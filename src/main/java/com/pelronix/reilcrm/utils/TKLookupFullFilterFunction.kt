package com.pelronix.reilcrm.utils

import android.content.Context
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.FilterQueryList

/**
 * The filters of a full lookup. The form reads its current values here before it opens the lookup
 * screen (they travel in the bundle as "CommonForm"), and the lookup screen turns the lookup
 * field's filters, compared with those values, into its base query.
 */
class TKLookupFullFilterFunction(mContext: Context) {

    private val mFilterFunction = TKFilterFunction(mContext)

    /** The form values read by getFilterFunction (also read as the property filterFieldValue). */
    @get:JvmName("filterFieldValueList")
    val filterFieldValue: ArrayList<CommonSaveValue>
        get() = mFilterFieldValue

    private var mFilterFieldValue = ArrayList<CommonSaveValue>()

    /** Reads the form's values: its tab fragments' views and aLayout ("1" add form, "2" edit form). */
    fun getFilterFunction(aLayout: LinearLayout, aFragmentList: ArrayList<Fragment>, aFormType: String) {
        mFilterFieldValue = mFilterFunction.collectFormValues(aLayout, aFragmentList)
    }

    fun getFilterFieldValue(): ArrayList<CommonSaveValue> {
        return mFilterFieldValue
    }

    /**
     * The lookup fields' filters as one query, compared with the form values aCommonFormValue; an
     * empty list when the lookup has no filter.
     */
    fun getFilterLookupList(
        aLookupList: ArrayList<FiledLookUp>, aModuleInternalName: String, aCommonFormValue: ArrayList<CommonSaveValue>
    ): ArrayList<FilterQueryList> {
        val aFilterQueryList = ArrayList<FilterQueryList>()
        val aCondition = mFilterFunction.lookupFilter(aLookupList, aCommonFormValue)
        if (aCondition.isNotEmpty()) {
            aFilterQueryList.add(mFilterFunction.filterQuery(aCondition))
        }
        return aFilterQueryList
    }
}

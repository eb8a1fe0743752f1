package com.pelronix.reilcrm.screens

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.adapter.TKDynamicSimpleListAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.utils.CoRoutineAsyncTask
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.webservice.CommonValues
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TKDynamicList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener,
    onFormUpdatedAndEditListener {

    val mContext: Context by lazy { requireContext() }

    lateinit var mPassObject: Module

    val mDBHelper: TKDbHelper by lazy { TKDbHelper(mContext) }

    private var isTask: Boolean = false

    private lateinit var mFilterFunction: TKFilterFunction

    private var mobileViewListList: ArrayList<MobileViewList> = ArrayList()
    lateinit var mMobileView: MobileView
    private lateinit var mActionBuilder: TKActionBuilder

    var dynamicList: ArrayList<HashMap<String, String>> = ArrayList()
    private var dynamicSubList: LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> = LinkedHashMap()

    private var mOffset = 0
    var mFilterID: String? = null

    internal var mSimpleListAdapter: TKDynamicSimpleListAdapter? = null

    /**
     * Clears every field row in the form: each tagged widget gets an empty FormTag value and an
     * empty or unchecked state.
     */
    private fun setSingleFormValue(view: View) {
        // Any failure, such as a row without one of the widgets below or a tag that is not a
        // FormTag, stops the loop, so the remaining rows keep their values.
        try {
            val container: LinearLayout = view.findViewById(R.id.dynamic_parent_layout)
            for (parentPosition in 0 until container.childCount) {
                // Each row must contain every widget looked up below; a missing one is null and
                // throws on assignment to the non-null type.
                val child = container.getChildAt(parentPosition)!!
                val formEditText: TextInputEditText = child.findViewById(R.id.form_add_EDT)
                val formMulEditText: TextInputEditText = child.findViewById(R.id.form_add_mul_EDT)
                val formSpinnerLayout: TextInputLayout = child.findViewById(R.id.form_spinner_LAY)
                val formSpinnerEditText: TextInputEditText =
                    child.findViewById(R.id.form_spinner_EDT)
                val formChecklayout =
                    child.findViewById<LinearLayout>(R.id.form_checkbox_layout) as LinearLayout
                val formCheckbox: AppCompatCheckBox = child.findViewById(R.id.form_checkbox)
                val formSwitchCompat: SwitchCompat = child.findViewById(R.id.form_switch)
                val formSwitchCompatlayout =
                    child.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout) as LinearLayout
                val formRadioGroup: RadioGroup = child.findViewById(R.id.form_radio_group)
                val formRadiolayout =
                    child.findViewById<LinearLayout>(R.id.form_RadioGroup_layout) as LinearLayout
                if (formEditText.getTag() != null) {
                    val formTag: FormTag = formEditText.getTag() as FormTag
                    formTag.mValue = ""
                    formEditText.setTag(formTag)
                    formEditText.setText("")
                }
                if (formMulEditText.getTag() != null) {
                    val formTag: FormTag = formMulEditText.getTag() as FormTag
                    formTag.mValue = ""
                    formMulEditText.setTag(formTag)
                    formMulEditText.setText("")
                }
                if (formSpinnerEditText.getTag() != null) {
                    val formTag: FormTag = formSpinnerEditText.getTag() as FormTag
                    formTag.mValue = ""
                    formSpinnerEditText.setTag(formTag)
                    formSpinnerEditText.setText("")
                    // A multi-select spinner's layout tag holds the chosen items, so it is reset
                    // to an empty list when it exists. Otherwise the tag becomes an empty string.
                    if (formTag.multiSelect == "1") {
                        if (formSpinnerLayout.getTag() != null) {
                            formSpinnerLayout.setTag(ArrayList<String>())
                        } else {
                            formSpinnerLayout.setTag("")
                        }
                    } else {
                        if (formSpinnerLayout.getTag() != null) {
                            formSpinnerLayout.setTag("")
                        } else {
                            formSpinnerLayout.setTag("")
                        }
                    }
                }
                if (formChecklayout.getTag() != null) {
                    val formTag: FormTag = formChecklayout.getTag() as FormTag
                    formTag.mValue = ""
                    formChecklayout.setTag(formTag)
                    formCheckbox.isChecked = false
                }
                if (formSwitchCompatlayout.getTag() != null) {
                    val formTag: FormTag = formSwitchCompatlayout.getTag() as FormTag
                    formTag.mValue = ""
                    formSwitchCompatlayout.setTag(formTag)
                    formSwitchCompat.isChecked = false
                }
                if (formRadiolayout.getTag() != null) {
                    val formTag: FormTag = formRadiolayout.getTag() as FormTag
                    formTag.mValue = ""
                    formRadiolayout.setTag(formTag)
                    for (i in 0 until formRadioGroup.childCount) {
                        val rdBtn = formRadioGroup.getChildAt(i) as? RadioButton
                        if (rdBtn != null) {
                            rdBtn.isChecked = false
                            if (i == i) {
                                rdBtn.isChecked
                            }
                        }
                    }
                }
            }
        } catch (o: Exception) {
            o.printStackTrace()
        }
    }

    private fun taskModule() {
        // Only ever sets isTask to true; it is never reset to false here.
        if (mDBHelper.getTaskModule("Module", mPassObject.moduleID!!) != null) {
            isTask = true
        }
    }

    private fun setOffset(aPage: Int) {
        this.mOffset = aPage
    }

    fun getOffSet(): Int {
        return this.mOffset
    }

    fun CheckFilterCondtion_View() {
        try {
            // Falls back to an empty name, so the name!! below cannot throw.
            val name = if (mPassObject.internalName != null) mPassObject.internalName else ""
            if (dynamicList.size > 0) {
                for (subData in dynamicList) {
                    mFilterFunction.setViewItemValue(subData)
                    // The filter gets a copy of the row, but the highlight flag is written to the
                    // row in dynamicList itself.
                    val aItemdata = LinkedHashMap<String, String>(subData)
                    if (mFilterFunction.getFilterSubgridItem(mFilterID, name!!, aItemdata)) {
                        // Every row gets "1" or "0", so a flag from an earlier filter is always
                        // replaced.
                        subData.put("is_HighLight_", "1")
                    } else {
                        subData.put("is_HighLight_", "0")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun CheckFilterCondtion_ExpandListView() {
        try {

            val name = if (mPassObject.internalName != null) mPassObject.internalName else ""
            if (dynamicSubList.size > 0) {
                // Rows in every group are flagged; empty groups are skipped.
                dynamicSubList.forEach { _, listValuesArr ->
                    if (listValuesArr.size > 0) {
                        for (values in listValuesArr) {

                            if (mFilterFunction.getFilterSubgridItem(mFilterID, name!!, values)) {
                                values.put("is_HighLight_", "1")
                            } else {
                                values.put("is_HighLight_", "0")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun GetActionColorView() {
        try {
            val aList: ArrayList<ActionBuilderSaveValue>? =
                mActionBuilder.checkActionBuilderView(
                    mobileViewListList.get(0).mobileViewTabID ?: "",
                    mMobileView.mobileViewID ?: ""
                )
            if (aList != null && aList.size > 0) {
                for (currentData in aList) {
                    // Each matching action overwrites the shared colour, so the last match wins. A
                    // later match on another field clears it to "".
                    if (currentData.triggerOnTypeInternalName == "ViewOnLoad" && currentData.triggerActionInternalName == "HighlightColour") {
                        if (currentData.saveOnFieldInternalName == "ViewOnly" || currentData.saveOnFieldInternalName == "ViewandSubgrid") {
                            DBCommonValues.mActionColor_Code = currentData.actionValue2 ?: ""
                        } else {
                            DBCommonValues.mActionColor_Code = ""
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class DynamicListAsyncTask(aSubgridFieldList: ArrayList<SubgridView>) :
        CoRoutineAsyncTask<Int, Int, String>() {

        val aSubgridFieldList: ArrayList<SubgridView> = aSubgridFieldList

        override fun onPreExecute() {
            super.onPreExecute()
            mgProgressDialog.show()
        }

        override fun doInBackground(vararg params: Int?): String {
            // The comparison ignores case; for this user type, hidden-data filtering is skipped
            // and dynamicList is left as loaded.
            if (!TKHelper().getCurrentUserType()
                    .equals("11100000-0000-0000-0000-111000000002", true)
            ) {
                // The key field is the module's internal name plus "ID", e.g. "Lead" gives
                // "LeadID". A null internalName throws at the !! argument.
                dynamicList = mFilterFunction.checkHiddenData(
                    mMobileView.associatedMobileFormID,
                    getDynamicList(),
                    mPassObject.internalName + "ID",
                    mFilterFunction,
                    mPassObject.internalName!!,
                    mActionBuilder
                )
            }
            // Always returns "DATA"; onPostExecute only rebuilds the list for this result.
            return "DATA"
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result == "DATA") {

                // Paging restarts at 0 because the whole list was just reloaded.
                setOffset(0) // Dynamic list from starting index 0

                setupRecyclerView(aSubgridFieldList)
                mSimpleListAdapter?.update(getDynamicList())
                mgProgressDialog.dismiss()
                dynamicListAsyncTask.cancel(false)
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            // A null progress value is logged as 0.
            Logger().e((values[0] ?: 0).toString())
        }

        override fun onCancelled(result: String?) {
            super.onCancelled(result)
            Logger().e("CANCELLED::::::::::::")
        }
    }
}

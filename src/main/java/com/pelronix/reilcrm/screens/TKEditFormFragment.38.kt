/*
 * Applies action-builder rules and embedded sub-grid handling to an add/edit form.
 * setReadOnlyFunction reads the rules for a form and sets the hide and read-only flags and the
 * shared field-name list, and setFieldReadOnlyByActionBuilder then reads that state to mark each
 * field as it is built, so it must run first. Both need mActionBuilder, mFilterFunction,
 * mObjectModule, mPassId and mDBHelper set beforehand. The sub-grid helpers block duplicate lookup
 * picks, record subgrid-to-core field mappings and enable drag and drop on sub-grid lists. onBack
 * saves the tab controller's shared edit list in the main activity.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.content.res.ColorStateList
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.thesurix.gesturerecycler.GestureAdapter
import com.thesurix.gesturerecycler.GestureManager

@Suppress("SENSELESS_COMPARISON", "NAME_SHADOWING")
/**
 * The Fragment used by the Add/Edit Form.
 *
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,EmbeddedSubgridRefresh,Parcelable,ListenerEmbEdit,
    onEditBack {
    /**
     * Returning false lets the SearchView carry out its default submit action.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }
    /**
     * Its internal name, together with mPassId, is passed to the filter that decides whether a
     * read-only or hidden rule applies, so both must be set before setReadOnlyFunction runs.
     */
    private lateinit var mObjectModule: Module
    private lateinit var mPassId: String
    private var mContext: Context? = null

    private var mActionBilderFromLoad: ArrayList<ActionBuilderSaveValue>?= null
    private var mActionBilderReadOnlyValues: ActionBuilderSaveValue?=null
    private var isReadOnlyAllField = false
    /**
     * Field internal names taken from SELECTEDFIELD rules. Hidden and read-only rules both append
     * here, and setFieldReadOnlyByActionBuilder only checks whether a name is present.
     */
    private var readOnlyFieldList: ArrayList<String> = ArrayList()
    private var isHiddenAllField = false
    private var isHiddenOnlySelectedField = false

    private var isReadCondition = false
    private var isHiddenCondition = false
    private var isReadOnlySelectedField = false
    lateinit var mActionBuilder: TKActionBuilder
    private lateinit var mFilterFunction: TKFilterFunction
    private var subgridFieldToCoreFieldList: ArrayList<SubgridFieldToCoreField> = ArrayList()
    /**
     * Keyed by sub-grid internal name. A LinkedHashMap keeps the order in which sub-grids were
     * added.
     */
    private val tkSubGridList: MutableMap<String, Utility.SubLocalList> = LinkedHashMap()

    /**
     * Walks every SetReadOnly or SetAsHidden rule for the form. A rule applies when both
     * actionValue4 and actionValue5 are empty (everyone), when the current assigned-to user is in
     * the comma list in actionValue5, or failing that, when the user's role ID is in the comma
     * list in actionValue4. The rule must also pass checkReadOnlyCondition. Any exception is
     * printed and leaves the flags as already set.
     */
    private fun setReadOnlyFunction(mFormID: String) {
        try {
            mActionBilderFromLoad= mActionBuilder.checkActionBuilder(mFormID)
            mActionBilderFromLoad?.let {
                if(it.size>0) {
                    it.forEach {
                        if (it.readOnlyInternalName.equals("SetReadOnly",true)) {
                            // Exact string comparison, so null values fall through to the user and
                            // role branch, which needs actionValue5 and actionValue4 to be
                            // non-null.
                            if (it.actionValue4 == ""  && it.actionValue5 == "") {
                                mActionBilderReadOnlyValues = it
                                isReadCondition = checkReadOnlyCondition(it)
                            } else {
                                // split(',') does not trim, so a list such as "a, b" yields " b",
                                // and " b" only matches an identical string.
                                var actionUser = it.actionValue5!!.split(',')
                                if(actionUser.contains(TKHelper().getCurrentAssingedtoUser())) {
                                    mActionBilderReadOnlyValues = it
                                    isReadCondition = checkReadOnlyCondition(it)
                                }else {
                                    var actionRole = it.actionValue4!!.split(',')
                                    if(actionRole.contains(TKHelper().getCurrentUserInfo().roleID)) {
                                        mActionBilderReadOnlyValues = it
                                        isReadCondition = checkReadOnlyCondition(it)
                                    }
                                }
                            }
                        }else if(it.readOnlyInternalName.equals("SetAsHidden",true)){
                            if (it.actionValue4 == ""  && it.actionValue5 == "") {
                                mActionBilderReadOnlyValues = it
                                isHiddenCondition = checkReadOnlyCondition(it)
                            }else {
                                var actionUser = it.actionValue5!!.split(',')
                                if(actionUser.contains(TKHelper().getCurrentAssingedtoUser())) {
                                    mActionBilderReadOnlyValues = it
                                    isHiddenCondition = checkReadOnlyCondition(it)
                                }else {
                                    var actionRole = it.actionValue4!!.split(',')
                                    if(actionRole.contains(TKHelper().getCurrentUserInfo().roleID)) {
                                        mActionBilderReadOnlyValues = it
                                        isHiddenCondition = checkReadOnlyCondition(it)
                                    }
                                }
                            }
                        }
                        // This check runs after every rule, using the most recent matching rule.
                        // Once isHiddenCondition is true it is never reset here, so later rules
                        // add to the flags rather than replace them.
                        if(isHiddenCondition){
                            if(mActionBilderReadOnlyValues?.actionValue2.equals("ALLFIELD",true)){
                                isHiddenAllField = true
                            }else if(mActionBilderReadOnlyValues?.actionValue2.equals("SELECTEDFIELD",true)){
                                isHiddenOnlySelectedField = true
                                // actionValue3 is a comma list of field internal names. For
                                // example, "Status, Owner" becomes "Status" and "Owner" after
                                // trimming.
                                var rList = mActionBilderReadOnlyValues!!.actionValue3!!.split(",")
                                rList.forEach {
                                    readOnlyFieldList.add(it.trim())
                                }
                            }
                        }
                        if(isReadCondition){
                            if(mActionBilderReadOnlyValues?.actionValue2.equals("ALLFIELD",true)){
                                isReadOnlyAllField = true
                            }else if(mActionBilderReadOnlyValues?.actionValue2.equals("SELECTEDFIELD",true)){
                                isReadOnlySelectedField = true
                                var rList = mActionBilderReadOnlyValues!!.actionValue3!!.split(",")
                                rList.forEach {
                                    readOnlyFieldList.add(it.trim())
                                }
                            }
                        }
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when the filter finds at least one record matching the condition in
     * actionValue1 for this module and mPassId, and the rule fires on FieldOnLoad or FormOnLoad.
     * An empty result, another trigger or any exception returns false.
     */
    private fun checkReadOnlyCondition(mActionBuilderReadOnlyValues: ActionBuilderSaveValue):Boolean {
        try {
            if(mFilterFunction.getSetReadOnlyFilterCondition(mActionBuilderReadOnlyValues.actionValue1!!, mObjectModule.internalName!!,mPassId).size > 0){
                return mActionBuilderReadOnlyValues.triggerOnTypeInternalName == "FieldOnLoad" || mActionBuilderReadOnlyValues.triggerOnTypeInternalName == "FormOnLoad"
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return false
    }

    /**
     * Marks one field using the flags from setReadOnlyFunction. Hiding and read-only are decided
     * separately, so a field can end up both hidden and read-only. Flags are "1" strings, set on
     * both the form field and its Field when read-only.
     */
    private fun setFieldReadOnlyByActionBuilder(aMobileFormField:MobileFormField,aFiledType:Field) {
        try {
            if(isHiddenAllField){
                aMobileFormField.isHiddenField = "1"
                // Hiding every field also hides the save icon in the tab controller's shared view.
                TkEditFormTabController.mViews.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            }else if(isHiddenOnlySelectedField){
                readOnlyFieldList.forEach {
                    // The field's internal name is looked up from the database by fieldID for each
                    // listed name, so an empty list makes no lookup.
                    if(it ==  mDBHelper.getViewFieldDetails("Field",aMobileFormField.fieldID!!).internalName){
                    aMobileFormField.isHiddenField = "1"
                    }
                }
            }
            if(isReadOnlyAllField){
                aMobileFormField.isReadOnly = "1"
                aFiledType.isReadOnly = "1"
            }else if(isReadOnlySelectedField){
                readOnlyFieldList.forEach {
                    if(it ==  mDBHelper.getViewFieldDetails("Field",aMobileFormField.fieldID!!).internalName) {
                        aMobileFormField.isReadOnly = "1"
                        aFiledType.isReadOnly = "1"
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returns false, after an alert, when any lookup selection already appears in the named
     * sub-grid's stored rows. Rows are matched on the key made of the linked module's internal
     * name plus "ID". It returns true when there is nothing to compare, for example no sub-grids,
     * no selection or an unknown sub-grid name. It returns false on any exception.
     */
    fun linkedFilteration(aMobileSubgrid: MobileSubgrid?, lookUpPassData: LookUpPassData?): Boolean {
        try {
            if(aMobileSubgrid != null && tkSubGridList.size > 0 && lookUpPassData!=null && (lookUpPassData.selectedId)!!.size > 0
                && tkSubGridList.containsKey(aMobileSubgrid.internalName ?: "")) {
                val tkSubGridItem = tkSubGridList[aMobileSubgrid.internalName]
                if (tkSubGridItem != null && tkSubGridItem.tkSubGridAdapter!=null) {
                    var existedArray = tkSubGridItem.tkSubGridAdapter.storedData

                    val moduleName = mDBHelper.getModule("Module",aMobileSubgrid.linkedModuleID ?: "").internalName
                    // For example, one selected ID that matches one stored row gives a count of 1.
                    // That does not trigger the early exit inside the loop, but the check after
                    // the loops still alerts and returns false.
                    var MatchedCount = 0
                    lookUpPassData.selectedId?.forEach {
                        if (existedArray!=null && existedArray.size > 0) {
                            // The outer loop runs once per selected ID and this inner pass
                            // re-checks every selected ID. So with two IDs, one existing match
                            // already reaches a count of 2 and exits early.
                            lookUpPassData.selectedId?.forEach {selectedId ->
                                var filteredList = existedArray.filter{ it[moduleName+"ID"]== selectedId}
                                if (filteredList.size > 0){
                                    MatchedCount++
                                    if(MatchedCount>1){
                                        TKHelper().showAlert(mContext!!, "The selected record has already existed in the sub-grid.")
                                        return  false
                                    }
                                }
                            }

                        }

                    }
                    if (MatchedCount > 0) {
                        TKHelper().showAlert(mContext!!, "The selected record has already existed in the sub-grid.")
                        return false
                    }
                }

            }
            return true
        }catch (e:Exception){
            e.printStackTrace()
        }
        return false
    }



    /**
     * Appends one mapping that links the sub-grid's own field to its core field, with the table
     * name, the field's sub-type internal name and the sub-grid field ID. Entries are not
     * de-duplicated, and a failed lookup adds nothing.
     */
    private fun setSubgridUpdateDetails(tableName: String, aMobileSubgrid: MobileSubgrid) {
        try {
            val aMobileField = mDBHelper.getViewFieldDetails("Field", aMobileSubgrid.subgridFieldID!!)
            val aMobileFieldSubType = Utility.getFieldSubType(mDBHelper, aMobileField)

            val aMobileCoreField = mDBHelper.getViewFieldDetails("Field", aMobileSubgrid.coreFieldID!!)
            subgridFieldToCoreFieldList.add(SubgridFieldToCoreField(tableName, aMobileSubgrid.internalName, aMobileField.internalName,
                aMobileCoreField.internalName, aMobileFieldSubType.internalName, aMobileSubgrid.subgridFieldID))
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing unless both the list and its adapter are given. It attaches the adapter, then
     * enables long-press drag up or down and swipe left or right.
     */
    private fun setDragandDropEnable(mEmbEditTempRecycleView: RecyclerView?, tkSubGridAdapter: TKSubGridAdapter?) {
        if(mEmbEditTempRecycleView!=null && tkSubGridAdapter!=null) {
            try {
                mEmbEditTempRecycleView!!.setHasFixedSize(true)
                mEmbEditTempRecycleView!!.adapter = tkSubGridAdapter
                GestureManager.Builder(mEmbEditTempRecycleView)
                    .setLongPressDragEnabled(true) // enable drag on long press
                    .setSwipeFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
                    .setDragFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN) // enable drag in both directions
                    .build()
                tkSubGridAdapter!! .setDataChangeListener(object : GestureAdapter.OnDataChangeListener<LinkedHashMap<String, String>> {
                    // Removal needs no extra handling here.
                    override fun onItemRemoved(item: LinkedHashMap<String, String>, position: Int) {
                    }

                    override fun onItemReorder(item: LinkedHashMap<String, String>, fromPos: Int, toPos: Int) {
                        // redraw the rows in their new order
                        tkSubGridAdapter.notifyDataSetChanged()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    lateinit var mDBHelper: TKDbHelper
    lateinit var mFragmentManager: TKFragmentManager
    /**
     * Stores the tab controller's shared edit list in the activity, keyed by the current
     * back-stack count as a string. It then sets the controller's context flag. mContext must be a
     * TKMainActivity, or the cast throws.
     */
    override fun onBack() {
        val index = mFragmentManager.mBackStackCount
        (mContext as TKMainActivity).putEditBackStackHashMap(index.toString(), TkEditFormTabController.aCommonEditArrayList)
        TkEditFormTabController.newInstance().setMContextBool(true)
    }

    /**
     * ColorStateList.valueOf applies the one resolved color to every state, so the hint keeps the
     * same color whether focused or not.
     */
    fun setTextInputLayoutHintColor(textInputLayout: TextInputLayout, context: Context, colorIdRes: Int) {
        val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, colorIdRes))
        textInputLayout.defaultHintTextColor = colorStateList

    }

    /**
     * Zero declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}

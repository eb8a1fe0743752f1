/*
 * Handles a tap on a subgrid lookup field and picks one of three paths from the field subtype's
 * internal name. "LookupLite" reads the field's lookup rows from the database and opens a single-
 * or multi-select dialog over either the user list or a filtered lookup list. "LookupFull" fills a
 * Bundle and opens a lookup tab fragment through the fragment manager, giving it local subgrid
 * data built by setLookUpLocalData. Any other subtype shows the field's list values in a dialog.
 * Database access, dialogs and filter state all go through the shared TKSubGridFields instance,
 * and every path ends by storing the FormTag on the edit text.
 */
package com.pelronix.reilcrm.utils

import android.os.Bundle
import android.view.View

import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FiledLookUp
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListModel
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.screens.TKDynamicLookupTabController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

/**
 * Most constructor values other than the field, tag and views are used only on the LookupFull
 * path, which forwards them to setLookUpLocalData. fromAdd picks the filter mode on that path.
 */
class TKSubGridFieldsLookupClickListener(
    private val fields: TKSubGridFields,
    private val aSpinnerEDT: TextInputEditText,
    private val aFiledSubType: FieldSubType,
    private val aFiledType: Field,
    private val aTag: FormTag,
    private val aSpinnerLAY: TextInputLayout,
    private val fromAdd: Boolean,
    private val mobileSubgrid: MobileSubgrid,
    private val uniQueID: String?,
    private val tkSubGridAdapter: TKSubGridAdapter,
    private val adapterPosition: Int,
    private val subGridType: String?,
    private val itemValue: HashMap<String, String>,
    private val mFragmentManager: TKFragmentManager
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The lookup work runs on this tap (installing it as a further click listener left the
        // first tap doing nothing).
        run {
            // Both subtype checks are case-sensitive, so "lookuplite" or "LOOKUPFULL" falls
            // through to the plain list branch at the end.
            if (aFiledSubType.internalName.equals("LookupLite", ignoreCase = false)) {
                // Only the first lookup row is read for the module, security and multi-select
                // settings. An empty result skips every dialog, and only the tag is set below.
                val filedLookupIDList: ArrayList<FiledLookUp> =
                    fields.mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)
                if (filedLookupIDList.isNotEmpty()) {
                    val moduleInternalName =
                        fields.mDBHelper.getModuleInternalName("Module", filedLookupIDList[0].moduleID.toString())
                    if (moduleInternalName.isNotEmpty()) {
                        // A module named User in any casing lists users instead of filtered lookup
                        // records.
                        if (moduleInternalName.equals("User", ignoreCase = true)) {
                            var userArrayList = ArrayList<ListValue>()
                            // With no security role on the row, all assigned users are listed.
                            // Otherwise the role and user ID strings pass through TKHelper's
                            // INConditionConverts, with a null user ID sent as an empty string,
                            // and the list is limited by them.
                            if (filedLookupIDList[0].securityRoleID.isNullOrBlank()) {
                                userArrayList = fields.mDBHelper.getAssignedList()
                            } else {
                                userArrayList.addAll(
                                    fields.mDBHelper.getAssignedListSecurity(
                                        TKHelper().INConditionConverts(filedLookupIDList[0].securityRoleID ?: ""),
                                        TKHelper().INConditionConverts(filedLookupIDList[0].userID ?: "")
                                    )
                                )
                            }

                            // Only the exact string "0" gives the single-select dialog and
                            // multiSelect "0". Any other value gives the multi-select dialog and
                            // "1".
                            if (filedLookupIDList[0].isMultiselect.equals("0")) {
                                aTag.multiSelect = "0"
                                fields.customSingleDialog(aSpinnerEDT, aSpinnerLAY, userArrayList, aFiledType.fieldName)
                            } else {
                                aTag.multiSelect = "1"
                                fields.customMultiDialog(aSpinnerEDT, aSpinnerLAY, userArrayList, aFiledType.fieldName)
                            }
                        } else {
                            // Runs the shared filter function over the dynamic layout and fragment
                            // list in mode "1", then builds the lookup list for this module.
                            // myDynamicLAY must be non-null here, or the !! throws.
                            fields.mFilterFunction.getFilterFunction(
                                fields.myDynamicLAY!!,
                                fields.mFragmentList,
                                "1"
                            )
                            val mLookupList = fields.mFilterFunction.getFilterLookupList(
                                filedLookupIDList,
                                moduleInternalName
                            )
                            if (filedLookupIDList[0].isMultiselect.equals("0")) {
                                aTag.multiSelect = "0"
                                fields.customSingleDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    mLookupList,
                                    aFiledType.fieldName
                                )
                            } else {
                                aTag.multiSelect = "1"
                                fields.customMultiDialog(
                                    aSpinnerEDT,
                                    aSpinnerLAY,
                                    mLookupList,
                                    aFiledType.fieldName
                                )
                            }
                        }
                    } else {
                        // An empty module name takes the same filter-and-dialog route as a
                        // non-User module and passes the empty name to getFilterLookupList.
                        fields.mFilterFunction.getFilterFunction(
                            fields.myDynamicLAY!!,
                            fields.mFragmentList,
                            "1"
                        )
                        val mLookupList =
                            fields.mFilterFunction.getFilterLookupList(filedLookupIDList, moduleInternalName)

                        if (filedLookupIDList[0].isMultiselect.equals("0")) {
                            aTag.multiSelect = "0"
                            fields.customSingleDialog(aSpinnerEDT, aSpinnerLAY, mLookupList, aFiledType.fieldName)
                        } else {
                            aTag.multiSelect = "1"
                            fields.customMultiDialog(aSpinnerEDT, aSpinnerLAY, mLookupList, aFiledType.fieldName)
                        }
                    }
                }
                // This is set whether or not a dialog opened, so the edit text carries this
                // FormTag after any LookupLite tap.
                aSpinnerEDT.tag = aTag
            } else if (aFiledSubType.internalName.equals("LookupFull", ignoreCase = false)) {
                // This branch needs at least one lookup row with a non-null moduleID. Without one,
                // it only sets the tag.
                val filedLookupIDList: ArrayList<FiledLookUp> =
                    fields.mDBHelper.getFiledLookupIDList("FieldLookup", aFiledType.fieldID!!)
                val lookupModuleID = filedLookupIDList.firstOrNull()?.moduleID
                if (lookupModuleID == null) {
                    aSpinnerEDT.tag = aTag
                    return@run
                }
                // A new TKLookupFullFilterFunction is made on each tap instead of using
                // fields.mFilterFunction. It runs in mode "1" when adding and "2" otherwise, and
                // filterFieldValue is read only after getFilterFunction has run. A null mContext
                // throws at the !!.
                val mFilterFunction =
                    TKLookupFullFilterFunction(fields.mContext!!)
                mFilterFunction.getFilterFunction(
                    fields.myDynamicLAY!!,
                    fields.mFragmentList,
                    if (fromAdd) "1" else "2"
                )
                val mCommonFormValue = mFilterFunction.filterFieldValue
                // The module is fetched by the first row's moduleID, which was already checked to
                // be non-null.
                val mModule = fields.mDBHelper.getModule(
                    "Module",
                    lookupModuleID
                )
                // The Bundle carries the module, the field, all lookup rows, the filtered form
                // values and the multi-select flag to the fragment under these string keys.
                val mBundle = Bundle()
                mBundle.putSerializable("pass_Module", mModule)
                mBundle.putSerializable("Field", aFiledType)
                mBundle.putSerializable("mLookupList", filedLookupIDList)
                mBundle.putSerializable("CommonForm", mCommonFormValue)
                // The flag is copied as stored from the first row. The dialog paths instead set it
                // to "0" or "1".
                aTag.multiSelect = filedLookupIDList[0].isMultiselect
                mBundle.putSerializable("multi_select", filedLookupIDList[0].isMultiselect)
                // Type is 1, sent together with the earlier selection, when fields.selected_value
                // is set. Otherwise Type is 0.
                if (fields.selected_value != null) {
                    mBundle.putInt("Type", 1)
                    mBundle.putSerializable("Look_up_pass_value", fields.selected_value)
                } else {
                    mBundle.putInt("Type", 0)
                }
                val fragmentForm = TKDynamicLookupTabController()
                fragmentForm.setFromSubGridValue(true)
                // Uses the field list stored under this subgrid's InternalName when there is one,
                // and an empty list otherwise.
                val SUBGRIDFIELDS: ArrayList<MobileSubgridField> =
                    if (fields.subGridFieldsList.containsKey(mobileSubgrid.InternalName)) {
                        fields.subGridFieldsList[mobileSubgrid.InternalName]!! as ArrayList<MobileSubgridField>
                    } else {
                        ArrayList<MobileSubgridField>()
                    }
                // The fragment gets the result of setLookUpLocalData before it is shown. That
                // result is built from the views, adapter, row position, unique ID, subgrid
                // fields, type, multi-select flag and current item values.
                fragmentForm.setSubGridLookUpLocal(
                    fields.setLookUpLocalData(
                        aSpinnerLAY,
                        aSpinnerEDT,
                        fields,
                        mobileSubgrid,
                        uniQueID,
                        tkSubGridAdapter,
                        adapterPosition,
                        SUBGRIDFIELDS,
                        subGridType,
                        filedLookupIDList[0].isMultiselect,
                        itemValue
                    )
                )
                // Shows the lookup fragment under the name TKDynamicLookupTabController and passes
                // it the Bundle built above.
                mFragmentManager.updateContent(
                    fragmentForm,
                    "TKDynamicLookupTabController",
                    mBundle
                )
                aSpinnerEDT.tag = aTag
            } else {
                // Any other subtype reads a plain list. The field's list ID selects both the list
                // settings and the values shown in the dialog.
                val fieldListId: String = fields.mDBHelper.getFieldListID("FieldList", aFiledType.fieldID!!)
                val list: ArrayList<ListModel> = fields.mDBHelper.getListData("List", fieldListId)
                val dialogDataList = fields.mDBHelper.getListValue("ListValue", fieldListId)
                // The first list row decides single or multi select. With no list row, a
                // single-select dialog still opens over whatever values were read.
                if (list != null && list.isNotEmpty()) {
                    if (list[0].isMultiselect.equals("0")) {
                        aTag.multiSelect = "0"
                        fields.customSingleDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            dialogDataList,
                            aFiledType.fieldName
                        )
                    } else {
                        aTag.multiSelect = "1"
                        fields.customMultiDialog(
                            aSpinnerEDT,
                            aSpinnerLAY,
                            dialogDataList,
                            aFiledType.fieldName
                        )
                    }
                } else {
                    aTag.multiSelect = "0"
                    fields.customSingleDialog(
                        aSpinnerEDT,
                        aSpinnerLAY,
                        dialogDataList,
                        aFiledType.fieldName
                    )
                }
                aSpinnerEDT.tag = aTag
            }

        }
    }

}

package com.pelronix.reilcrm.adapter.subgrid

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.subgrid.SecurityRoleForMobileSubgrid
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.screens.TKDynamicTabController
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.utils.Utility.SubGridType
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import com.thesurix.gesturerecycler.GestureViewHolder
import java.io.Serializable

/**
 * Binds one sub-grid row. The row's edit, done and highlight state lives as string flags in the
 * row's map, so it survives rebinds and recycling.
 */
class ViewHolder<Any>(itemView: View) : GestureViewHolder<LinkedHashMap<String, String>>(itemView), CommonValues, FieldLookupListener{

    lateinit var mContext: Context

    lateinit var subGrid: MobileSubgrid
    private lateinit var filterFieldsList: LinkedHashSet<Utility.SpanPosition>
    lateinit var tkSubGridAdapter: TKSubGridAdapter
    lateinit var mDBHelper: TKDbHelper
    var mEditBack: onEditBack? = null
    lateinit var mActionbuilderID: String
    lateinit var mFilterID: String
    private var mActionColorCode: String? = null
    private var fromEdit: Boolean = false
    private var llDynamicParent: LinearLayout? = null
    private var gridLayout: GridLayout? = null
    private var aFormID: String? = null
    var imgTask: ImageView? = null
    private var imgEdit: ImageView? = null
    private var imgDelete: ImageView? = null
    private var imgDone: ImageView? = null
    private var imgCancel: ImageView? = null
    private lateinit var MobileSubgridFieldLists: ArrayList<MobileSubgridField>
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    private lateinit var tKSubGridFields: TKSubGridFields
    lateinit var mFilterFunction: TKFilterFunction
    private lateinit var mActionBuilder: TKActionBuilder
    private var aSecurityRoleForMobileSubgrid: SecurityRoleForMobileSubgrid? = null

    private var llBgLayout: LinearLayout? = null
    private var editFocus : EditText ?= null
    lateinit var subGridType: String
    private lateinit var subGridCustomizeForLocal: ArrayList<MobileSubgridField>
    private var tvCount: AppCompatTextView? = null

    /**
     * Rebuilds the row from itemValue and writes state flags back into it, so the next bind
     * follows on. Any exception is printed and swallowed, which can leave the row only partly
     * built.
     */
    fun creatView(itemValue: HashMap<String, String>) {

        try {

            Handler().post { }

            // Set before any field is generated below, so it points at this row's container and
            // not at a recycled one.
            tKSubGridFields.setParetLayoutForLookUp(llDynamicParent)

            if(itemValue.containsKey("AutoCountNumber") && subGrid.isShowSerialNo.equals("1")) {
                tvCount?.text = itemValue["AutoCountNumber"].orEmpty()
                tvCount?.visibility = View.VISIBLE
            }
            // This runs after the serial-number block, so when both options are on, the sequence
            // number is what tvCount shows.
            if(itemValue.containsKey("AutoSequenceNo") && subGrid.isEnableRowReOrder.equals("1")) {
                // A blank sequence gets the row's 1-based position, so index 2 becomes "3". If the
                // map isn't found in the adapter data, indexOf gives -1 and the value becomes "0".
                if(itemValue["AutoSequenceNo"].isNullOrBlank()) {
                    itemValue["AutoSequenceNo"] = (tkSubGridAdapter.getData().indexOf(itemValue) + 1).toString()
                }
                tvCount?.text = itemValue["AutoSequenceNo"].orEmpty()
                tvCount?.visibility = View.VISIBLE
            }

            // Shown by default. The edit-state branches below and the security-role check can hide
            // it again.
            imgDelete?.visibility = View.VISIBLE

            var taskAvailable = ArrayList<HashMap<String,String>>()
            // Linked tasks are looked up only in edit mode, by the row's "<internalName>ID" value.
            // The result also decides what the task icon does on click.
            if(fromEdit && itemValue.containsKey(subGrid.internalName + "ID")) {
                val taskID = itemValue[subGrid.internalName + "ID"]
                taskAvailable = mDBHelper.getIsTaskAvailable("Task",taskID!!,subGrid.mobileSubgridModuleID)
                if(taskAvailable.size > 0) {
                    imgTask?.visibility = View.VISIBLE
                }
            }

            // For a row already opened from edit, "isDoneVisible" = "0" means view mode. Any other
            // value shows done/cancel and pins the flag to "1".
            if(subGrid.isShowEditIcon == "1" && fromEdit && subGrid.isFieldEnabled!! == "1" && itemValue["isFromEdit"] == "1") {

                if(itemValue.containsKey("isDoneVisible") && itemValue["isDoneVisible"] == "0") {
                    if(taskAvailable.size > 0 && fromEdit) {
                        imgTask?.visibility = View.VISIBLE
                    }
                    imgEdit?.visibility = View.VISIBLE
                    imgDelete?.visibility = View.VISIBLE
                    imgDone?.visibility = View.GONE
                    imgCancel?.visibility = View.GONE
                } else {
                    llBgLayout?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                    itemValue["isDoneVisible"] = "1"
                    imgTask?.visibility = View.GONE
                    imgEdit?.visibility = View.GONE
                    imgDelete?.visibility = View.GONE
                    imgDone?.visibility = View.VISIBLE
                    imgCancel?.visibility = View.VISIBLE
                }
            } else if(subGrid.isShowEditIcon == "1" && fromEdit){
                itemValue.put("isFromEdit","1")
                itemValue["isDoneVisible"] = "0"
                subGrid.isFieldEnabled = "0"

                if(taskAvailable.size > 0 && fromEdit) {
                    imgTask?.visibility = View.VISIBLE
                }
                imgEdit?.visibility = View.VISIBLE
                imgDone?.visibility = View.GONE
                imgCancel?.visibility = View.GONE
            }

            // A new row not yet confirmed with Done overrides the branches above and opens in edit
            // mode. This has to run after them to win.
            if( aType == "1" &&  fromEdit && subGrid.isShowEditIcon == "1"  && itemValue.containsKey("SubgridNewRecord") && itemValue["_Done_Click"] != "1") {
                itemValue.put("isFromEdit","0")
                subGrid.isFieldEnabled = "1"
                imgTask?.visibility = View.GONE
                imgEdit?.visibility = View.GONE
                imgDelete?.visibility = View.GONE
                imgDone?.visibility = View.VISIBLE
                imgCancel?.visibility = View.VISIBLE
            }

            // Set by the edit icon click. It forces edit mode on the rebind that notifyItemChanged
            // triggers.
            if(itemValue.containsKey("SubgridEditIconRecord")  && itemValue["SubgridEditIconRecord"] == "1") {
                llBgLayout?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                itemValue["isDoneVisible"] = "1"
                imgTask?.visibility = View.GONE
                imgEdit?.visibility = View.GONE
                imgDelete?.visibility = View.GONE
                imgDone?.visibility = View.VISIBLE
                imgCancel?.visibility = View.VISIBLE
            } else if(!itemValue.containsKey("SubgridEditIconRecord") && !itemValue.containsKey("SubgridNewRecord") && itemValue.containsKey("isFromEdit")) {
                itemValue["SubgridEditIconRecord"] = "0"
            }

            /**************************************** Code for SubGrid Highlight_Start *****************************************/
            if (subGridType.equals(SubGridType.Independent.name, true) && fromEdit) {
                getActionColor()
                // The filter is evaluated only until Done is clicked. After that, the value the
                // done handler stored in "is_HighLight_" is reused.
                if (!mActionbuilderID.equals("") && !mFilterID.equals("") && !itemValue.containsKey("_Done_Click") && itemValue["_Done_Click"] != "1") {
                    mFilterFunction.setSubGridItemValue(itemValue)
                    val firsKeyValue = subGrid.internalName + "ID"
                    val idList = mFilterFunction.getFilterSubgrid(mFilterID!!, subGrid.internalName.orEmpty(), itemValue[firsKeyValue].orEmpty())
                    if (idList != null && idList.size > 0) {
                        getActionColor()
                        itemValue["is_HighLight_"] = "1"
                    } else {
                        itemValue["is_HighLight_"] = "0"
                    }
                }

                if (itemValue.containsKey("is_HighLight_") && itemValue["is_HighLight_"] == "1") {
                    // Color.parseColor throws on a malformed code. That lands in the outer catch
                    // and skips the rest of the row's build.
                    llDynamicParent?.setBackgroundColor(Color.parseColor(if (!mActionColorCode.isNullOrBlank()) mActionColorCode else "#FFFFFF"))
                    llBgLayout?.setBackgroundColor(Color.parseColor(if (!mActionColorCode.isNullOrBlank()) mActionColorCode else "#FFFFFF"))
                } else {
                    llDynamicParent?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
                    if (itemValue.containsKey("SubgridEditIconRecord") && itemValue["SubgridEditIconRecord"] == "1") {
                        llBgLayout?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                    } else {
                        llBgLayout?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
                    }
                }
            }
            /**************************************** Code for SubGrid Highlight_End *****************************************/
            imgEdit?.setOnClickListener {
                // Clicking edit keeps the row from being highlighted while it is edited.
                itemValue.put("SubgridEditIconRecord", "1")
                subGrid.isFieldEnabled = "1"

                setAEditFocus(editFocus)

                val firsKeyValue = subGrid.internalName + "ID"
                itemValue["is_HighLight_"] = "0"

                // Snapshot taken before editing, keyed by the row ID, so Cancel can restore it.
                tkSubGridAdapter.saveOldValue(firsKeyValue, subGridItemList[adapterPosition])
                tkSubGridAdapter.notifyItemChanged(adapterPosition)
            }

            imgDone?.setOnClickListener {
                itemValue["_Done_Click"] = "1"

                subGrid.isFieldEnabled = "0"
                itemValue["SubgridEditIconRecord"] = "0"
                // Done moves the row to the top first. The highlight is then recomputed from the
                // row's current values, not from the ID lookup used on bind.
                moveToTop(adapterPosition, tkSubGridAdapter.getData())

                if (subGrid.isEnableRowReOrder.equals("1")) {
                    tkSubGridAdapter.reorderItemsonDrag()
                }
                if (subGridType.equals(SubGridType.Independent.name, true)) {
                    getActionColor()
                    val linkHashMap = subGridItemList[adapterPosition]

                    if (!mActionbuilderID.equals("") && !mFilterID.equals("")) {
                        val firsKeyValue = subGrid.internalName + "ID"
                        if (mFilterFunction.getFilterSubgridItem(mFilterID!!, subGrid.internalName.orEmpty(), linkHashMap)) {
                            getActionColor()
                            itemValue["is_HighLight_"] = "1"
                        } else {
                            itemValue["is_HighLight_"] = "0"
                        }
                    } else {
                        itemValue["is_HighLight_"] = "0"
                    }
                } else {
                    itemValue["is_HighLight_"] = "0"
                }
            }

            imgCancel?.setOnClickListener {
                itemValue["SubgridEditIconRecord"] = "0"
                // Existing rows are restored from the snapshot. If there is no snapshot, the row
                // stays as edited. New rows have nothing to restore, so they are deleted.
                if (!itemValue.containsKey("SubgridNewRecord")) {
                    TKHelper().hideKeyboard(mContext)

                    subGrid.isFieldEnabled = "0"
                    val firsKeyValue = subGrid.internalName + "ID"
                    if (subGridItemList[adapterPosition].containsKey(firsKeyValue)) {
                        val oldValue = tkSubGridAdapter.getOldValue(firsKeyValue, subGridItemList[adapterPosition][firsKeyValue])
                        if (oldValue != null) {
                            subGridItemList[adapterPosition] = oldValue
                            tkSubGridAdapter.notifyItemChanged(adapterPosition)
                        }
                    }
                } else {
                    deleteIconFunction(itemValue)
                }
            }

            imgDelete?.setOnClickListener {
                itemValue["SubgridEditIconRecord"] = "0"
                deleteIconFunction(itemValue)
            }

            imgTask?.setOnClickListener {
                val taskEditModule = "15100000-0000-0000-0000-151000000009"
                val taskForm = mDBHelper.getFormViewWithModule(taskEditModule, 0)
                val module = mDBHelper.getModule("Module", taskEditModule )
                val mTabletView = mDBHelper.getcurrentModuleView(taskForm.viewID ?: "", "MobileView", true)
                // One linked task opens that task's edit form (type "1"). Several open a list
                // (type "2"). None hides the icon.
                if(taskAvailable.size == 1) {
                    // Failures in onBack are only logged, so navigation still goes ahead.
                    try {
                        mEditBack.let {
                            it?.onBack()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val args = Bundle()
                    args.putString("AssociatedMobileFormID", taskForm.formID)
                    args.putString("AssociatedTabletFormID", taskForm.formID)
                    args.putSerializable("pass_Module", module as Serializable)
                    args.putString("type", "1")
                    args.putString("pass_id",taskAvailable[0]["TaskID"])
                    args.putString("pass_record_name", taskAvailable[0].get("TaskName"))
                    args.putSerializable("Pass_mobile_view", mTabletView as Serializable)
                    args.putSerializable("Pass_tab", "" as Serializable)
                    args.putSerializable("EntityContext", "" as Serializable)
                    args.putSerializable("Task", "Task" as Serializable)
                    args.putSerializable("_FRom_SubGrid", true as Serializable)
                    val mTkEditFormTabController = TkEditFormTabController()
                    mFragmentManager.updateContent(mTkEditFormTabController, "TkEditFormTabController", args)

                } else if (taskAvailable.size > 1) {
                    try {
                        mEditBack.let {
                            it?.onBack()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val mBundle = Bundle()
                    mBundle.putString("business_ID", businessId);
                    mBundle.putString("SCREEN", mModule.internalName);
                    mBundle.putString("AssociatedMobileFormID", taskForm.formID)
                    mBundle.putString("mobile_view", taskForm.formID)
                    mBundle.putSerializable("pass_Module", module as Serializable)
                    mBundle.putString("type", "2")
                    mBundle.putSerializable("from_Module", mModule as Serializable)
                    mBundle.putString("Task", "Task")
                    mBundle.putSerializable("Task Module", module as Serializable)
                    mBundle.putSerializable("_FRom_SubGrid", true as Serializable)
                    val dynamicTabController = TKDynamicTabController()

                    mFragmentManager.updateContent(dynamicTabController, "TKDynamicTabController", mBundle)
                } else {
                    imgTask?.visibility = View.GONE
                }
            }

            // Delete is hidden for independent grids whose role has isDelete "0". The user type
            // compared here is exempt from that rule.
            if (aSecurityRoleForMobileSubgrid != null && subGridType.equals(SubGridType.Independent.name, true) && !TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {
                if (aSecurityRoleForMobileSubgrid?.isDelete.equals("0")) {
                    imgDelete?.visibility = View.GONE
                }
            }

            val mobileSubgridFields = mDBHelper.getSubGridColumns(mobileSubgridID = subGrid.mobileSubgridID!!)
            // Non-numeric or null rows/columns throw, and the outer catch then leaves the row
            // empty.
            val columns = Integer.parseInt(subGrid.columns!!)
            val rows = Integer.parseInt(subGrid.rows!!)


            gridLayout?.columnCount = columns
            gridLayout?.rowCount = rows

            // Every cell is visited. For example, 2 rows × 3 columns checks 6 cells, skipping
            // those listed in notCreatList. If notCreatList is null, the !! throws and no cells
            // are built.
            for (row in 0..rows - 1) {

                for (column in 0..columns - 1) {

                    val notCreatListTemp = notCreatList?.filter { it.row == row && it.column == column }

                    if (notCreatListTemp!!.size == 0) {
                        val mobileSubgridField = Utility.forRetrievingCellForSubgridField(row, column, subGridCustomizeForLocal)
                        val collGridLayoutParams = Utility.generaterLayoutParamForSubGrid(row, column, filterFieldsList, columns!!, mobileSubgridFields)

                        for (gridLayoutParams in collGridLayoutParams) {
                            uiFieldgenerater(mobileSubgridField, gridLayout!!, gridLayoutParams, subGrid, itemValue,subGridType)
                        }
                    }
                }
            }
            if (llDynamicParent != null) {
                val linearParas = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Clears what a recycled holder showed before the grid is attached again.
                llDynamicParent?.removeAllViews()
                llDynamicParent?.addView(gridLayout, linearParas)

                // The action builder runs only when the row isn't carrying lookup data.
                if (!MobileSubgridFieldLists.isNullOrEmpty() &&
                                !itemValue.containsKey("isLookUpDataPassed") &&
                                !itemValue.containsKey("isLookFiledName")) {
                    mActionBuilder.getActionBuilderSubGridFieldList(llDynamicParent!!, MobileSubgridFieldLists, itemValue, aFormID!!,aType)
                }
            }

            removeLookupKey(itemValue)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

/*
 * Binds one sub-grid row map into a gesture-enabled list holder. Each bind clears a GridLayout,
 * rebuilds inflated cell views from the field layout, fills them from the row or field defaults,
 * and attaches listeners that write edits back into the same map inside the adapter's data list.
 * The row moves between a read state and an editing state through marker keys in the map
 * (isFromEdit, isDoneVisible, SubgridEditIconRecord, SubgridNewRecord, _Done_Click), and the Edit,
 * Done, Cancel and Delete icons change those markers and ask the adapter to rebind. Every write
 * goes through updateValuesForSubgrid, which finds the row by position and ID column, and lookup
 * picks come back through onFiledLookupUpdate. Highlighting, colours and role limits come from
 * local database rules read in the constructor and on each bind.
 */
package com.pelronix.reilcrm.adapter.subgrid

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.ActionBuilderSaveValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileViewListField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.subgrid.SecurityRoleForMobileSubgrid
import com.pelronix.reilcrm.screens.TKActionBuilder
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKEditFormFragment
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import com.thesurix.gesturerecycler.GestureViewHolder
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import androidx.core.content.ContextCompat
import com.pelronix.reilcrm.screens.TKDynamicTabController
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.utils.Utility.SubGridType
import java.io.Serializable
import com.pelronix.reilcrm.webservice.DBCommonValues
import java.util.Collections
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import android.app.Activity
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.pojo.ListValue
import com.github.florent37.viewtooltip.ViewTooltip
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import com.pelronix.reilcrm.pojo.FieldOption
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.preference.TKPrefs
import java.io.File

// View holder for one subgrid row: wires the row's views, helpers and security role together.
class ViewHolder<T> :  GestureViewHolder<LinkedHashMap<String, String>>, CommonValues, FieldLookupListener {

    /**
     *Declared Variable
     */
    val view: View
    /**
     * Fields passed in as the list argument. creatView hands them to the action builder along with
     * the rebuilt cells, but only when the list is non-empty and the row is not being rebound
     * after a lookup pick.
     */
    val mobileSubgridFieldLists:ArrayList<MobileSubgridField>?
    val mContext: Context
    /**
     * Local database access used for rule IDs, task lookups, field definitions, grid columns,
     * record removal and attachment clean-up.
     */
    val mDBHelper: TKDbHelper
    val mModule: Module
    /**
     * Form type as passed in; the constructor copies it into aType, and the binding and the action
     * builder read aType rather than this value.
     */
    val mType: String
    /**
     * Cell container inside the row view. Each bind empties it, sizes it from the sub-grid's
     * Columns and Rows, fills it with one inflated view per layout spec, and then re-adds it under
     * llDynamicParent.
     */
    var gridLayout: GridLayout?= null
    val mFragmentManager: TKFragmentManager


    /**
     * Sub-grid definition. Its IsFieldEnabled flag is written by the binding and by the icon
     * handlers, so that state lives on this object rather than in the row map, and each later read
     * sees whichever of them wrote last.
     */
    val subGrid: MobileSubgrid
    /**
     * Span data given to Utility.generaterLayoutParamForSubGrid to build the layout specs for each
     * cell.
     */
    val filterFieldsList: LinkedHashSet<Utility.SpanPosition>?
    val notCreatList: LinkedHashSet<Utility.NotCreate>?
    val subGridType: String

    /**
     * Field layout that Utility.forRetrievingCellForSubgridField searches by row and column to
     * find the field shown in a cell; a cell with no field gets an empty placeholder view.
     */
    val subGridCustomizeForLocal: ArrayList<MobileSubgridField>
    /**
     * Row maps of the sub-grid. Every value write picks a row here by adapter position and then
     * checks its ID column before changing anything.
     */
    var subGridItemList:MutableList<LinkedHashMap<String, String>>
    /**
     * Adapter that owns the rows; the holder asks it to rebind, move or clear rows, and keeps edit
     * snapshots, the focus field and the auto sequence counter there.
     */
    val tkSubGridAdapter: TKSubGridAdapter

    /**
     * Builder for lookup, date, option and attachment widgets. The constructor registers this
     * holder as its lookup listener and gives it the add and edit fragments.
     */
    val tKSubGridFields: TKSubGridFields

    /**
     * Form mode flags. Text, lookup, date and option cells fill stored or default values only in
     * add mode (fromAdd without fromEdit) or edit mode (fromEdit without fromAdd); with both or
     * neither set, those cells get listeners but no value.
     */
    val fromAdd: Boolean
    val fromEdit: Boolean
    /**
     * Display settings for linked cells; the first entry whose field ID matches decides the font
     * colour, font and size of the value label.
     */
    val aViewList : ArrayList<MobileViewListField>?
    val tkAddFormFragment : TKAddFormFragment?
    val tkEditFormFragment : TKEditFormFragment?
    val isReadOnly: String?

    var mMediaFieldName : MutableSet<FileType>
    /**
     * Replaced in the constructor by this row's own focus field, so the argument passed in is not
     * what it holds afterwards.
     */
    var aEditFocus: EditText?=null
    /**
     * Collects rows removed through the delete or cancel icons that do not carry the
     * SubgridNewRecord marker; new rows are dropped without being recorded here.
     */
    val mDeletedItemList: ArrayList<LinkedHashMap<String, String>>
    /**
     * Callback run before a task screen is opened; a null value is skipped, and an exception it
     * throws is printed while the navigation still goes ahead.
     */
    val mEditBack: onEditBack?
    val businessId: String?

    var aFormID: String? = ""
    /**
     * Trigger rule ID found for the sub-grid's parent field and this form, or an empty string when
     * there is none; together with mFilterID it turns on the filter-based row highlight.
     */
    var mActionbuilderID: String = ""
    /**
     * Filter looked up only when a trigger rule exists; an empty value turns off the filter-based
     * highlight both in creatView and in the Done handler.
     */
    var mFilterID: String = ""
    /**
     * Save descriptors of Independent sub-grid cells keyed by field internal name; a field with no
     * internal name is stored under an empty key, and a later cell with the same name replaces the
     * earlier entry.
     */
    var mFilterHashmap: HashMap<String, CommonSaveValue> = HashMap()
    /**
     * Colour code from the last matching colour-change rule found by getActionColor; it keeps its
     * previous value when no rule matches, and a blank value makes highlighted rows use #FFFFFF.
     */
    var mActionColorCode: String = ""


    private val aTKSecurityRole: TKSecurityRole by lazy {
        TKSecurityRole(mContext)
    }

    // Layout
    var llDynamicParent: LinearLayout? = null
    /**
     * Row icons. The read state shows edit and delete, plus task when related tasks exist; the
     * editing state shows done and cancel and hides the rest.
     */
    var imgTask: ImageView? = null
    var imgEdit: ImageView? = null
    var imgDelete: ImageView? = null
    var imgDone: ImageView? = null
    var imgCancel: ImageView? = null
    /**
     * Row background; set to colorAccent while the row is being edited and to the action colour
     * when the row is highlighted.
     */
    var llBgLayout: LinearLayout? = null

    /**
     * Evaluates the highlight filter against a row, by the row's ID during binding and against the
     * row map itself after Done.
     */
    var mFilterFunction: TKFilterFunction
    /**
     * Counter label showing AutoCountNumber or, when row reordering is on, AutoSequenceNo; the
     * sequence number wins when both apply because it is set second.
     */
    var tvCount: AppCompatTextView?=null
    /**
     * Focus field of this row, handed to the adapter when an Edit click starts editing.
     */
    private var editFocus : EditText ?= null

    /**
     * Rule engine queried for the rules of each field and run over the rebuilt cells at the end of
     * a bind.
     */
    var mActionBuilder: TKActionBuilder
    /**
     * Rules of the field most recently built by uiFieldgenerater; each field overwrites it, and
     * the date builders receive the list current at that moment.
     */
    var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?= null

    /**
     * Device height from TKHelper, compared with image size values when a linked image is shown.
     */
    var mScreenSize = 0

    /** The form's type the action builder runs the row's rules for ("1" add, "2" update). */
    var aType: String = ""

    /**
     * Role limits for this sub-grid; null means no role limit is applied to the icons or to cell
     * editing.
     */
    var aSecurityRoleForMobileSubgrid: SecurityRoleForMobileSubgrid? =null



    /**
     * Stores the collaborators, looks up the row views, hooks this holder into tKSubGridFields,
     * and reads the trigger rule, filter and security role once, so every later bind of this
     * holder reuses them.
     */
    constructor(
        view: View,
        list: ArrayList<MobileSubgridField>?,
        mContext: Context,
        mDBHelper: TKDbHelper,
        mModule: Module,
        mType: String,
        mFragmentManager: TKFragmentManager,
        subGrid: MobileSubgrid,
        filterFieldsList: LinkedHashSet<Utility.SpanPosition>?,
        notCreatList: LinkedHashSet<Utility.NotCreate>?,
        subGridType: String,
        subGridCustomizeForLocal: ArrayList<MobileSubgridField>,
        subGridItemList: MutableList<LinkedHashMap<String, String>>,
        tkSubGridAdapter: TKSubGridAdapter,
        tKSubGridFields: TKSubGridFields,
        fromAdd: Boolean,
        fromEdit: Boolean,
        aViewList: ArrayList<MobileViewListField>?,
        tkAddFormFragment: TKAddFormFragment?,
        tkEditFormFragment: TKEditFormFragment?,
        isReadOnly: String?,
        mMediaFieldName: MutableSet<FileType>,
        mFromID: String?,
        aEditFocus: EditText?,
        mDeletedItemList: ArrayList<LinkedHashMap<String, String>>,
        mEditBack: onEditBack?,
        businessId : String?
    ): super(view) {

        this.view = view
        this.mobileSubgridFieldLists = list
        this.mContext = mContext
        this.mDBHelper = mDBHelper
        this.mModule = mModule
        this.mType = mType
        this.mFragmentManager = mFragmentManager
        this.subGrid = subGrid
        this.filterFieldsList = filterFieldsList
        this.notCreatList = notCreatList
        this.subGridType = subGridType
        this.subGridCustomizeForLocal = subGridCustomizeForLocal
        this.subGridItemList = subGridItemList
        this.tkSubGridAdapter = tkSubGridAdapter
        this.tKSubGridFields = tKSubGridFields

        this.fromAdd = fromAdd
        this.fromEdit = fromEdit
        this.aViewList = aViewList
        this.tkAddFormFragment = tkAddFormFragment
        this.tkEditFormFragment = tkEditFormFragment
        this.isReadOnly = isReadOnly
        this.mMediaFieldName = mMediaFieldName
        this.aEditFocus = aEditFocus
        this.mDeletedItemList = mDeletedItemList
        this.mEditBack = mEditBack
        this.businessId = businessId


        // creatView compares aType, not mType, with "1", and passes aType to the action builder.
        aType = this.mType

        /**
         *LAYOUT ASSIGN
         */

        llDynamicParent = view.findViewById<LinearLayout>(R.id.llDynamicParent)

        gridLayout = view.findViewById<GridLayout>(R.id.gridLayout)
        imgTask = view.findViewById<ImageView>(R.id.imgTask)
        imgEdit = view.findViewById<ImageView>(R.id.imgEdit)
        imgDelete = view.findViewById<ImageView>(R.id.ivDelete)
        imgDone = view.findViewById<ImageView>(R.id.imgDone)
        imgCancel = view.findViewById<ImageView>(R.id.img_cancel)
        mFilterFunction = TKFilterFunction(mContext)

        llBgLayout = view.findViewById<LinearLayout>(R.id.llBgLayout)
        editFocus = view.findViewById<EditText>(R.id.tvSubgrid_edit_focus)

        tvCount = view.findViewById<AppCompatTextView>(R.id.tv_Count)

        mActionBuilder = TKActionBuilder(mContext)

        mActionBilderSaveValue = ArrayList<ActionBuilderSaveValue>()

        // Lookups built later in creatView report the chosen value to this listener, which routes
        // it into updateValuesForSubgrid through updateFromLookUp.
        this.tKSubGridFields.setFieldLookupListener(this)
        this.tKSubGridFields.setTkAddFormFragmentInstant(this.tkAddFormFragment)
        this.tKSubGridFields.setTkEditFormFragmentInstant(this.tkEditFormFragment)
        // Read once here and kept for setViewImage's size comparisons.
        mScreenSize = TKHelper().getDeviceHeight(mContext)

        aFormID = mFromID
        val parent_id =  this .subGrid.ParentFieldID
        // checkActionBuilder receives empty strings for a null parent field ID or form ID; only a
        // non-empty result leads to the filter lookup on the next line.
        mActionbuilderID = mDBHelper.checkActionBuilder("TriggerBuilder", parent_id ?: "", mFromID ?: "")
        if(mActionbuilderID != "")
            mFilterID = mDBHelper.checkFilterbyID("Filter", mActionbuilderID)

        this.aEditFocus = view.findViewById<EditText>(R.id.tvSubgrid_edit_focus)

        // Resolve the security role that applies to this subgrid
        val subgridMediaFieldName =  mDBHelper.getSubgridSecurityRoleArrayList(mobileSubgridID = subGrid.MobileSubgridID ?: "")
        aSecurityRoleForMobileSubgrid = TKHelper().checkSubgridSecurityRole(mContext, subgridMediaFieldName)

    }

    /**
     * Binds one row map: sets the counter, works out the icon state from the marker keys, applies
     * highlight colours, attaches icon handlers, rebuilds every grid cell from the map, runs the
     * action builder and finally clears the lookup markers. Any exception is printed and ends the
     * bind at that point, leaving the parts already done in place.
     */
    fun creatView(itemValue: HashMap<String, String>) {

        try {

            Handler().post { }

            // Gives the field builder the parent layout it uses for lookups before any cell is
            // built.
            tKSubGridFields.setParetLayoutForLookUp(llDynamicParent)

            // Serial numbers show only when the sub-grid enables them and the row carries an
            // AutoCountNumber key.
            if(itemValue.containsKey("AutoCountNumber") && subGrid.IsShowSerialNo.equals("1")) {
                tvCount?.text = itemValue["AutoCountNumber"].orEmpty()
                tvCount?.visibility = View.VISIBLE
            }
            // A blank AutoSequenceNo is filled from the row's place in the adapter data, counted
            // from one: the third row gets "3". indexOf compares map contents, so two rows with
            // equal contents both get the first one's number.
            if(itemValue.containsKey("AutoSequenceNo") && subGrid.IsEnableRowReOrder.equals("1")) {
                if(itemValue["AutoSequenceNo"].isNullOrBlank()) {
                    itemValue["AutoSequenceNo"] = (tkSubGridAdapter.getData().indexOf(itemValue) + 1).toString()
                }
                tvCount?.text = itemValue["AutoSequenceNo"].orEmpty()
                tvCount?.visibility = View.VISIBLE
            }

            // Delete starts visible on every bind; the state branches and the role check below may
            // hide it again.
            imgDelete?.visibility = View.VISIBLE

            // Tasks are looked up only on the edit form for rows that carry the sub-grid's ID
            // column. The task icon's click handler captures this list, so it acts on the tasks
            // found at bind time.
            var taskAvailable = ArrayList<HashMap<String,String>>()
            if(fromEdit && itemValue.containsKey(subGrid.InternalName + "ID")) {
                val taskID = itemValue[subGrid.InternalName + "ID"]
                taskAvailable = mDBHelper.getIsTaskAvailable("Task",taskID!!,subGrid.MobileSubgridModuleID)
                if(taskAvailable.size > 0) {
                    imgTask?.visibility = View.VISIBLE
                }
            }

            // Row already marked isFromEdit "1" while editing is enabled on the sub-grid:
            // isDoneVisible "0" keeps the read state; any other value, including a missing key,
            // switches to the editing state and writes isDoneVisible "1".
            if(subGrid.IsShowEditIcon == "1" && fromEdit && subGrid.IsFieldEnabled!! == "1" && itemValue["isFromEdit"] == "1") {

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
            } else if(subGrid.IsShowEditIcon == "1" && fromEdit){
                // Reached on the edit form when the row is not marked isFromEdit "1" or editing is
                // off. The row gets the read state and IsFieldEnabled is written "0", so later
                // binds also land here until an Edit click or a new row sets it back to "1".
                itemValue.put("isFromEdit","1")
                itemValue["isDoneVisible"] = "0"
                subGrid.IsFieldEnabled = "0"

                if(taskAvailable.size > 0 && fromEdit) {
                    imgTask?.visibility = View.VISIBLE
                }
                imgEdit?.visibility = View.VISIBLE
                imgDone?.visibility = View.GONE
                imgCancel?.visibility = View.GONE
            }

            // New rows on the edit form with form type "1" stay in the editing state until Done is
            // pressed; this also switches IsFieldEnabled back on for the sub-grid.
            if( aType == "1" &&  fromEdit && subGrid.IsShowEditIcon == "1"  && itemValue.containsKey("SubgridNewRecord") && itemValue["_Done_Click"] != "1") {
                itemValue.put("isFromEdit","0")
                subGrid.IsFieldEnabled = "1"
                imgTask?.visibility = View.GONE
                imgEdit?.visibility = View.GONE
                imgDelete?.visibility = View.GONE
                imgDone?.visibility = View.VISIBLE
                imgCancel?.visibility = View.VISIBLE
            }

            // An Edit click leaves SubgridEditIconRecord "1", which forces the editing state
            // whatever the branches above decided.
            if(itemValue.containsKey("SubgridEditIconRecord")  && itemValue["SubgridEditIconRecord"] == "1") {
                llBgLayout?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                itemValue["isDoneVisible"] = "1"
                imgTask?.visibility = View.GONE
                imgEdit?.visibility = View.GONE
                imgDelete?.visibility = View.GONE
                imgDone?.visibility = View.VISIBLE
                imgCancel?.visibility = View.VISIBLE
            } else if(!itemValue.containsKey("SubgridEditIconRecord") && !itemValue.containsKey("SubgridNewRecord") && itemValue.containsKey("isFromEdit")) {
                // Rows marked isFromEdit with neither marker get SubgridEditIconRecord "0", which
                // uiFieldgenerater then copies into each field's isFieldEnabledSubGrid, leaving
                // the cells disabled.
                itemValue["SubgridEditIconRecord"] = "0"
            }

            /**************************************** Code for SubGrid Highlight_Start *****************************************/
            if (subGridType.equals(SubGridType.Independent.name, true) && fromEdit) {
                // Refreshes mActionColorCode before colours are applied, so a changed colour rule
                // shows on the next bind.
                getActionColor()
                // The filter runs only for rows never confirmed with Done; confirmed rows keep the
                // is_HighLight_ value the Done handler stored.
                if (!mActionbuilderID.equals("") && !mFilterID.equals("") && !itemValue.containsKey("_Done_Click") && itemValue["_Done_Click"] != "1") {
                    mFilterFunction.setSubGridItemValue(itemValue)
                    val firsKeyValue = subGrid.InternalName + "ID"
                    // The filter is queried with the row's own value from its <InternalName>ID
                    // column, and any non-empty result marks the row highlighted.
                    val idList = mFilterFunction.getFilterSubgrid(mFilterID!!, subGrid.InternalName.orEmpty(), itemValue[firsKeyValue].orEmpty())
                    if (idList != null && idList.size > 0) {
                        getActionColor()
                        itemValue["is_HighLight_"] = "1"
                    } else {
                        itemValue["is_HighLight_"] = "0"
                    }
                }

                if (itemValue.containsKey("is_HighLight_") && itemValue["is_HighLight_"] == "1") {
                    // Highlighted rows paint both backgrounds with the action colour, or #FFFFFF
                    // when none is set. Color.parseColor throws on a malformed code, and the outer
                    // catch then stops the rest of this bind, including the cell rebuild.
                    llDynamicParent?.setBackgroundColor(Color.parseColor(if (!mActionColorCode.isNullOrBlank()) mActionColorCode else "#FFFFFF"))
                    llBgLayout?.setBackgroundColor(Color.parseColor(if (!mActionColorCode.isNullOrBlank()) mActionColorCode else "#FFFFFF"))
                } else {
                    // Rows that are not highlighted get colorAccent behind the row while being
                    // edited and white otherwise.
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
                val firsKeyValue = subGrid.InternalName + "ID"
                // Snapshot taken before editing (and before the edit marks below), keyed by the row
                // ID, so Cancel can restore it.
                tkSubGridAdapter.saveOldValue(firsKeyValue, subGridItemList[adapterPosition])

                // The marker makes the rebind triggered below enter the editing state;
                // IsFieldEnabled "1" and the cleared highlight take effect in that same rebind.
                itemValue.put("SubgridEditIconRecord", "1")
                subGrid.IsFieldEnabled = "1"

                // The adapter receives this row's focus field when editing starts.
                tkSubGridAdapter.mEditFocus = editFocus

                itemValue["is_HighLight_"] = "0"

                // Rebinding this position runs creatView again, which swaps the icons and rebuilds
                // the cells as editable.
                tkSubGridAdapter.notifyItemChanged(adapterPosition)
            }

            imgDone?.setOnClickListener {
                // _Done_Click "1" keeps later binds from forcing this row back into the editing
                // state and from running the filter on it again.
                itemValue["_Done_Click"] = "1"

                subGrid.IsFieldEnabled = "0"
                itemValue["SubgridEditIconRecord"] = "0"
                // The confirmed row is moved to the end of the list by moveToTop, which also
                // triggers renumbering and rebinds.
                moveToTop(adapterPosition, tkSubGridAdapter.getData())

                // reorderItemsonDrag is called only when row reordering is enabled on the
                // sub-grid.
                if (subGrid.IsEnableRowReOrder.equals("1")) {
                    tkSubGridAdapter.reorderItemsonDrag()
                }
                // Only Independent sub-grids with both a trigger rule and a filter re-evaluate the
                // highlight, now against the row map itself; every other case clears it.
                if (subGridType.equals(SubGridType.Independent.name, true)) {
                    getActionColor()
                    val linkHashMap = subGridItemList[adapterPosition]

                    if (!mActionbuilderID.equals("") && !mFilterID.equals("")) {
                        val firsKeyValue = subGrid.InternalName + "ID"
                        if (mFilterFunction.getFilterSubgridItem(mFilterID!!, subGrid.InternalName.orEmpty(), linkHashMap)) {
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
                // Cancel on an existing row restores the snapshot saved by the Edit click, looked
                // up by the row's ID, and rebinds it; with no snapshot the row keeps its edited
                // values. Cancel on a new row deletes it like the delete icon.
                if (!itemValue.containsKey("SubgridNewRecord")) {
                    TKHelper().hideKeyboard(mContext)

                    subGrid.IsFieldEnabled = "0"
                    val firsKeyValue = subGrid.InternalName + "ID"
                    // The restore applies only when the row still has its ID column and a snapshot
                    // exists for that ID.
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
                // Fixed module ID used to fetch the task form, its module and its mobile view.
                val taskEditModule = "15100000-0000-0000-0000-151000000009"
                val taskForm = mDBHelper.getFormViewWithModule(taskEditModule, 0)
                val module = mDBHelper.getModule("Module", taskEditModule )
                val mTabletView = mDBHelper.getcurrentModuleView(taskForm.viewID ?: "", "MobileView", true)
                // One related task opens its edit form directly with its TaskID and TaskName;
                // several open the task module's list screen with type "2"; none hides the icon.
                if(taskAvailable.size == 1) {
                    try {
                        // mEditBack runs before the screen switch in both branches; a failure
                        // there is printed and the navigation still happens.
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

            // Hides delete for Independent sub-grids when the role's isDelete is "0". The check is
            // skipped when the current user type equals the fixed ID compared here, and when no
            // role was found.
            if (aSecurityRoleForMobileSubgrid != null && subGridType.equals(SubGridType.Independent.name, true) && !TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {
                if (aSecurityRoleForMobileSubgrid?.isDelete.equals("0")) {
                    imgDelete?.visibility = View.GONE
                }
            }

            // Column definitions used for the layout specs. Columns and Rows go through !! and
            // Integer.parseInt, so a null or non-numeric value throws and the outer catch ends the
            // bind before the grid is cleared.
            val mobileSubgridFields = mDBHelper.getSubGridColumns(mobileSubgridID = subGrid.MobileSubgridID!!)
            val columns = Integer.parseInt(subGrid.Columns!!)
            val rows = Integer.parseInt(subGrid.Rows!!)


            // A rebound or recycled holder drops the cells it showed before.
            gridLayout?.removeAllViews()
            gridLayout?.columnCount = columns
            gridLayout?.rowCount = rows

            // Cells are visited row by row: with Columns "2" and Rows "3" the order is (0,0),
            // (0,1), (1,0) and so on to (2,1), six cells in all.
            for (row in 0..rows - 1) {

                for (column in 0..columns - 1) {

                    // A cell listed in notCreatList gets no view at all; notCreatList is
                    // dereferenced with !! below, so a null list stops the bind.
                    val notCreatListTemp = notCreatList?.filter { it.row == row && it.column == column }

                    if (notCreatListTemp!!.size == 0) {
                        val mobileSubgridField = Utility.forRetrievingCellForSubgridField(row, column, subGridCustomizeForLocal)
                        // One cell may yield several layout specs; each spec gets its own freshly
                        // inflated view for the same field.
                        val collGridLayoutParams = Utility.generaterLayoutParamForSubGrid(row, column, filterFieldsList, columns!!, mobileSubgridFields)

                        for (gridLayoutParams in collGridLayoutParams) {
                            uiFieldgenerater(mobileSubgridField, gridLayout!!, gridLayoutParams, subGrid, itemValue,subGridType)
                        }
                    }
                }
            }
            if (llDynamicParent != null) {
                val linearParas = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // When gridLayout is already a child here, removing the children first gives it no
                // parent before it is added back; adding a view that still has a parent throws
                // IllegalStateException.
                llDynamicParent?.removeAllViews()
                llDynamicParent?.addView(gridLayout, linearParas)

                // After a lookup pick the row is rebound with the lookup markers set, and the
                // rules are not run over the cells for that bind.
                if (!mobileSubgridFieldLists.isNullOrEmpty() &&
                                !itemValue.containsKey("isLookUpDataPassed") &&
                                !itemValue.containsKey("isLookFiledName")) {
                    mActionBuilder.getActionBuilderSubGridFieldList(llDynamicParent!!, mobileSubgridFieldLists, itemValue, aFormID!!,aType)
                }
            }

            // Clearing the lookup markers last means only this bind is treated as a lookup round
            // trip; the next bind fills the cells the normal way.
            removeLookupKey(itemValue)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves the row at fromPosition to the last index by swapping it down one step at a time. With
     * five rows and fromPosition 1, swaps (1,2), (2,3) and (3,4) leave it at index 4 and shift the
     * rows below it up by one. A row already last is only rebound.
     */
    private fun moveToTop(fromPosition: Int, subGridItemList: MutableList<LinkedHashMap<String, String>>) {
        try {
            if (fromPosition != (subGridItemList.size - 1)) {
                if (fromPosition < (subGridItemList.size - 1)) { //if drag from top to bottom
                    for (i in fromPosition until subGridItemList.size - 1) {
                        Collections.swap(subGridItemList, i, i + 1);
                    }
                } else if (fromPosition >= (subGridItemList.size)) {
                    for (i in fromPosition downTo (subGridItemList.size)) {
                        Collections.swap(subGridItemList, i, i - 1);
                    }
                }
                // One move notification covers all the swaps, and renumbering follows it.
                tkSubGridAdapter.notifyItemMoved(
                    fromPosition,
                    subGridItemList.size - 1
                );
                resetSequenceNo(subGridItemList)
            } else {
                tkSubGridAdapter.notifyItemChanged(fromPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Renumbers the rows when serial numbers are shown and refreshes them
    fun resetSequenceNo(subGridItemList: MutableList<LinkedHashMap<String, String>>) {
        // With serial numbers on, the rows are renumbered and every row is rebound from last to
        // first; otherwise only the last row, where moveToTop puts the moved row, is rebound.
        if (subGrid.IsShowSerialNo.equals("1", false)) {
            TKHelper().reOrderPosition(subGridItemList)
            try {
                if (subGridItemList.size > 0)
                    for (i in subGridItemList.size - 1 downTo 0) {
                        tkSubGridAdapter.notifyItemChanged(i)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            tkSubGridAdapter.notifyItemChanged(subGridItemList.size - 1)
        }
    }

    /**
     * Scans the rules for the sub-grid's parent field and keeps the actionValue1 of the last
     * Update rule whose action is ColourChangeAction, also passing it to tKSubGridFields; a null
     * actionValue1 becomes an empty code.
     */
    private fun getActionColor() {
        try {
            val actionBuilderLookup =
                mActionBuilder.checkActionBuilder(subGrid.ParentFieldID ?: "")
            if (actionBuilderLookup != null && actionBuilderLookup.size > 0) {
                for (actionBuilderSaveValue in actionBuilderLookup) {
                    if (actionBuilderSaveValue.triggerOnTypeInternalName == "Update" && actionBuilderSaveValue.triggerActionInternalName == "ColourChangeAction") {
                        mActionColorCode = actionBuilderSaveValue.actionValue1 ?: ""
                        tKSubGridFields.setActionColorCode(mActionColorCode)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes a row of an Independent or Linked sub-grid; other types do nothing. The database
     * record is removed first, by the row's Utility.uniqueKey value (empty when absent) in the
     * <InternalName>ID column of the <InternalName> table, and the list, attachments and totals
     * change only if that removal returns true.
     */
    private fun deleteIconFunction(itemValue: HashMap<String, String>) {
        if (subGridType.equals(Utility.SubGridType.Independent.name, true) || subGridType.equals(
                Utility.SubGridType.Linked.name, true
            )
        ) {
            val mSubgridDeletionStatus: Boolean
            if (mDBHelper.removeRecord(
                    subGrid.InternalName!!,
                    subGrid.InternalName + "ID",
                    if (itemValue.containsKey(Utility.uniqueKey)) itemValue.get(Utility.uniqueKey) ?: "" else ""
                )
            ) {
                // Only Independent subgrids adjust the shared item count and deleted flag, and this
                // happens once the record removal has succeeded.
                if (subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                    DBCommonValues.independentSubgridItemCount = DBCommonValues.independentSubgridItemCount - 1
                    DBCommonValues.deletedflag = true
                }
                // Taken before removal: true when this row is the only one, which makes
                // reOrderItems clear the adapter instead of refreshing it when serial numbers are
                // on.
                mSubgridDeletionStatus = subGridItemList.size == 1
                // The list is changed only when the holder's position still lies inside it.
                if (subGridItemList.size - 1 >= adapterPosition) {
                    // Rows without the SubgridNewRecord marker are recorded in mDeletedItemList
                    // before they leave the list.
                    if (!itemValue.containsKey("SubgridNewRecord"))
                        mDeletedItemList.add(subGridItemList[adapterPosition])

                    // subGridItemList is the adapter's data itself, so this removes the row from both.
                    tkSubGridAdapter.data.removeAt(adapterPosition)

                    if (subGrid.IsEnableRowReOrder.equals("1", false)) {
                        // With reordering on, the adapter's sequence counter is lowered by one to
                        // match the removed row.
                        tkSubGridAdapter.autoSequenceNo = tkSubGridAdapter.autoSequenceNo - 1
                    }
                }
                // Files stored for the row's ID are removed only when mMediaFieldName is non-empty
                // and the row has its ID column.
                if (mMediaFieldName.size > 0) {
                    if (itemValue.containsKey(subGrid.InternalName + "ID")) {
                        mDBHelper.deleteFileInMobileLibraries(
                            itemValue.get(subGrid.InternalName + "ID")
                                ?: "", true
                        )
                    }
                }
                // With serial numbers on, the remaining rows are renumbered before the refresh;
                // otherwise the whole adapter is refreshed.
                if (subGrid.IsShowSerialNo.equals("1", false)) {
                    TKHelper().reOrderPosition(subGridItemList)
                    reOrderItems(tkSubGridAdapter, adapterPosition, mSubgridDeletionStatus)
                } else
                    tkSubGridAdapter.notifyDataSetChanged()
                // The total is refreshed on the add fragment when present, else on the edit
                // fragment.
                if (tkAddFormFragment != null)
                    tkAddFormFragment.showSubgridTotal(subGrid)
                else {
                    if (tkEditFormFragment != null)
                        tkEditFormFragment.showSubgridTotal(subGrid)
                }
            }
        }
    }

    // Builds the views of one sub-grid field and adds them to the grid
    fun uiFieldgenerater(
        subgridField: MobileSubgridField?, gridLayout: GridLayout,
        specs: GridLayout.LayoutParams?, subGrid: MobileSubgrid,
        itemValue: HashMap<String, String>, subGridType: String
    ) {
        // The view is inflated with a null parent, so the spec passed in, not the layout file, is
        // what places it in the grid.
        val fLayInflater =
            mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val aView = fLayInflater.inflate(R.layout.inflate_add_form_subgrid, null)

        // A cell with no field still gets the empty inflated view at its spec.
        if (subgridField == null) {
            gridLayout.addView(aView, specs!!)
        } else {

            try {

                val aFieldID: String?

                var aLinkedField = false


                // Linked sub-grids prefer SourceFieldID and mark the cell as linked, then fall
                // back to FieldID; values equal to Utility.defaultKey, ignoring case, count as
                // unset. Independent sub-grids use FieldID. Any other type, or no usable ID,
                // leaves aFieldID null, and then nothing is added for this cell.
                if (subGridType.equals(Utility.SubGridType.Linked.name, true)) {
                    if (!subgridField.SourceFieldID.equals(Utility.defaultKey, true)) {
                        aFieldID = subgridField.SourceFieldID
                        aLinkedField = true
                    } else if (!subgridField.FieldID.equals(Utility.defaultKey, true)) {
                        aFieldID = subgridField.FieldID
                    } else {
                        aFieldID = null
                    }
                } else if (subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                    aFieldID = subgridField.FieldID
                } else {
                    aFieldID = null
                }

                if (!aFieldID.isNullOrBlank()) {
                    // Linked cells fetch field details without the active check; other cells use
                    // Utility.getField.
                    val aField: Field = if (aLinkedField) {
                        mDBHelper.getFieldDetailsIsActiveNotChecked(
                            fieldID = aFieldID
                        )
                    } else {
                        Utility.getField(mDBHelper, aFieldID)
                    }


                    /* Holds the value stored when adding or updating */

                    val aCommonSaveValue = CommonSaveValue()

                    // Overwrites the holder-wide rule list with this field's rules; the !! throws
                    // when the field has no ID, and the catch below then drops the cell.
                    this.mActionBilderSaveValue =
                        mActionBuilder.checkActionBuilder(aField.fieldID!!)


                    val aFiledSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, aField)


                    val aMainLayout =
                        aView.findViewById<RelativeLayout>(R.id.dynamic_subgrid_list_rootlayout)
                    val aTxtLAY = aView.findViewById<TextInputLayout>(R.id.form_add_TL)
                    val aEDT = aView.findViewById<TextInputEditText>(R.id.form_add_EDT)
                    val aMultiTxtLAY =
                        aView.findViewById<TextInputLayout>(R.id.form_add_mul_TL)
                    val aMultiTxtEDT =
                        aView.findViewById<TextInputEditText>(R.id.form_add_mul_EDT)
                    val aSpinnerLAY =
                        aView.findViewById<TextInputLayout>(R.id.form_spinner_LAY)
                    val aSpinnerEDT =
                        aView.findViewById<TextInputEditText>(R.id.form_spinner_EDT)
                    val aRadioGroupBtn =
                        aView.findViewById<RadioGroup>(R.id.form_radio_group)
                    val aRadioGroupBtnLAY =
                        aView.findViewById<LinearLayout>(R.id.form_RadioGroup_layout)
                    val aRadioGroupBtnLabel =
                        aView.findViewById<TextView>(R.id.form_RadioGroup_text)
                    val aSwitchCompat = aView.findViewById<SwitchCompat>(R.id.form_switch)
                    val aSwitchCompatLAY =
                        aView.findViewById<LinearLayout>(R.id.form_SwitchCompat_layout)
                    val aCheckBoxLAY =
                        aView.findViewById<LinearLayout>(R.id.form_checkbox_layout)
                    val aCheckBoxLabel = aView.findViewById<TextView>(R.id.form_checkbox_text)
                    val aCheckBox =
                        aView.findViewById<AppCompatCheckBox>(R.id.form_checkbox)
                    val aLabelLAY = aView.findViewById<LinearLayout>(R.id.ll_form_Lable)
                    val aTxtLabel = aView.findViewById<AppCompatTextView>(R.id.tv_Lable)
                    val aIMGView = aView.findViewById<ImageView>(R.id.view_img)
                    val aTxtLabelValue =
                        aView.findViewById<AppCompatTextView>(R.id.tv_Lable_value)
                    val aKPYIndicator =
                        aView.findViewById<AppCompatImageView>(R.id.ivKPYIndicator)
                    val aThreeDotsLAY =
                        aView.findViewById<LinearLayout>(R.id.ll_Threedots)

                    /*Calender EditText which Toggles Calender Icon*/
                    val aCalenderLAY =
                        aView.findViewById<RelativeLayout>(R.id.calender_LAY)
                    val aTxtLAYDate =
                        aView.findViewById<TextInputLayout>(R.id.form_editTextDate_LAY)
                    val aEDTDate =
                        aView.findViewById<TextInputEditText>(R.id.form_editTextDate_EDT)
                    val aCalenderIcon = aView.findViewById<ImageView>(R.id.edit_calender_Icon)

                    /* KPI Indicators */
                    val aLLGenericIndicator =
                        aView.findViewById<LinearLayout>(R.id.llGenericIndicator)
                    val aEDTGenericIndicator =
                        aView.findViewById<TextInputEditText>(R.id.form_genericIndicator_Edt)
                    val aTxtLAYLGenericIndicatorLayout =
                        aView.findViewById<TextInputLayout>(R.id.form_genericIndicator_TL)

                    /*Attachement UI variable*/
                    val aAttachmentLabelTextView =
                        aView.findViewById<TextView>(R.id.tv_attachment_name)
                    val aAttachmentFieldLAY =
                        aView.findViewById<LinearLayout>(R.id.lin_attachment_fields)
                    val aAttachImage =
                        aView.findViewById<ImageView>(R.id.img_attached_preview)
                    val aAttachImageLAY =
                        aView.findViewById<RelativeLayout>(R.id.rl_attachment_pick)
                    val aAttachmentFileInfoLAY =
                        aView.findViewById<LinearLayout>(R.id.lin_attachment_details)
                    val aAttachmentIcon = aView.findViewById<ImageView>(R.id.iv_file_type)
                    val aAttachmentTXTName =
                        aView.findViewById<TextView>(R.id.tv_file_name)
                    val aAttachmentDeleteIcon =
                        aView.findViewById<ImageView>(R.id.iv_file_delete)
                    val aAttachmentPlayIcon =
                        aView.findViewById<ImageView>(R.id.img_play_icon)

                    val aImageLabelLL =
                        aView.findViewById<LinearLayout>(R.id.image_label_layout)
                    val aImageLabelTxt =
                        aView.findViewById<AppCompatTextView>(R.id.txt_image_label)
                    val aImageView =
                        aView.findViewById<AppCompatImageView>(R.id.img_single_label_img)


                    // Row key passed to every value write. Writes happen only when it equals the
                    // row's <InternalName>ID value, so a row without Utility.uniqueKey gets an
                    // empty key and its writes are skipped.
                    val uniQueID =
                        if (itemValue.containsKey(Utility.uniqueKey)) itemValue[Utility.uniqueKey] else ""


                    // A read-only flag of "1" from the form overrides the field's own setting;
                    // other values leave the field as stored.
                    if (isReadOnly == "1") {
                        aField.isReadOnly = isReadOnly
                    }

                    // Once the row has an icon state, cell editability follows the row marker:
                    // SubgridEditIconRecord "1" enables the cell, "0" disables it, and a missing
                    // marker stores null.
                    if (itemValue.containsKey("isDoneVisible")) {


                        aField.isFieldEnabledSubGrid = itemValue["SubgridEditIconRecord"]
                    }


                    // Role limits for Independent sub-grids, skipped for the fixed user type
                    // compared here: isEdit "0" hides the Edit icon and disables the cell, any
                    // other value enables it, overriding the row marker applied just above.
                    if (aSecurityRoleForMobileSubgrid != null &&
                        subGridType.equals(Utility.SubGridType.Independent.name, true) &&
                        !TKHelper().currentUserType.equals(
                            "11100000-0000-0000-0000-111000000002",
                            true
                        )
                    ) {

                        if (aSecurityRoleForMobileSubgrid?.isEdit.equals("0")) {

                            imgEdit?.visibility = (View.GONE)
                            aField.isFieldEnabledSubGrid = "0"
                        } else {

                            aField.isFieldEnabledSubGrid = "1"
                        }
                    }

                    if (aSecurityRoleForMobileSubgrid != null &&
                        subGridType.equals(Utility.SubGridType.Independent.name, true) &&
                        !TKHelper().currentUserType.equals(
                            "11100000-0000-0000-0000-111000000002",
                            true
                        )
                    ) {

                        // This check runs after the edit check and writes the same property, so
                        // its result is the one left on the field: isDelete "0" hides delete and
                        // disables the cell, any other value enables it.
                        if (aSecurityRoleForMobileSubgrid?.isDelete.equals("0")) {

                            imgDelete?.visibility = (View.GONE)
                            aField.isFieldEnabledSubGrid = "0"

                        } else {

                            aField.isFieldEnabledSubGrid = "1"
                        }
                    }


                    // Save descriptor for this cell: field identity, the subtype name as
                    // fieldType, format, range and length.
                    aCommonSaveValue.internalName = aField.internalName
                    aCommonSaveValue.fieldName = aField.fieldName
                    aCommonSaveValue.fieldID = aField.fieldID
                    aCommonSaveValue.fieldType = aFiledSubType.internalName
                    aCommonSaveValue.fieldFormat = aField.fieldFormat
                    aCommonSaveValue.minValue = aField.minValue
                    aCommonSaveValue.maxValue = aField.maxValue
                    aCommonSaveValue.length = aField.fieldLength


                    // Per-cell backgrounds for Independent sub-grids: the action colour, or
                    // #FFFFFF, on highlighted rows and white otherwise. The row background
                    // llBgLayout is repainted only in the highlighted case.
                    if (subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                        if (itemValue.containsKey("is_HighLight_") && itemValue["is_HighLight_"] == "1") {
                            if (mActionColorCode.isNullOrBlank()) {
                                aMainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))
                                aRadioGroupBtn.setBackgroundColor(Color.parseColor("#FFFFFF"))
                                llBgLayout!!.setBackgroundColor(Color.parseColor("#FFFFFF"))
                                aRadioGroupBtnLAY.setBackgroundColor(Color.parseColor("#FFFFFF"))
                            } else {
                                aMainLayout.setBackgroundColor(Color.parseColor(mActionColorCode))
                                aRadioGroupBtn.setBackgroundColor(Color.parseColor(mActionColorCode))
                                llBgLayout!!.setBackgroundColor(Color.parseColor(mActionColorCode))
                                aRadioGroupBtnLAY.setBackgroundColor(Color.parseColor(mActionColorCode))

                            }
                        } else {
                            aMainLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.white
                                )
                            )
                            aRadioGroupBtn.setBackgroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.white
                                )
                            )
                            aRadioGroupBtnLAY.setBackgroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.white
                                )
                            )

                        }
                    }

                    // Fields with at least one rule carry those rules and the field's internal
                    // name on their descriptor.
                    if (this.mActionBilderSaveValue != null) {

                        if (mActionBilderSaveValue!!.size > 0) {
                            aCommonSaveValue.actionBilderSaveValue = mActionBilderSaveValue
                            aCommonSaveValue.isActionBilder = true
                            aCommonSaveValue.actionBilderFieldName = aField.internalName

                            Log.d(
                                "actionBilderSaveField",
                                "" + mActionBilderSaveValue!!.size
                            )
                        }
                    }

                    // Only Independent sub-grids register descriptors in mFilterHashmap.
                    if (subGridType.equals(Utility.SubGridType.Independent.name, true)) {
                        mFilterHashmap[aField.internalName ?: ""] = aCommonSaveValue

                    }


                    // Linked cells show the field name as label and are forced read-only; their
                    // value appears in the label row made visible near the end of this method.
                    if (aLinkedField) {
                        aTxtLabel.text = aField.fieldName ?: ""
                        aField.isReadOnly = "1"

                        if (aViewList != null && aViewList!!.size > 0) {

                            // Styling comes from the first view-list entry whose field ID matches,
                            // ignoring case. A blank fontColor or a missing fontSize is left unset.
                            val aViewListField = aViewList!!.filter {
                                it.fieldID.equals(aFieldID, true)
                            }

                            if (aViewListField.isNotEmpty()) {
                                val aMobileViewUIData = aViewListField[0]

                                if (!aMobileViewUIData.fontColor.isNullOrBlank())
                                    aTxtLabelValue.setTextColor(Color.parseColor(aMobileViewUIData.fontColor))
                                aTxtLabelValue.typeface =
                                    Utility.setFont(aMobileViewUIData.fontName, mContext)
                                aMobileViewUIData.fontSize?.toString()?.toFloatOrNull()?.let { aTxtLabelValue.textSize = it }
                            }
                        }
                    }


                    // Numeric subtypes are right-aligned. The !! after each ?.equals throws when
                    // the subtype has no internal name, and the catch below then drops the cell.
                    if (aFiledSubType.internalName?.equals("BigInt")!! ||
                        aFiledSubType.internalName?.equals("DefaultInt")!! ||
                        aFiledSubType.internalName?.equals("SmallInt")!! ||
                        aFiledSubType.internalName?.equals("TinyInt")!! ||
                        aFiledSubType.internalName?.equals("Decimal")!! ||
                        aFiledSubType.internalName?.equals("Percentage")!! ||
                        aFiledSubType.internalName?.equals("BigMoney")!! ||
                        aFiledSubType.internalName?.equals("SmallMoney")!!
                    ) {
                        aEDT.gravity = Gravity.END


                    }


                    when (aFiledSubType.internalName) {
                        "BigInt", "DefaultInt",
                        "SmallInt",
                        "TinyInt",

                        "Mobile",
                        "Phone",
                        "Website",
                        "SingleFreeText",
                        "Email",
                        "Fax",

                        "Percentage",
                        "Decimal",
                        "BigMoney",
                        "SmallMoney" -> {


                            aSpinnerLAY.visibility = View.GONE
                            aRadioGroupBtnLAY.visibility = View.GONE

                            if (!aLinkedField) {
                                aTxtLAY.visibility = View.VISIBLE
                            }

                            // isInteger makes editScreenEditText show the stored value through
                            // doubleConverTOString; isDecimal shows it rounded to the field's
                            // decimalPlace, and the watcher applies the same rounding to typed
                            // input.
                            val isInteger = aFiledSubType.internalName in listOf(
                                "DefaultInt",
                                "SmallInt",
                                "TinyInt",
                                "BigInt"
                            )

                            val isDecimal = aFiledSubType.internalName in listOf(
                                "SmallMoney",
                                "Decimal",
                                "BigMoney"
                            )


                            // After a lookup pick (both markers present) the stored value is shown
                            // as it is, without number formatting, and the watcher is attached
                            // again.
                            if (itemValue.containsKey("isLookUpDataPassed") &&
                                itemValue.containsKey("isLookFiledName")
                            ) {

                                editScreenEditText(
                                    itemValue,
                                    aField,
                                    aEDT,
                                    uniQueID
                                )

                                editListenerAction(
                                    aField,
                                    aFiledSubType,
                                    aEDT,
                                    aTxtLAY,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    uniQueID,
                                    subGrid, isDecimal
                                )


                            } else {
                                // Add mode: Linked rows show what the row holds; Independent rows
                                // with a blank value get the field default both in the input and
                                // in the row; otherwise the stored value is shown. Edit mode
                                // always shows the stored value.
                                if (!fromEdit && fromAdd) {

                                    val value = itemValue[aField.internalName] ?: ""

                                    //add Form create Edt auto default value assign

                                    if (subGridType.equals(Utility.SubGridType.Linked.name, true)) {
                                        editScreenEditText(
                                            itemValue,
                                            aField,
                                            aEDT,
                                            uniQueID,
                                            isInteger, isDecimal
                                        )
                                    } else if (value.isNullOrBlank()) {
                                        setDefaultEditText(aField, aEDT, uniQueID)
                                    } else {
                                        editScreenEditText(
                                            itemValue,
                                            aField,
                                            aEDT,
                                            uniQueID,
                                            isInteger, isDecimal
                                        )
                                    }

                                } else if (fromEdit && !fromAdd) {
                                    editScreenEditText(
                                        itemValue,
                                        aField,
                                        aEDT,
                                        uniQueID,
                                        isInteger, isDecimal
                                    )
                                }

                                // The watcher is attached after the value has been set, so the
                                // initial setText does not trigger a write back into the row.
                                editListenerAction(
                                    aField,
                                    aFiledSubType,
                                    aEDT,
                                    aTxtLAY,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    uniQueID,
                                    subGrid, isDecimal
                                )
                            }


                        }

                        "FixedList", "LookupFull",
                        "LookupLite" -> {
                            // Lookup-style fields use the spinner input; its layout tag holds the
                            // selection that the watcher turns into the stored value.
                            aMultiTxtLAY.visibility = View.GONE
                            aTxtLAY.visibility = View.GONE
                            aCheckBox.setVisibility(View.GONE)
                            if (!aLinkedField) {
                                aSpinnerLAY.visibility = View.VISIBLE
                            }
                            aRadioGroupBtnLAY.visibility = View.GONE

                            if (itemValue.containsKey("isLookUpDataPassed") &&
                                itemValue.containsKey("isLookFiledName")
                            ) {

                                lookUPSpinnerListener(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aField,
                                    aFiledSubType,
                                    uniQueID
                                )

                                spinnerListEditScreen(
                                    itemValue,
                                    aField,
                                    uniQueID,
                                    aFiledSubType,
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    subGrid
                                )

                                lookUPSpinnerListener(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aField,
                                    aFiledSubType,
                                    uniQueID
                                )
                            } else {
                                // Add mode builds a blank lookup or one pre-filled with the stored
                                // record ID; edit mode builds it through spinnerListEditScreen.
                                if (!fromEdit && fromAdd) {

                                    val value = itemValue[aField.internalName] ?: ""

                                    // && binds tighter than ||, so Linked rows always use the
                                    // stored value (empty when absent), while other rows use it
                                    // only when it is non-blank. Example: an Independent row with
                                    // a blank value yields "", a Linked row holding "x" yields
                                    // "x".
                                    val editFieldValue =
                                        if (subGridType.equals(
                                                Utility.SubGridType.Linked.name,
                                                true
                                            ) || !value.isNullOrBlank()
                                            && itemValue.containsKey(aField.internalName)
                                        ) {
                                            itemValue[aField.internalName] ?: ""
                                        } else {
                                            ""
                                        }

                                    // An empty value builds a fresh lookup; a stored value builds
                                    // the lookup around that record ID.
                                    if (editFieldValue.isNullOrEmpty()) {

                                        lookUPSpinnerListener(
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            aField,
                                            aFiledSubType,
                                            uniQueID
                                        )

                                        tKSubGridFields.lookupCreation(
                                            aField, aFiledSubType, aSpinnerLAY, aSpinnerEDT,
                                            mFragmentManager, aLinkedField, aTxtLabelValue, subGrid,
                                            uniQueID, tkSubGridAdapter, adapterPosition, subGridType,
                                            itemValue, fromAdd, fromEdit
                                        )
                                    } else {
                                        lookUPSpinnerListener(
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            aField,
                                            aFiledSubType,
                                            uniQueID
                                        )
                                        tKSubGridFields.lookUpCreationInEditForm(
                                            aField,
                                            aFiledSubType,
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            mFragmentManager,
                                            editFieldValue,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            subGrid,
                                            uniQueID,
                                            tkSubGridAdapter,
                                            adapterPosition,
                                            subGridType,
                                            itemValue,
                                            fromAdd, fromEdit
                                        )
                                    }

                                    // The lookup default is written only when the row has no
                                    // value, for Linked and Independent sub-grids alike.
                                    if (editFieldValue.isNullOrEmpty() && (subGridType.equals(
                                            Utility.SubGridType.Linked.name,
                                            true
                                        ) || subGridType.equals(
                                            Utility.SubGridType.Independent.name,
                                            true
                                        ))
                                    ) {
                                        setDefaultLookUpField(aField, uniQueID)
                                    }


                                } else if (fromEdit && !fromAdd) {
                                    lookUPSpinnerListener(
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        aField,
                                        aFiledSubType,
                                        uniQueID
                                    )

                                    spinnerListEditScreen(
                                        itemValue,
                                        aField,
                                        uniQueID,
                                        aFiledSubType,
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        subGrid
                                    )

                                }


                                // Every lookup cell ends with a change watcher on the spinner
                                // input, whichever branch ran above.
                                lookUPSpinnerListener(
                                    aSpinnerLAY,
                                    aSpinnerEDT,
                                    aField,
                                    aFiledSubType,
                                    uniQueID
                                )
                            }

                        }

                        "MultiHTMLText",
                        "MultiFreeText" -> {

                            // Multi-line fields follow the same fill rules as the single-line text
                            // group, without number formatting.
                            if (!aLinkedField) {
                                aMultiTxtLAY.visibility = View.VISIBLE
                            }
                            aTxtLAY.visibility = View.GONE
                            aRadioGroupBtnLAY.visibility = View.GONE

                            if (itemValue.containsKey("isLookUpDataPassed") &&
                                itemValue.containsKey("isLookFiledName")
                            ) {

                                editScreenEditText(
                                    itemValue,
                                    aField,
                                    aMultiTxtEDT,
                                    uniQueID
                                )

                                editListenerAction(
                                    aField,
                                    aFiledSubType,
                                    aMultiTxtEDT,
                                    aMultiTxtLAY,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    uniQueID,
                                    subGrid
                                )


                            } else {
                                if (!fromEdit && fromAdd) {


                                    val value = itemValue[aField.internalName] ?: ""

                                    //add Form create Edt auto default value assign

                                    if (subGridType.equals(Utility.SubGridType.Linked.name, true)) {
                                        editScreenEditText(
                                            itemValue,
                                            aField,
                                            aMultiTxtEDT,
                                            uniQueID
                                        )
                                    } else if (value.isNullOrBlank()) {
                                        setDefaultEditText(aField, aMultiTxtEDT, uniQueID)
                                    } else {
                                        editScreenEditText(
                                            itemValue,
                                            aField,
                                            aMultiTxtEDT,
                                            uniQueID
                                        )
                                    }

                                } else if (fromEdit && !fromAdd) {
                                    editScreenEditText(
                                        itemValue,
                                        aField,
                                        aMultiTxtEDT,
                                        uniQueID
                                    )
                                }

                                editListenerAction(
                                    aField,
                                    aFiledSubType,
                                    aMultiTxtEDT,
                                    aMultiTxtLAY,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    uniQueID,
                                    subGrid
                                )
                            }

                            // Auto-grow fields accept multi-line text with sentence
                            // capitalisation; otherwise optional fields, with isRequired "0", are
                            // capped at 100 dp high.
                            if (aField.isAllowAutoGrow.equals("1")) {
                                aMultiTxtEDT.inputType =
                                    InputType.TYPE_CLASS_TEXT or
                                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                            } else {
                                if (aField.isRequired.equals("0")) {
                                    aMultiTxtEDT.isScrollContainer
                                    aMultiTxtEDT.maxHeight = (TKHelper.pxFromDp(mContext, 100))
                                }
                            }
                        }

                        "DateOnly", "TimeOnly",
                        "DateTime" -> {
                            if (!aLinkedField) {
                                aCalenderLAY.visibility = View.VISIBLE
                                aTxtLAYDate.visibility = View.VISIBLE
                            }

                            aSpinnerLAY.visibility = View.GONE
                            aMultiTxtLAY.visibility = View.GONE
                            aTxtLAY.visibility = View.GONE
                            aCheckBox.setVisibility(View.GONE)
                            aRadioGroupBtnLAY.visibility = View.GONE

                            val value = itemValue[aField.internalName] ?: ""

                            // Same rule as in the lookup group: Linked rows take the stored value,
                            // other rows only a non-blank one.
                            val editFieldValue =
                                if (subGridType.equals(
                                        Utility.SubGridType.Linked.name,
                                        true
                                    ) || !value.isNullOrBlank()
                                    && itemValue.containsKey(aField.internalName)
                                ) {
                                    itemValue[aField.internalName] ?: ""
                                } else {
                                    ""
                                }


                            // After a lookup pick the date input is rebuilt from the raw stored
                            // value.
                            if (itemValue.containsKey("isLookUpDataPassed") &&
                                itemValue.containsKey("isLookFiledName")
                            ) {

                                tKSubGridFields.CalenderEditTextCreationInEditForm(
                                    aField,
                                    aFiledSubType,
                                    aTxtLAYDate,
                                    aEDTDate,
                                    aCalenderIcon,
                                    mFragmentManager,
                                    itemValue[aField.internalName],
                                    aLinkedField,
                                    aTxtLabelValue,
                                    subGrid,
                                    uniQueID,
                                    tkSubGridAdapter,
                                    adapterPosition,
                                    subGridType,
                                    itemValue,
                                    fromAdd, fromEdit,
                                    mActionBilderSaveValue, aCommonSaveValue
                                )


                            } else if (!fromEdit && fromAdd) {

                                // Add mode: an empty value builds a blank date input, otherwise
                                // the input is built with the stored value.
                                if (editFieldValue.isNullOrEmpty()) {
                                    tKSubGridFields.CalenderEditTetxCreation(
                                        aField,
                                        aFiledSubType,
                                        aTxtLAYDate,
                                        aEDTDate,
                                        aCalenderIcon,
                                        mFragmentManager,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        subGrid,
                                        uniQueID,
                                        tkSubGridAdapter,
                                        adapterPosition,
                                        subGridType,
                                        itemValue,
                                        fromAdd, fromEdit,
                                        mActionBilderSaveValue, aCommonSaveValue
                                    )
                                } else {
                                    tKSubGridFields.CalenderEditTextCreationInEditForm(
                                        aField,
                                        aFiledSubType,
                                        aTxtLAYDate,
                                        aEDTDate,
                                        aCalenderIcon,
                                        mFragmentManager,
                                        editFieldValue,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        subGrid,
                                        uniQueID,
                                        tkSubGridAdapter,
                                        adapterPosition,
                                        subGridType,
                                        itemValue,
                                        fromAdd, fromEdit,
                                        mActionBilderSaveValue, aCommonSaveValue
                                    )
                                }

                                // As in the lookup branch, Linked and Independent sub-grids get
                                // the default only when the row has no value.
                                if (editFieldValue.isNullOrEmpty() && (subGridType.equals(
                                        Utility.SubGridType.Linked.name,
                                        true
                                    ) || subGridType.equals(
                                        Utility.SubGridType.Independent.name,
                                        true
                                    ))
                                ) {
                                    // A non-blank default is shown converted from the yyyy-MM-dd
                                    // HH:mm:ss.SSS form into the field format, or dd/MM/yyyy HH:mm
                                    // when the field has none. The layout tag keeps the raw
                                    // default, and setDefaultLookUpField writes that raw default
                                    // into the row.
                                    val defaultValue = aField.defaultValue

                                    if (!defaultValue.isNullOrBlank()) {

                                        val aDateFormat =
                                            if (aField.fieldFormat.isNullOrBlank()) "dd/MM/yyyy HH:mm" else aField.fieldFormat

                                        aTxtLAYDate.tag = aField.defaultValue

                                        aEDTDate.setText(
                                            TKHelper().convertDateTime(
                                                aField.defaultValue ?: "",
                                                "yyyy-MM-dd HH:mm:ss.SSS",
                                                aDateFormat
                                            )
                                        )
                                    }

                                    setDefaultLookUpField(aField, uniQueID)
                                }

                            } else if (fromEdit && !fromAdd) {
                                // Edit mode builds the date input from the stored value, or writes
                                // the default and builds a blank input when the value is empty.
                                CalenderDateEditScreen(
                                    itemValue,
                                    aField,
                                    uniQueID,
                                    aFiledSubType,
                                    aTxtLAYDate,
                                    aEDTDate,
                                    aCalenderIcon,
                                    aLinkedField,
                                    aTxtLabelValue,
                                    subGrid,
                                    mActionBilderSaveValue, aCommonSaveValue
                                )

                            }
                            // The date watcher is attached last in every mode, after the input has
                            // been filled.
                            lookUPSpinnerListener(
                                aTxtLAYDate,
                                aEDTDate,
                                aField,
                                aFiledSubType,
                                uniQueID
                            )
                        }

                        // Option fields share one lookup of the field options
                        "ToggleSwitch", "Checkbox",
                        "Radiobutton", "DropdownList" -> {

                            val aFieldOptionList = mDBHelper.getFieldOptions(
                                "FieldOption",
                                aFieldID
                            )

                            aMultiTxtLAY.visibility = View.GONE
                            aTxtLAY.visibility = View.GONE
                            aSpinnerLAY.visibility = View.GONE

                            // Radio buttons: after a lookup pick and in edit mode the stored value
                            // is shown, and an empty one writes and shows the default; add mode
                            // uses the same Linked or non-blank rule as the other groups. The
                            // change listener is attached after the group is set up.
                            if (aFiledSubType.internalName.equals("Radiobutton")) {
                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {

                                    editScreenRadioBtn(
                                        itemValue,
                                        aField,
                                        aRadioGroupBtn,
                                        uniQueID,
                                        aFiledSubType,
                                        aRadioGroupBtnLAY,
                                        aRadioGroupBtnLabel,
                                        aLinkedField,
                                        aFieldOptionList,
                                        aTxtLabelValue,
                                        subGrid
                                    )

                                    addRadioGroupChangeListener(
                                        aRadioGroupBtn,
                                        aField,
                                        subGrid,
                                        uniQueID
                                    )

                                } else {
                                    if (!fromEdit && fromAdd) {

                                        val value = itemValue[aField.internalName] ?: ""

                                        val editFieldValue =
                                            if (subGridType.equals(
                                                    Utility.SubGridType.Linked.name,
                                                    true
                                                ) || !value.isNullOrBlank()
                                                && itemValue.containsKey(aField.internalName)
                                            ) {
                                                itemValue[aField.internalName] ?: ""
                                            } else {
                                                ""
                                            }

                                        // The group shows the stored value, or the field default
                                        // when the row value is empty.
                                        tKSubGridFields.twoOptionRadioButton(
                                            aField,
                                            aFiledSubType,
                                            aRadioGroupBtnLAY,
                                            aRadioGroupBtnLabel,
                                            aRadioGroupBtn,
                                            if (editFieldValue.isNullOrEmpty()) aField.defaultValue else editFieldValue,
                                            aLinkedField,
                                            aFieldOptionList,
                                            aTxtLabelValue,
                                            subGrid, itemValue
                                        )

                                        // Linked and Independent rows get the radio default
                                        // only when the row has no value.
                                        if (editFieldValue.isNullOrEmpty() && (subGridType.equals(
                                                Utility.SubGridType.Linked.name,
                                                true
                                            ) || subGridType.equals(
                                                Utility.SubGridType.Independent.name,
                                                true
                                            ))
                                        ) {
                                            setRadioBtnDefault(aField, aRadioGroupBtn, uniQueID)
                                        }


                                    } else if (fromEdit && !fromAdd) {

                                        editScreenRadioBtn(
                                            itemValue,
                                            aField,
                                            aRadioGroupBtn,
                                            uniQueID,
                                            aFiledSubType,
                                            aRadioGroupBtnLAY,
                                            aRadioGroupBtnLabel,
                                            aLinkedField,
                                            aFieldOptionList,
                                            aTxtLabelValue,
                                            subGrid
                                        )
                                    }
                                    addRadioGroupChangeListener(aRadioGroupBtn, aField, subGrid, uniQueID)
                                }
                            }

                            // Checkboxes follow the radio flow, except that on a lookup pick or in
                            // edit mode nothing is shown or written when the row lacks the field
                            // key, since checkBoxEditScreen checks for it first.
                            if (aFiledSubType.internalName.equals("Checkbox")) {
                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {

                                    checkBoxEditScreen(
                                        itemValue,
                                        aField,
                                        uniQueID,
                                        aFiledSubType,
                                        aCheckBoxLAY,
                                        aCheckBoxLabel,
                                        aCheckBox,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        aFieldOptionList,
                                        subGrid
                                    )

                                    addCheckBoxChangeListener(
                                        aCheckBox,
                                        aField,
                                        subGrid,
                                        uniQueID
                                    )
                                } else {
                                    if (!fromEdit && fromAdd) {

                                        val value = itemValue[aField.internalName] ?: ""

                                        val editFieldValue =
                                            if (subGridType.equals(
                                                    Utility.SubGridType.Linked.name,
                                                    true
                                                ) || !value.isNullOrBlank()
                                                && itemValue.containsKey(aField.internalName)
                                            ) {
                                                itemValue[aField.internalName] ?: ""
                                            } else {
                                                ""
                                            }

                                        tKSubGridFields.twoOptionCheckBox(
                                            aField,
                                            aFiledSubType,
                                            aCheckBoxLAY,
                                            aCheckBoxLabel,
                                            aCheckBox,
                                            if (editFieldValue.isNullOrEmpty()) aField.defaultValue else editFieldValue,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            aFieldOptionList,
                                            subGrid
                                        )

                                        // Linked and Independent rows get the checkbox default
                                        // only when the row has no value.
                                        if (editFieldValue.isNullOrEmpty() && (subGridType.equals(
                                                Utility.SubGridType.Linked.name,
                                                true
                                            ) || subGridType.equals(
                                                Utility.SubGridType.Independent.name,
                                                true
                                            ))
                                        ) {
                                            setDefaultCheckBox(aField, uniQueID)
                                        }


                                    } else if (fromEdit && !fromAdd) {
                                        checkBoxEditScreen(
                                            itemValue,
                                            aField,
                                            uniQueID,
                                            aFiledSubType,
                                            aCheckBoxLAY,
                                            aCheckBoxLabel,
                                            aCheckBox,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            aFieldOptionList,
                                            subGrid
                                        )
                                    }

                                    addCheckBoxChangeListener(aCheckBox, aField, subGrid, uniQueID)
                                }

                            }

                            // The switch follows the checkbox flow, including skipping rows
                            // without the field key on a lookup pick or in edit mode; its listener
                            // writes "1" or "0".
                            if (aFiledSubType.internalName.equals("ToggleSwitch")) {

                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {


                                    switchEditScreen(
                                        itemValue,
                                        aField,
                                        uniQueID,
                                        aFiledSubType,
                                        aSwitchCompatLAY,
                                        aSwitchCompat,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        aFieldOptionList,
                                        subGrid
                                    )


                                    addSwitchChangeListener(
                                        aSwitchCompat,
                                        aField,
                                        subGrid,
                                        uniQueID
                                    )

                                } else {
                                    if (!fromEdit && fromAdd) {
                                        val value = itemValue[aField.internalName] ?: ""

                                        val editFieldValue =
                                            if (subGridType.equals(
                                                    Utility.SubGridType.Linked.name,
                                                    true
                                                ) || !value.isNullOrBlank()
                                                && itemValue.containsKey(aField.internalName)
                                            ) {
                                                itemValue[aField.internalName] ?: ""
                                            } else {
                                                ""
                                            }

                                        tKSubGridFields.twoOptionSwitch(
                                            aField, aFiledSubType, aSwitchCompatLAY, aSwitchCompat,
                                            if (editFieldValue.isNullOrEmpty()) aField.defaultValue else editFieldValue,
                                            aLinkedField, aTxtLabelValue, aFieldOptionList, subGrid
                                        )

                                        // Linked and Independent rows get the switch default
                                        // only when the row has no value.
                                        if (editFieldValue.isNullOrEmpty() && (subGridType.equals(
                                                Utility.SubGridType.Linked.name,
                                                true
                                            ) || subGridType.equals(
                                                Utility.SubGridType.Independent.name,
                                                true
                                            ))
                                        ) {
                                            setSwitchDefault(aField, uniQueID)
                                        }

                                    } else if (fromEdit && !fromAdd) {

                                        switchEditScreen(
                                            itemValue,
                                            aField,
                                            uniQueID,
                                            aFiledSubType,
                                            aSwitchCompatLAY,
                                            aSwitchCompat,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            aFieldOptionList,
                                            subGrid
                                        )

                                    }

                                    addSwitchChangeListener(aSwitchCompat, aField, subGrid, uniQueID)
                                }
                            }

                            // The dropdown uses the spinner input and a watcher that stores the
                            // layout tag as a string; in every path the watcher is added after the
                            // input has been filled.
                            if (aFiledSubType.internalName.equals("DropdownList")) {

                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {

                                    dropDownEditScreen(
                                        itemValue,
                                        aField,
                                        uniQueID,
                                        aFiledSubType,
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        aLinkedField,
                                        aTxtLabelValue,
                                        subGrid
                                    )


                                    dropDownList(
                                        aSpinnerLAY,
                                        aSpinnerEDT,
                                        aField,
                                        aFiledSubType,
                                        uniQueID
                                    )
                                } else {
                                    if (!fromEdit && fromAdd) {

                                        val value = itemValue[aField.internalName] ?: ""

                                        val editFieldValue =
                                            if (subGridType.equals(
                                                    Utility.SubGridType.Linked.name,
                                                    true
                                                ) || !value.isNullOrBlank()
                                                && itemValue.containsKey(aField.internalName)
                                            ) {
                                                itemValue[aField.internalName] ?: ""
                                            } else {
                                                ""
                                            }


                                        tKSubGridFields.twoOptionDropDown(
                                            aField,
                                            aFiledSubType,
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            if (editFieldValue.isNullOrEmpty()) aField.defaultValue else editFieldValue,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            subGrid
                                        )

                                        // Applied only when the row has no value. The dropdown
                                        // default is written through the spinner text field, the
                                        // same way a plain text default is.
                                        if (editFieldValue.isNullOrEmpty() && (subGridType.equals(Utility.SubGridType.Linked.name,
                                                true) || subGridType.equals(Utility.SubGridType.Independent.name, true))) {
                                            setDefaultEditText(aField, aSpinnerEDT, uniQueID)
                                        }

                                    } else if (fromEdit && !fromAdd) {
                                        dropDownEditScreen(
                                            itemValue,
                                            aField,
                                            uniQueID,
                                            aFiledSubType,
                                            aSpinnerLAY,
                                            aSpinnerEDT,
                                            aLinkedField,
                                            aTxtLabelValue,
                                            subGrid
                                        )

                                    }

                                    dropDownList(aSpinnerLAY, aSpinnerEDT, aField, aFiledSubType, uniQueID)
                                }
                            }
                        }
                        "Image", "Signature", "Video", "Document" -> {

                            if (!aLinkedField) {

                                aAttachmentFieldLAY.visibility = View.VISIBLE
                                val aParentView =
                                    aView.findViewById<RelativeLayout>(R.id.fragmentImage)

                                // Editable media cells record their name, subtype and field ID in
                                // mMediaFieldName, which deleteIconFunction checks before removing
                                // files.
                                mMediaFieldName.add(
                                    FileType(
                                        aField.internalName ?: "",
                                        aFiledSubType.internalName ?: "",
                                        aField.fieldID ?: ""
                                    )
                                )



                                if (itemValue.containsKey("isLookUpDataPassed") &&
                                    itemValue.containsKey("isLookFiledName")
                                ) {


                                    tKSubGridFields.attachmentUploadCreationForEdit(
                                        aField,
                                        aFiledSubType,
                                        aAttachImage,
                                        aAttachImageLAY,
                                        aAttachmentLabelTextView,
                                        aFiledSubType.internalName!!,
                                        aAttachmentDeleteIcon,
                                        aAttachmentFileInfoLAY,
                                        aAttachmentIcon,
                                        aAttachmentTXTName,
                                        aAttachmentPlayIcon,
                                        aParentView,
                                        itemValue,
                                        subGrid
                                    )
                                } else {
                                    val value = itemValue[aField.internalName] ?: ""


                                    // The upload-only view is used when the field is empty and the
                                    // form is not edit-only; an edit form (fromEdit without
                                    // fromAdd) always gets the view with file details, even when
                                    // the field is empty.
                                    if ((!fromEdit || fromAdd) && value.isNullOrBlank()) {

                                        tKSubGridFields.attachmentUploadCreation(
                                            aField,
                                            aFiledSubType,
                                            aAttachImage,
                                            aAttachImageLAY,
                                            aAttachmentLabelTextView,
                                            aFiledSubType.internalName!!,
                                            aParentView,
                                            itemValue,
                                            subGrid
                                        )

                                    } else {

                                        tKSubGridFields.attachmentUploadCreationForEdit(
                                            aField,
                                            aFiledSubType,
                                            aAttachImage,
                                            aAttachImageLAY,
                                            aAttachmentLabelTextView,
                                            aFiledSubType.internalName!!,
                                            aAttachmentDeleteIcon,
                                            aAttachmentFileInfoLAY,
                                            aAttachmentIcon,
                                            aAttachmentTXTName,
                                            aAttachmentPlayIcon,
                                            aParentView,
                                            itemValue,
                                            subGrid
                                        )
                                    }
                                }
                            } else {
                                // Linked Image and Signature cells show the stored value as a
                                // picture through setViewImage, using the linked module for local
                                // paths; nothing is shown when that module has no ID. Linked Video
                                // and Document cells get no preview.
                                if (aFiledSubType.internalName.equals("Signature") || aFiledSubType.internalName.equals(
                                        "Image"
                                    )
                                ) {
                                    aTxtLabelValue.visibility = View.GONE
                                    aIMGView.visibility = View.VISIBLE
                                    val aModule = mDBHelper.getModule(
                                        "Module",
                                        subGrid.LinkedModuleID ?: ""
                                    )
                                    if (!aModule.moduleID.isNullOrBlank()) {
                                        setViewImage(
                                            aIMGView,
                                            itemValue[aField.internalName],
                                            aModule,
                                            mScreenSize
                                        )
                                    }
                                }
                            }
                        }
                        "KPIindicator" -> {
                            // Linked KPI cells show a coloured dot with name text; other KPI cells
                            // show a disabled input with the indicator as its end drawable.
                            if (aLinkedField) {
                                setGenericIndicatorForView(
                                    aKPYIndicator, aTxtLabelValue, itemValue[aField.internalName],
                                    itemValue, aThreeDotsLAY
                                )
                            } else {
                                aLLGenericIndicator.visibility = View.VISIBLE
                                setGenericIndicator(
                                    aEDTGenericIndicator,
                                    aTxtLAYLGenericIndicatorLayout,
                                    aField,
                                    itemValue[aField.internalName]
                                )
                            }
                        }
                    }

                    // Linked cells reveal the label row that holds their field name and value.
                    if (aLinkedField) {
                        aLabelLAY.visibility = View.VISIBLE
                    }

                    // Reached only when a field ID was found and nothing above threw; otherwise
                    // this cell adds no view.
                    gridLayout.addView(aView, specs)
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Shows a KPI value on a linked cell, only for rows carrying the Utility.isLocal key. With
     * isLocal blank or "0", no indicator data gives "N / A" with the default dot, otherwise the
     * Name text and a Color tint on the current drawable. With isLocal "1" the three-dots layout
     * shows and the dot gets the default tint.
     */
    private fun setGenericIndicatorForView(aKPYIndicator: AppCompatImageView, aKPYIndicatorTV: AppCompatTextView, color: String?, aContactsMap: HashMap<String, String>, aEventOptions: LinearLayout) {
        try {
            val aGenricIndicator = TKHelper().GenericInidcator(color);
            if (aContactsMap.containsKey(Utility.isLocal)) {
                if (aContactsMap[Utility.isLocal].isNullOrBlank() || aContactsMap[Utility.isLocal].equals("0")) {
                    if(aGenricIndicator.size == 0){
                        aKPYIndicatorTV.text = "N / A"
                        setDefaultColorForView(aKPYIndicator)
                        return
                    }else if (aGenricIndicator.size > 0) {
                        if (aGenricIndicator.containsKey("Name"))
                            aKPYIndicatorTV.text = aGenricIndicator["Name"].toString()
                        else
                            aKPYIndicatorTV.text = ""
                        if (aGenricIndicator.containsKey("Color") && !aGenricIndicator["Color"].isNullOrBlank()) {
                            val wrappedDrawable = DrawableCompat.wrap(aKPYIndicator.drawable)
                            DrawableCompat.setTint(wrappedDrawable, android.graphics.Color.parseColor(aGenricIndicator["Color"]!!))
                            aKPYIndicator.setImageDrawable(wrappedDrawable)
                            aKPYIndicator.visibility = View.VISIBLE
                        } else
                            aKPYIndicator.visibility = View.VISIBLE
                    }
                }
                if (aContactsMap[Utility.isLocal].equals("1")) {
                    aEventOptions.visibility = View.VISIBLE
                    setDefaultColorForView(aKPYIndicator)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the indicator drawable with ic_white_circle tinted #bfbfbf in SRC_IN mode, so the
     * circle's shape takes the tint colour.
     */
    private fun setDefaultColorForView(aKPYIndicator: AppCompatImageView) {
        try {
            val aIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_white_circle)!!
            val wrappedDrawable = DrawableCompat.wrap(aIcon)

            DrawableCompat.setTint(wrappedDrawable, android.graphics.Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrappedDrawable,PorterDuff.Mode.SRC_IN)
            aKPYIndicator.setImageDrawable(wrappedDrawable)
            aKPYIndicator.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills a non-linked KPI input: disabled, hinted with the field name and given the default dot
     * first, then the Name text and, when Color is non-blank, a dot in that colour. Without
     * indicator data only the default dot is set.
     */
    private fun setGenericIndicator(aGenricIndicatorEdt: TextInputEditText,aGenricIndicatorTIL: TextInputLayout, aMobileFormField: Field?, color: String?) {
        try {
            aGenricIndicatorEdt.isEnabled = false
            if (aMobileFormField != null)
                aGenricIndicatorTIL.hint = aMobileFormField.fieldName ?: ""
            val aGenricIndicator = TKHelper().GenericInidcator(color);
            setDefaultColor(aGenricIndicatorEdt);
            if (aGenricIndicator.size > 0) {
                if (aGenricIndicator.containsKey("Name"))
                    aGenricIndicatorEdt.setText(aGenricIndicator["Name"].toString())
                else
                    aGenricIndicatorEdt.setText("")
                if (aGenricIndicator.containsKey("Color") && !aGenricIndicator["Color"].isNullOrBlank()) {
                    val aIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_white_circle)!!
                    val wrappedDrawable = DrawableCompat.wrap(aIcon)
                    DrawableCompat.setTint(wrappedDrawable, android.graphics.Color.parseColor(aGenricIndicator["Color"]!!))
                    DrawableCompat.setTintMode(wrappedDrawable,PorterDuff.Mode.SRC_IN)
                    aGenricIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedDrawable, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDefaultColor(aGenricIndicatorEdt: TextInputEditText) {
        try {
            val aIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_white_circle)!!
            val wrappedDrawable = DrawableCompat.wrap(aIcon)

            DrawableCompat.setTint(wrappedDrawable, android.graphics.Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrappedDrawable,PorterDuff.Mode.SRC_IN)
            aGenricIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedDrawable, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * A long press shows the layout's hint in a tooltip below the input that hides after 1000 ms;
     * returning false leaves the long press unconsumed. mContext is cast to Activity when the
     * tooltip is shown.
     */
    private fun addEditTouchListenerforToolTip(aEditTextInput: TextInputLayout, aEditText: TextInputEditText) {
        try {
            aEditText.setOnLongClickListener {
                ViewTooltip
                    .on(mContext as Activity, aEditText)
                    .autoHide(true,1000)
                    .corner(30)
                    .textColor(Color.parseColor("#ffffff"))
                    .color(Color.parseColor("#2D74A7"))
                    .position(ViewTooltip.Position.BOTTOM)
                    .text(aEditTextInput.hint.toString())
                    .show()
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes a non-blank field default into the row without touching any view; a blank default
     * changes nothing.
     */
    private fun setDefaultLookUpField(aField: Field, uniQueID: String?) {
        try {
            if (!aField.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.InternalName, aField.internalName, aField.defaultValue!!, uniQueID);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the default in the input, or empty text when there is none, and writes it into the row
     * only when non-blank.
     */
    private fun setDefaultEditText(aField: Field, aEditText: TextInputEditText,uniQueID: String?) {
        try {
            aEditText.setText(aField.defaultValue ?: "")
            if (!aField.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.InternalName, aField.internalName, aField.defaultValue!!, uniQueID);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes a non-blank checkbox default into the row; the checkbox itself is set by
     * twoOptionCheckBox.
     */
    private fun setDefaultCheckBox(aField: Field,uniQueID: String?) {
        try {
            if (!aField.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.InternalName, aField.internalName, aField.defaultValue!!, uniQueID);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes a non-blank switch default into the row; a null field or a blank default changes
     * nothing.
     */
    fun setSwitchDefault(field: Field?, uniQueID: String?) {
        try {
            if (!field?.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.InternalName, field?.internalName, field?.defaultValue!!, uniQueID);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With a default, that value is written. Without one, the loop writes once per child and the
     * last write stays: two children leave "0", three leave "1", and an empty group writes
     * nothing.
     */
    fun setRadioBtnDefault(field: Field?, group: RadioGroup, uniQueID: String?) {
        try {
            if (!field?.defaultValue.isNullOrBlank()) {
                updateValuesForSubgrid(subGridItemList, subGrid.InternalName, field?.internalName, field?.defaultValue!!, uniQueID);
            }else{
                // without a default, even positions store "1" and odd ones "0"
                for(position in 0 until group.childCount){
                    if(position % 2 == 0){
                        updateValuesForSubgrid(subGridItemList, subGrid.InternalName, field?.internalName, "1", uniQueID);
                    }else{
                        updateValuesForSubgrid(subGridItemList, subGrid.InternalName, field?.internalName, "0", uniQueID);
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Attaches a watcher that turns every text change into the stored value for the field, writes
     * it with updateValuesForSubgrid and refreshes the sub-grid total. uiType decides how the
     * value is made; decimal fields are also rounded to the field's decimal places.
     */
    fun addEditChangeListenerforInput(
        textInputLayout: TextInputLayout,
        textInputEditText: TextInputEditText,
        field: Field?,
        subGrid: MobileSubgrid,
        uiType: String,
        uniQueID: String?,
        isDecimalPoint :Boolean =false
    ) {
        try {
            textInputEditText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    var lText: String = ""
                    // For dropdowns the stored value is the string in the layout tag, not the
                    // visible text.
                    if (uiType.equals("DropdownList")) {
                        lText = textInputLayout.tag as String
                    } else if (uiType.equals("DateTime") || uiType.equals("DateOnly") || uiType.equals(
                            "TimeOnly"
                        )
                    ) {
                        // An empty date or time text stores an empty value.
                        if (!textInputEditText.text!!.isEmpty()) {
                            // insert the separators while a date or time is being typed
                            if (uiType.equals("TimeOnly")) {
                                // Separators are inserted by position: typing the second character
                                // of a time adds ":"; for dates the second character adds "/", the
                                // fifth (once a "/" exists) another "/", the tenth a space and the
                                // thirteenth ":". Each setText re-enters this watcher with the
                                // whole text replaced from position 0, so no second insertion
                                // happens there.
                                if (start == 1 && start + count == 2 && s != null && !s.contains(':')) {
                                    textInputEditText.setText("$s:")
                                }
                            } else {
                                if (start == 1 && start + count == 2 && s != null && !s.contains('/')) {
                                    textInputEditText.setText("$s/")
                                } else if (start == 4 && s != null && s.contains('/')) {
                                    textInputEditText.setText("$s/")
                                } else if (start == 9 && s != null && s.contains('/')) {
                                    textInputEditText.setText("$s ")
                                } else if (start == 12) {
                                    textInputEditText.setText("$s:")
                                }
                            }
                            // The cursor is put back at the end because setText does not keep it
                            // there.
                            textInputEditText.setSelection(textInputEditText.text.toString().length)
                            // DateTime input is parsed with its Manual display format after
                            // ":00.000" is appended for seconds and milliseconds; date-only and
                            // time-only use their plain format. The result is stored in the
                            // database format.
                            val lDisplayFormat =
                                if (uiType.equals("DateTime"))
                                    TKHelper().getDateTimeFormatBasedOnAction(uiType + "Manual")
                                else
                                    TKHelper().getDateTimeFormatBasedOnAction(uiType)

                            val lDataBaseFormat =
                                TKHelper().getDateTimeFormatBasedOnAction(uiType + "DataBase")
                            try {
                                lText =
                                        if(uiType.equals("DateTime")){
                                            TKHelper().convertManualDateTime(
                                                textInputEditText.text!!.toString() + ":00.000",
                                                lDisplayFormat,
                                                lDataBaseFormat
                                            )
                                        }else {
                                            TKHelper().convertDateTime(
                                                textInputEditText.text!!.toString(),
                                                lDisplayFormat,
                                                lDataBaseFormat
                                            )
                                        }
                            } catch (e: Exception) {
                                // incomplete input: the value stays empty
                            }
                        }
                    } else if (uiType.equals("LookupLite")) {
                        // Multi-selections kept in the tag as ListValue lists become their
                        // listValueIDs joined by commas, so IDs a, b and c give "a,b,c"; a string
                        // tag is stored as it is.
                        if (textInputLayout.tag is ArrayList<*>) {
                            (textInputLayout.tag as ArrayList<ListValue>).forEachIndexed { index, it ->
                                lText = lText + it.listValueID
                                if (index + 1 != (textInputLayout.tag as ArrayList<ListValue>).size) {
                                    lText = lText + ","
                                }
                            }
                        } else {
                            lText = textInputLayout.tag as String
                        }
                    } else if (uiType.equals("FixedList")) {
                        if (textInputLayout.tag is ArrayList<*>) {
                            (textInputLayout.tag as ArrayList<ListValue>).forEachIndexed { index, it ->
                                lText = lText + it.listValueID
                                if (index + 1 != (textInputLayout.tag as ArrayList<ListValue>).size) {
                                    lText = lText + ","
                                }
                            }
                        } else {
                            lText = textInputLayout.tag as String
                        }
                    } else if (uiType.equals("LookupFull")) {
                        if (textInputLayout.tag is ArrayList<*>) {
                            (textInputLayout.tag as ArrayList<ListValue>).forEachIndexed { index, it ->
                                lText = lText + it.listValueID
                                if (index + 1 != (textInputLayout.tag as ArrayList<ListValue>).size) {
                                    lText = lText + ","
                                }
                            }
                        } else {
                            lText = textInputLayout.tag as String
                        }
                    } else {
                        // Plain text is stored as typed, except that comma-separated fields lose
                        // their commas: "1,234" becomes "1234".
                        if (field?.isCommaSeperated.equals("1") && s.toString().contains(",")) {
                            lText = s.toString().replace(",", "")
                        } else {
                            lText = s.toString()
                        }
                    }
                    // Decimal fields are rounded through convertDecimalValue with the field's
                    // decimalPlace, which the !! requires to be set.
                    if(isDecimalPoint){
                        lText = TKHelper().convertDecimalValue(lText,field?.decimalPlace!!)
                    }
                    Log.i("data", subGridItemList.toString())
                    updateValuesForSubgrid(subGridItemList, subGrid.InternalName, field?.internalName ,lText,    uniQueID);
                    // Totals refresh on the add fragment when present, else on the edit fragment.
                    if(tkAddFormFragment != null){
                        tkAddFormFragment?.showSubgridTotal(subGrid)
                    }else if(tkEditFormFragment != null){
                        tkEditFormFragment?.showSubgridTotal(subGrid)
                    }

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stores "1" or "0" from the position of the checked child in the group. The index counts
     * every child view, so a non-button child placed before a button changes which value that
     * button stores.
     */
    fun addRadioGroupChangeListener(
        radioGroup: RadioGroup,
        field: Field?,
        subGrid: MobileSubgrid,
        uniQueID: String?
    ) {
        try {
            radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

                    val radioButton: RadioButton? = group?.findViewById(checkedId)
                    val radioButton2 = radioButton as RadioButton
                    for (i in 0..radioGroup.childCount - 1) { // cycle l´through all the radio buttons
                        if (radioGroup.getChildAt(i) == radioButton2) { // check selected radio button

                            /*even-indexed buttons store "1", odd-indexed buttons store "0"*/
                            if (i % 2 == 0) {
                                updateValuesForSubgrid(
                                    subGridItemList, subGrid.InternalName,
                                    field?.internalName,
                                    "1", uniQueID
                                )
                            } else {
                                updateValuesForSubgrid(
                                    subGridItemList, subGrid.InternalName,
                                    field?.internalName,
                                    "0", uniQueID
                                )
                            }
                        }
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The checkbox stores "1" when checked and "0" when not, through the same row-key check as
     * text input.
     */
    fun addCheckBoxChangeListener(
        checkBox: CheckBox,
        field: Field?,
        subGrid: MobileSubgrid,
        uniQueID: String?
    ) {
        try {

            checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                    updateValuesForSubgrid(
                        subGridItemList, subGrid.InternalName,
                        field?.internalName, (if (isChecked) "1" else "0"), uniQueID
                    )
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun addSwitchChangeListener(
        switchCompat: SwitchCompat,
        field: Field?,
        subGrid: MobileSubgrid,
        uniQueID: String?
    ) {
        try {
            switchCompat.setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                    updateValuesForSubgrid(
                        subGridItemList, subGrid.InternalName,
                        field?.internalName, (if (isChecked) "1" else "0"), uniQueID
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the lookup round-trip markers and _User from the row so they affect only the bind in
     * progress.
     */
    fun removeLookupKey(itemValue: HashMap<String, String>) {
        try {
            itemValue.remove("isLookUpDataPassed")
            itemValue.remove("isLookFiledName")
            itemValue.remove("_User")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows a text value only when the row has the field key: an empty value shows and writes the
     * default; a non-empty one is shown through doubleConverTOString with typeConvertionToDouble,
     * rounded with isDecimalPoint, or as it is. Without the key the input stays empty and nothing
     * is written.
     */
    fun editScreenEditText(
        itemValue: HashMap<String, String>, field: Field, aEditText: TextInputEditText,
        uniQueID: String?, typeConvertionToDouble: Boolean = false,
        isDecimalPoint: Boolean = false
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                if (itemValue.get(field.internalName).isNullOrEmpty()) {
                    setDefaultEditText(field, aEditText, uniQueID)
                } else {
                    if (typeConvertionToDouble) {
                        aEditText.setText(
                            TKHelper().doubleConverTOString(
                                itemValue.get(field.internalName).toString()
                            )
                        )
                    } else if (isDecimalPoint) {
                        aEditText.setText(
                            TKHelper().convertDecimalValue(
                                itemValue.get(field.internalName),
                                field.decimalPlace!!
                            )
                        )
                    } else {
                        aEditText.setText(
                            itemValue.get(field.internalName).toString()
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Set BTN Choice (2 option)
    fun editScreenRadioBtn(
        itemValue: HashMap<String, String>, field: Field,
        aRadioGroup: RadioGroup, uniQueID: String?, aFiledSubType: FieldSubType,
        aRadioGroupLayout: LinearLayout, aRadioGroupTXT: TextView,
        isFromSourceFiled: Boolean, aFieldoption: FieldOption,
        tvLableValue: AppCompatTextView, subGrid: MobileSubgrid
    ) {
        try {
            var rVal: String? = null
            if (itemValue.containsKey(field.internalName)) {
                rVal = itemValue.get(field.internalName)
            }
            // Unlike the checkbox, switch and dropdown helpers, this one runs even when the row
            // lacks the field key: a missing or empty value writes the default, or the even and
            // odd fallback, and shows the field default.
            if (rVal.isNullOrEmpty()) setRadioBtnDefault(field, aRadioGroup, uniQueID)
            tKSubGridFields.twoOptionRadioButton(
                field, aFiledSubType, aRadioGroupLayout, aRadioGroupTXT,
                aRadioGroup, if(rVal.isNullOrEmpty())(field.defaultValue) else rVal, isFromSourceFiled,
                aFieldoption, tvLableValue, subGrid, itemValue
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles only rows that have the field key: an empty value writes and shows the default,
     * otherwise the stored value is shown.
     */
    fun checkBoxEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aCheckBoxLayout: LinearLayout,
        aCheckBoxTXT: TextView, aCheckbox: AppCompatCheckBox, isFromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView, aFieldoption: FieldOption, aSubGrid: MobileSubgrid
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                var rValCheckBox: String? = null
                rValCheckBox = itemValue.get(field.internalName)
                if (rValCheckBox.isNullOrEmpty()) setDefaultCheckBox(field, uniQueID)
                tKSubGridFields.twoOptionCheckBox(
                    field, aFiledSubType, aCheckBoxLayout, aCheckBoxTXT, aCheckbox,
                    if(rValCheckBox.isNullOrEmpty()) (field.defaultValue) else rValCheckBox, isFromSourceFiled, tvLableValue, aFieldoption,
                    aSubGrid
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Same pattern as checkBoxEditScreen for a switch: rows without the key are left untouched.
     */
    fun switchEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat, isFromSourceFiled: Boolean,
        tvLableValue: AppCompatTextView, aFieldoption: FieldOption, subGrid: MobileSubgrid
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                val rSwitchVal = itemValue.get(field.internalName)

                if (rSwitchVal.isNullOrEmpty()) setSwitchDefault(field, uniQueID)

                tKSubGridFields.twoOptionSwitch(
                    field, aFiledSubType, aSwitchCompatLayout, aSwitchCompat,
                    if(rSwitchVal.isNullOrEmpty())(field.defaultValue) else rSwitchVal, isFromSourceFiled,
                    tvLableValue, aFieldoption, subGrid
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The dropdown default goes through setDefaultEditText, so it is also written into the spinner
     * text.
     */
    fun dropDownEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText, isFromSourceFiled: Boolean,
        tv_Lable_value: AppCompatTextView, subGrid: MobileSubgrid
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                val rValDropDown = itemValue.get(field.internalName)
                if (rValDropDown.isNullOrEmpty()) setDefaultEditText(
                    field,
                    aSpinnerEDT,
                    uniQueID
                )
                tKSubGridFields.twoOptionDropDown(
                    field, aFiledSubType, aSpinnerLAY,
                    aSpinnerEDT, if(rValDropDown.isNullOrEmpty()) (field.defaultValue) else rValDropDown,
                    isFromSourceFiled, tv_Lable_value, subGrid
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For lookups the stored value is a record ID: empty writes the default and builds a blank
     * lookup, otherwise the lookup is built around that ID. Both use this holder's own subGrid and
     * current adapter position rather than the subGrid argument.
     */
    fun spinnerListEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText, isFromSourceFiled: Boolean,
        tv_Lable_value: AppCompatTextView, subGrid: MobileSubgrid
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                val aRecID = itemValue.get(field.internalName)
                if (aRecID.isNullOrEmpty()) setDefaultLookUpField(field, uniQueID)
                if (aRecID.isNullOrEmpty()) {
                    tKSubGridFields.lookupCreation(
                        field, aFiledSubType, aSpinnerLAY,
                        aSpinnerEDT, mFragmentManager, isFromSourceFiled,
                        tv_Lable_value, this.subGrid, uniQueID, tkSubGridAdapter,
                        getAdapterPosition(), subGridType, itemValue, fromAdd, fromEdit
                    )

                } else {
                    tKSubGridFields.lookUpCreationInEditForm(
                        field, aFiledSubType, aSpinnerLAY,
                        aSpinnerEDT, mFragmentManager, aRecID, isFromSourceFiled,
                        tv_Lable_value, this.subGrid, uniQueID, tkSubGridAdapter,
                        getAdapterPosition(), subGridType, itemValue, fromAdd, fromEdit
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Same shape as spinnerListEditScreen for date inputs, passing the rule list and save
     * descriptor on to the date builders.
     */
    fun CalenderDateEditScreen(
        itemValue: HashMap<String, String>, field: Field, uniQueID: String?,
        aFiledSubType: FieldSubType, aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText, aCalenderIcon: ImageView,
        isFromSourceFiled: Boolean, tv_Lable_value: AppCompatTextView,
        subGrid: MobileSubgrid, mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?,
        aSaveValue: CommonSaveValue
    ) {
        try {
            if (itemValue.containsKey(field.internalName)) {
                val aRecID = itemValue.get(field.internalName)
                if (aRecID.isNullOrEmpty()) setDefaultLookUpField(field, uniQueID)
                if (aRecID.isNullOrEmpty()) {
                    tKSubGridFields.CalenderEditTetxCreation(
                        field, aFiledSubType, aSpinnerLAY, aSpinnerEDT, aCalenderIcon,
                        mFragmentManager, isFromSourceFiled, tv_Lable_value, this.subGrid,
                        uniQueID, tkSubGridAdapter, getAdapterPosition(), subGridType, itemValue,
                        fromAdd, fromEdit, mActionBilderSaveValue, aSaveValue
                    )
                } else {
                    tKSubGridFields.CalenderEditTextCreationInEditForm(
                        field, aFiledSubType, aSpinnerLAY,
                        aSpinnerEDT,
                        aCalenderIcon,
                        mFragmentManager,
                        aRecID,
                        isFromSourceFiled,
                        tv_Lable_value,
                        this.subGrid,
                        uniQueID,
                        tkSubGridAdapter,
                        getAdapterPosition(),
                        subGridType, itemValue, fromAdd,
                        fromEdit, mActionBilderSaveValue, aSaveValue
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Attaches the value watcher and the tooltip to a lookup or date input; the subtype name
     * decides how the watcher reads the value.
     */
    fun lookUPSpinnerListener(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        field: Field,
        aFiledSubType: FieldSubType,
        uniQueID: String?
    ) {
        try {

            addEditChangeListenerforInput(
                aSpinnerLAY,
                aSpinnerEDT, field, subGrid, aFiledSubType.internalName!!,
                uniQueID
            )
            addEditTouchListenerforToolTip(aSpinnerLAY, aSpinnerEDT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets up a text input through editTextCreation, then attaches the value watcher, with decimal
     * rounding when isDecimalPoint is set, and the tooltip.
     */
    private fun editListenerAction(
        aFiledSub: Field,
        aFiledSubType: FieldSubType,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        isFromSourceFiled: Boolean,
        tv_Lable_value: AppCompatTextView,
        uniQueID: String?,
        subGrid: MobileSubgrid,
        isDecimalPoint: Boolean = false
    ) {
        try {

            tKSubGridFields.editTextCreation(
                aFiledSub,
                aFiledSubType,
                aEditText,
                aEditTextInput,
                "1",
                isFromSourceFiled,
                tv_Lable_value,
                subGrid
            )
            addEditChangeListenerforInput(
                aEditTextInput,
                aEditText, aFiledSub, subGrid, aFiledSubType.internalName!!,
                uniQueID, isDecimalPoint
            )
            addEditTouchListenerforToolTip(aEditTextInput, aEditText)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as lookUPSpinnerListener; for the DropdownList subtype the watcher stores the layout
     * tag string.
     */
    private fun dropDownList(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aFiledSub: Field,
        aFiledSubType: FieldSubType,
        uniQueID: String?
    ) {
        try {

            addEditChangeListenerforInput(
                aSpinnerLAY,
                aSpinnerEDT, aFiledSub, subGrid, aFiledSubType.internalName!!,
                uniQueID
            )
            addEditTouchListenerforToolTip(aSpinnerLAY, aSpinnerEDT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes one value into one row and marks the row changed. Nothing happens when the list is
     * empty, when the table name, key or row key is blank, when the row's <table>ID value differs
     * from uniQueID ignoring case, or when the row lacks the key, so new keys are never added.
     * Example: table "Items", a row with ItemsID "a1" and a Qty key gets Qty replaced when
     * uniQueID is "a1".
     */
    fun updateValuesForSubgrid(
        subGridItemList: MutableList<LinkedHashMap<String, String>>,
        tableName: String?,
        key: String?,
        value: String,
        uniQueID: String?,
        previewAdapterPosition: Int? = -1
    ) {
        try {

            if (subGridItemList.size > 0) {
                if(!(tableName.isNullOrBlank() || key.isNullOrBlank() || uniQueID.isNullOrBlank())){
                    val tableNameID = "$tableName" + "ID"
                    // An explicit position from a lookup wins; null or -1 means the holder's
                    // current adapter position.
                    val position=if (previewAdapterPosition!=null && previewAdapterPosition!=-1)
                        previewAdapterPosition
                    else
                        adapterPosition
                    val item = subGridItemList[position]
                    if (item.containsKey(tableNameID)&&item[tableNameID].equals(uniQueID,true)) {
                        if (item.containsKey(key)) {
                            item[key] = value
                            //marking the record as locally edited
                            if (item.containsKey(Utility.isLocal)) {
                                item[Utility.isLocal] = "1"
                                item[Utility.isEdited] = "1"
                            }
                            // ModifiedOn and ModifiedBy are both set when either key exists, using
                            // the current UTC time and the user ID of the stored login. With no
                            // stored login the !! throws after the value has been written, and the
                            // catch leaves the row with the new value but its old modification
                            // data.
                            if (item.containsKey("ModifiedOn") || item.containsKey("ModifiedBy")) {
                                val crruentDateTime: String = TKHelper().getUTCTime()
                                val loginObject: LoginResponse.Logins? = TKPrefs.getObject(
                                    "Login_object",
                                    LoginResponse.Logins::class.java
                                )
                                val UserID = loginObject?.userID!!
                                item["ModifiedOn"] = crruentDateTime
                                item["ModifiedBy"] = UserID
                            }

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes a lookup result into the row at the position captured by the lookup, not the holder's
     * current position.
     */
    fun updateFromLookUp(
        key: String?,
        value: String,
        uniQueID: String?,
        adapterPosition: Int?
    ) {
        try {
            updateValuesForSubgrid(
                subGridItemList, subGrid.InternalName,
                key, value, uniQueID, adapterPosition
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows an image for a linked cell. Blank values show the no-image drawable. URLs are used
     * only when their last path segment is an image file: the local copy's path comes from
     * getPathFromHttpUrl and an existing file is loaded, an empty path shows no-image, and a
     * missing file loads nothing. Other values are taken as local paths and shown when the file
     * exists, else no-image.
     */
    private fun setViewImage(
        aImageView: ImageView,
        aNormalValue: String?,
        mPassModule: Module,
        mScreenSize: Int
    ) {
        try {
            aImageView.visibility = View.VISIBLE
            if (aNormalValue.isNullOrBlank()) {
                Glide.with(mContext).load(aNormalValue).fitCenter()
                    .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                    .into(aImageView)
            } else {
                if (aNormalValue.startsWith("http", true)) {
                    val splitList: MutableList<String> = aNormalValue.split("/").toMutableList()
                    val fileName = splitList.last()
                    if (TKHelper().getFileType(fileName).equals("image", true)) {
                        val sPath: String = TKHelper().getPathFromHttpUrl(
                            mPassModule.internalName!!,
                            fileName,
                            mContext
                        )
                        if (sPath != "" && sPath.isNotEmpty() && sPath.isNotBlank()) {
                            if (File(sPath).exists()) {
                                //here set image full screen
                                val aImageSize = TKHelper().getImageSize(sPath)
                                val aImagewidth = TKHelper().getImagewidth(sPath)
                                // Every size branch loads the file with fit-centre scaling; only
                                // an image whose size value is at most twice its width and at most
                                // mScreenSize also gets MATCH_PARENT width and WRAP_CONTENT
                                // height. Example: size 500, width 300 and a screen value of 1000
                                // take that branch.
                                if (aImageSize > 2 * aImagewidth) {
                                    var aPerImage = (aImageSize / 100) * 70
                                    val sPXimage = TKHelper.DpFromPx(mContext, aPerImage)
                                    val sSizePhone = TKHelper.DpFromPx(mContext, this.mScreenSize)
                                    if (aImageSize > this.mScreenSize) {
                                        loadViewImage(
                                            sPath,
                                            aImageView,
                                            "0"
                                        )
                                    } else {
                                        loadViewImage(
                                            sPath,
                                            aImageView,
                                            "0"
                                        )
                                    }

                                } else {
                                    if (aImageSize > this.mScreenSize) {
                                        val sSizePhone = TKHelper.DpFromPx(mContext, this.mScreenSize)

                                        loadViewImage(
                                            sPath,
                                            aImageView,
                                            "0"
                                        )
                                    } else {

                                        aImageView.layoutParams = LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                        )

                                        loadViewImage(
                                            sPath,
                                            aImageView,
                                            "0"
                                        )
                                    }


                                }
                            }
                        } else {
                            Glide.with(mContext).load(R.drawable.ic_no_image).fitCenter()
                                .into(aImageView)
                        }
                    }
                } else {
                    if (File(aNormalValue).exists()) {
                        loadViewImage(
                            aNormalValue,
                            aImageView,
                            "0"
                        )
                    } else {
                        Glide.with(mContext).load(R.drawable.ic_no_image).fitCenter()
                            .into(aImageView)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * aType "1" centre-crops with adjusted bounds, "2" keeps the current scale type, anything else
     * fits to centre; all use no-image as placeholder and error drawable.
     */
    private fun loadViewImage(aPath: String, aImageView: ImageView, aType: String) {
        try {
            if (aType == "1") {
                aImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                aImageView.adjustViewBounds = true
                Glide.with(mContext).load(File(aPath))
                    .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                    .into(aImageView)
            } else if (aType == "2") {
                Glide.with(mContext).load(File(aPath))
                    .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                    .into(aImageView)
            } else {
                aImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(mContext).load(File(aPath))
                    .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                    .into(aImageView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drag reordering is allowed only for Independent sub-grids with row reordering enabled;
     * swiping is never allowed.
     */
    override fun canDrag(): Boolean =
        subGrid.IsEnableRowReOrder == "1" &&
                subGridType.equals(Utility.SubGridType.Independent.name, true)

    override fun canSwipe(): Boolean = false

    /**
     * Every bind from the gesture adapter goes through creatView.
     */
    override fun bind(item: LinkedHashMap<String, String>) {
        creatView(item)
    }

    /**
     * After a delete with serial numbers on: clears the adapter when the removed row was the only
     * one, otherwise refreshes everything while rows remain.
     */
    private fun reOrderItems(
        aSubGridAdapter: TKSubGridAdapter,
        mPosition: Int,
        isLastPosition: Boolean
    ) {
        try {
            if (isLastPosition) {
                aSubGridAdapter.clearData()
            } else {
                if (subGridItemList.isNotEmpty()) {
                    aSubGridAdapter.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by tKSubGridFields when a lookup value is chosen. A null field name or row key
     * becomes an empty string, which updateValuesForSubgrid rejects, so nothing is written for it.
     */
    override fun onFiledLookupUpdate(
        field: String?,
        lookup: String,
        uniQueID: String?,
        adapterPosition: Int?,
        tKSubGridFields: TKSubGridFields
    ) {
        try {
            updateFromLookUp(
                field ?: "",
                lookup,
                uniQueID ?: "",
                adapterPosition
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

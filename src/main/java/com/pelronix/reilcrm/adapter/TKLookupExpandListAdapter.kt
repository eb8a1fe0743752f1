/*
 * Shows a module's records as an expandable list of titled groups for a lookup picker, draws each
 * record as a configurable grid of cells, and hands the user's pick back to the caller. A
 * constructor stores the data and configuration, then init copies the groups into mList, the
 * unfiltered source, and into mFilterList, which every adapter callback reads by position.
 * ValueFilter rebuilds mFilterList from mList on each search. A click toggles the row's isCheck
 * flag and the mSelectedValueList and mSelectedId lists, packs them into LookUpPassData, and
 * delivers it by local broadcast, to a form fragment or to a sub-grid callback.
 */
package com.pelronix.reilcrm.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListColumn
import com.pelronix.reilcrm.pojo.MobileViewListField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SubListArray
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKDynamicLookupList
import com.pelronix.reilcrm.screens.TKEditFormFragment
import com.pelronix.reilcrm.screens.TKLinkedSubgridList
import com.pelronix.reilcrm.screens.onFormUpdatedAndEditListener
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

import java.io.File
import java.util.Locale

/**
 * Group positions follow the insertion order of mFilterList's keys, and each group's rows sit in
 * the subChild list of the group's first SubListArray, with a parallel isCheck list of the same
 * length holding the selection flags. Views are rebuilt from database configuration on every call,
 * so the adapter holds no per-view cache.
 */
class TKLookupExpandListAdapter() : BaseExpandableListAdapter(), Filterable {

    private var mSortaFiledType: Field? = null
    /**
     * Module whose records are listed. Its internalName builds the "<name>Name" and "<name>ID" row
     * keys used for selection, picks the Contacts branch when drawing cells, and is sent in the
     * click payload.
     */
    var mPassObject: Module? = null
    var mContext: Context? = null
    private var mSelectedValue: LookUpPassData? = null
    /**
     * Groups as passed by the caller. init copies their entries into both mList and mFilterList;
     * the maps share the same ArrayList values, not copies.
     */
    private var mExpandableListDetail: LinkedHashMap<String, ArrayList<SubListArray>> =
        LinkedHashMap()
    /**
     * Group title maps as passed in; init copies them into mListTitle and mFilterTitle, but group
     * positions are always taken from the key order of mFilterList.
     */
    private var mExpandableListTitle: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Unfiltered groups. Every search starts from this map, and setCheckInList writes selection
     * flags back into it so the flags survive when the search is cleared.
     */
    private var mList: LinkedHashMap<String, ArrayList<SubListArray>> = LinkedHashMap()
    private var mListTitle: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Groups currently shown. getGroup, getChild, getChildrenCount and the click handlers all
     * index its key list by group position, so it must be replaced as a whole and followed by
     * notifyDataSetChanged.
     */
    private var mFilterList: LinkedHashMap<String, ArrayList<SubListArray>> = LinkedHashMap()
    private var mFilterTitle: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Created on the first getFilter call and reused afterwards, so one ValueFilter serves the
     * adapter's whole lifetime.
     */
    private var mValueFilter: ValueFilter? = null
    var mTKBusinessList: TKDynamicLookupList? = null
    /**
     * Set by init from the context, which must be a FragmentActivity; an accepted single-select
     * pick calls onBackPress on it, so init has to have reached that step before any click.
     */
    lateinit var mFragmentManager: TKFragmentManager
    /**
     * Span cells for the row being drawn, rebuilt by filterSpans for every child view and passed
     * to Utility.generaterLayoutParam to size the grid cells.
     */
    private var mFilterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    /**
     * Zero-based grid positions that get no view of their own, either because a spanning cell
     * covers them or because their column has width "0". The grid loop skips any position found
     * here.
     */
    private var mNotCreateList: LinkedHashSet<Utility.NotCreate>? = null
    var mMobileView: MobileView? = null
    /**
     * Created on first use from mContext, so mContext must be set before any database read; both
     * constructors assign it before calling init.
     */
    private val mDbHelper: TKDbHelper by lazy { TKDbHelper(mContext!!) }
    /**
     * Id of the MobileViewList whose field and column rows decide the grid layout of every record.
     */
    private var mMobileViewListID: String? = ""
    private var mPassTabId: String = ""
    private var mGroupByInternalName: String = ""
    private var mMobileViewList: MobileViewList? = null
    lateinit var mFieldType: Field
    private var mSortField: String = ""
    private var mSortDisplayFieldName: String = ""
    var mPassID: String? = null
    /**
     * When false, the group header hides its record count.
     */
    private var mShowCount: Boolean = false
    var onFormUpdatedAndEditListener: onFormUpdatedAndEditListener? = null
    private var mPassField: Field? = null
    /**
     * Display names of the chosen rows, kept in step with mSelectedId by
     * nonUserModuleSelectedValue and sent in every click payload.
     */
    private var mSelectedValueList = arrayListOf<String>()
    /**
     * Ids of the chosen rows, read from the row's "<internalName>ID" key; the position of each id
     * matches its name in mSelectedValueList when both keys are present.
     */
    private var  mSelectedId = arrayListOf<String>()
    /**
     * When true and no form fragment is attached, a single-select pick goes to the sub-grid
     * callback instead of a broadcast.
     */
    private var isFromSubGrid: Boolean = false
    private var mSubGridLookUpLocalData: TKSubGridFields.SubGridLookUpLocal? = null
    private var mTKLinkedSubGridList: TKLinkedSubgridList? = null
    /**
     * "1" turns on multi-select, where a click toggles the row and the list stays open; any other
     * value means single-select, where an accepted pick closes the list.
     */
    var isMultiSelect: String = ""
    private var mMobileSubGrid: MobileSubgrid? = null
    /**
     * Sent in the click payload as the module view id; set through setModuleViewID.
     */
    private var mViewID: String? = ""
    private var mScreenSize: Int = 0
    private var mTKEditFormFragment: TKEditFormFragment? = null
    private var mTKAddFormFragment: TKAddFormFragment? = null

    /**
     * Set true by taskModule when the database finds a task module for mPassObject's moduleID. It
     * enables the special display of ModuleID and RecordID lookup cells.
     */
    var isTask = false

    /**
     * Used when a TKDynamicLookupList hosts the picker; this is the only constructor that sets
     * mTKBusinessList, which publishResults tells whether a search found anything. Every field is
     * assigned before init runs, because init reads mContext, mSelectedValue and the two passed
     * collections.
     */
    constructor(
        context: Context,
        mPassObject: Module,
        expandableListTitle: ArrayList<HashMap<String, String>>,
        expandableListDetail: LinkedHashMap<String, ArrayList<SubListArray>>,
        tkBusinessList: TKDynamicLookupList,
        mobileViewListID: String?,
        mMobileView: MobileView,
        passTabId: String,
        mGroupByInternalName: String,
        mobileViewList: MobileViewList,
        sortFieldType: Field?,
        sortField: String,
        showCount: Boolean,
        sortDisplayFieldName: String,
        onFormUpdatedAndEditListener: onFormUpdatedAndEditListener,
        mPassField: Field,
        selectedValue: LookUpPassData?,
        isMultiSelect: String,
        fromSubGrid: Boolean,
        subGridLookUpLocalData: TKSubGridFields.SubGridLookUpLocal?
    ) : this() {
        mContext = context
        this.mPassObject = mPassObject
        mExpandableListTitle = expandableListTitle
        mExpandableListDetail = expandableListDetail
        mTKBusinessList = tkBusinessList
        mMobileViewListID = mobileViewListID
        this.mMobileView = mMobileView
        mPassTabId = passTabId
        this.mGroupByInternalName = mGroupByInternalName
        mMobileViewList = mobileViewList
        mSortaFiledType = sortFieldType
        mSortField = sortField
        mShowCount = showCount
        mSortDisplayFieldName = sortDisplayFieldName
        this.onFormUpdatedAndEditListener = onFormUpdatedAndEditListener
        this.mPassField = mPassField
        mSelectedValue = selectedValue
        this.isMultiSelect = isMultiSelect
        isFromSubGrid = fromSubGrid
        mSubGridLookUpLocalData = subGridLookUpLocalData
        init()
    }

    /**
     * Used for a linked sub-grid list. It stores the optional edit and add form fragments, which
     * the click handler asks whether a pick is allowed; when both are given, the edit fragment is
     * asked first. mPassField stays null here, so the payload's field id is sent as an empty
     * string.
     */
    constructor(
        context: Context,
        mPassObject: Module,
        expandableListTitle: ArrayList<HashMap<String, String>>,
        expandableListDetail: LinkedHashMap<String, ArrayList<SubListArray>>,
        aTKLinkedSubGridList: TKLinkedSubgridList,
        mobileViewListID: String?,
        mMobileView: MobileView,
        passTabId: String,
        mGroupByInternalName: String,
        mobileViewList: MobileViewList,
        sortFieldType: Field?,
        sortField: String,
        showCount: Boolean,
        sortDisplayFieldName: String,
        onFormUpdatedAndEditListener: onFormUpdatedAndEditListener,
        selectedValue: LookUpPassData?,
        isMultiSelect: String,
        editFormFragment: TKEditFormFragment? = null,
        addFormFragment: TKAddFormFragment? = null
    ) : this() {
        mContext = context
        this.mPassObject = mPassObject
        mExpandableListTitle = expandableListTitle
        mExpandableListDetail = expandableListDetail
        mTKLinkedSubGridList = aTKLinkedSubGridList
        mMobileViewListID = mobileViewListID
        this.mMobileView = mMobileView
        mPassTabId = passTabId
        this.mGroupByInternalName = mGroupByInternalName
        mMobileViewList = mobileViewList
        mSortaFiledType = sortFieldType
        mSortField = sortField
        mShowCount = showCount
        mSortDisplayFieldName = sortDisplayFieldName
        this.onFormUpdatedAndEditListener = onFormUpdatedAndEditListener
        mSelectedValue = selectedValue
        this.isMultiSelect = isMultiSelect
        mTKEditFormFragment = editFormFragment
        mTKAddFormFragment = addFormFragment

        init()
    }

    /**
     * Every step sits in one try, so a failure part way, for example a context that is not a
     * FragmentActivity, is only printed and leaves the later steps undone.
     */
    fun init() {
        try {
            // Multi-select starts from the selection it is given, so picks made before a search stay.
            if (isMultiSelect == "1" && mSelectedValue != null) {
                // A null list from the caller keeps the empty default. When one is given, the
                // adapter adopts the caller's list object itself, so later adds and removes also
                // change mSelectedValue's lists.
                mSelectedValueList = mSelectedValue!!.selectedValue ?: mSelectedValueList
                mSelectedId = mSelectedValue!!.selectedId ?: mSelectedId
            }

            mScreenSize = TKHelper().getDeviceHeight(mContext!!)
            // mList and mFilterList receive the same ArrayList values, so before the first search
            // both see the same SubListArray objects and the same isCheck flags.
            mList.putAll(mExpandableListDetail)
            mListTitle.addAll(mExpandableListTitle)
            mFilterList.putAll(mExpandableListDetail)
            mFilterTitle.addAll(mExpandableListTitle)
            // The cast throws ClassCastException for a context that is not a FragmentActivity; the
            // catch then leaves mFragmentManager unset and skips taskModule.
            mFragmentManager = TKFragmentManager(mContext as FragmentActivity)
            taskModule()
        } catch (anyException: Exception) {
            anyException.printStackTrace()
        }
    }

    /**
     * Returns the whole group list for the given group, whatever the child position; getChildView
     * takes the actual row from the first element's subChild at expandedListPosition.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        return this.mFilterList[this.mFilterList.keys.toList()[listPosition]]!!
    }

    /**
     * Child ids are just positions and hasStableIds returns false, so ids carry no meaning across
     * a filter change.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    /**
     * A new row view is inflated on every call and convertView is never reused, so each bind
     * repeats the database reads done in generateDynamicViewWithColumns.
     */
    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val expandedListText = getChild(listPosition, expandedListPosition) as ArrayList<SubListArray>
        val layoutInflater = mContext!!
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = layoutInflater.inflate(R.layout.dynamic_grid_list_item, null)
        val rlMainlay = convertView.findViewById<RelativeLayout>(R.id.main_LAY)

        // Even and odd rows take the view list's colours, with white when the setting is null or
        // blank. Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
        // nothing here catches it.
        if (expandedListPosition % 2 == 0) {
            val evenBgColor = mMobileViewList!!.evenRowColor
            rlMainlay.setBackgroundColor(
                Color.parseColor(
                    if (evenBgColor == null || evenBgColor.isBlank()) {
                        "#ffffff"
                    } else {
                        evenBgColor
                    }
                )
            )
        } else {
            val oddBgColor = mMobileViewList!!.oddRowColor
            rlMainlay.setBackgroundColor(
                Color.parseColor(
                    if (oddBgColor == null || oddBgColor.isBlank()) {
                        "#ffffff"
                    } else {
                        oddBgColor
                    }
                )
            )
        }

        // Only the first SubListArray of the group holds rows; a null row at this position throws
        // NullPointerException.
        val child = expandedListText[0].subChild!![expandedListPosition]!!
        generateDynamicViewWithColumns(
            convertView,
            mMobileViewList!!,
            child,
            expandedListPosition,
            listPosition
        )

        return convertView
    }

    /**
     * Builds the grid for one record. It resets both span sets, reads the field and column
     * configuration for mMobileViewListID, lets filterSpans mark spans and hidden cells, then
     * walks every row and column and adds one cell view per layout param that
     * Utility.generaterLayoutParam returns. The grid then gets its own alternating background. Any
     * exception is printed and leaves the row partly drawn.
     */
    private fun generateDynamicViewWithColumns(
        itemView: View,
        mobileViewList: MobileViewList,
        childHashMap: HashMap<String, String>,
        expandedListPosition: Int,
        listPosition: Int
    ) {
        try {
            // New sets on every call, because filterSpans only adds; reusing the old ones would
            // carry skipped cells over from the previous row.
            mFilterFieldsList = LinkedHashSet()
            mNotCreateList = LinkedHashSet()
            val gridLayout = itemView.findViewById<GridLayout>(R.id.gridLayout)
            val selectedUi = itemView.findViewById<View>(R.id.selected_item)

            // Reads the fields and columns configured for this mobile view list
            val fieldListArray =
                mDbHelper.getMobileViewListFieldForView(
                    "MobileViewListField", mMobileViewListID!!
                )
            val columnListArray =
                mDbHelper.getMobileViewListColumn("MobileViewListColumn", mMobileViewListID!!)
            filterSpans(fieldListArray, columnListArray)
            // Row and column counts are stored as text; a missing or non-numeric value throws and
            // the catch skips the whole grid.
            val totalColumn = mobileViewList.columns!!.toInt()
            val totalRow = mobileViewList.rows!!.toInt()
            gridLayout?.columnCount = totalColumn
            gridLayout?.rowCount = totalRow

            for (rowIndex in 0 until totalRow) {
                for (columnIndex in 0 until totalColumn) {
                    // Positions are zero-based here while the configuration is one-based;
                    // filterSpans subtracts 1. A field configured at rowNo "2", columnNo "3" is
                    // found as row 1, column 2.
                    val list = mNotCreateList!!.filter {
                        it.row == rowIndex
                                && it.column == columnIndex
                    }
                    if (list.isEmpty()) {
                        // Returns the configured field for this cell, or null; a null field still
                        // gets an empty cell so the grid keeps its shape.
                        val listDeatils =
                            Utility.forRetrievingCell(rowIndex, columnIndex, fieldListArray)
                        val genList: ArrayList<GridLayout.LayoutParams> =
                            Utility.generaterLayoutParam(
                                rowIndex, columnIndex, mFilterFieldsList, totalColumn,
                                columnListArray
                            )
                        for (layoutParms in genList) {
                            uiGenerationForGridLayout(listDeatils, childHashMap, gridLayout,
                                layoutParms, expandedListPosition, listPosition,selectedUi)
                        }
                    }
                }
            }

            // The grid background uses the same configured colours as the row, but its fallbacks
            // differ by parity, so a blank setting gives alternating tints on the grid over a
            // white row.
            if (expandedListPosition % 2 == 0) {
                val evenBgColor = mobileViewList.evenRowColor
                gridLayout.setBackgroundColor(
                    Color.parseColor(
                        if (evenBgColor == null || evenBgColor.isBlank()) {
                            "#FAFBFC"
                        } else {
                            evenBgColor
                        }
                    )
                )
            } else {
                val oddBgColor = mobileViewList.oddRowColor
                gridLayout.setBackgroundColor(
                    Color.parseColor(
                        if (oddBgColor == null || oddBgColor.isBlank()) {
                            "#E7F1F9"
                        } else {
                            oddBgColor
                        }
                    )
                )
            }
        } catch (anyException: Exception) {
            anyException.printStackTrace()
        }
    }

    /**
     * Turns the field configuration into span cells and skipped cells. colSpan and rowSpan are
     * read as the last column or row the field covers, not as a count. The span width starts at
     * the field's own column width and adds Utility.columnsWidthView for every covered cell that
     * has a field of its own, and each such covered cell is added to mNotCreateList so the grid
     * loop gives it no view.
     */
    private fun filterSpans(
        aFieldList: ArrayList<MobileViewListField>,
        aColumnList: ArrayList<MobileViewListColumn>
    ) {
        try {
            if (aFieldList.size > 0) {
                // A field with a null or non-numeric colSpan or rowSpan throws here, and the catch
                // then skips all span work for this row.
                val columnSpans = aFieldList.filter { (it.colSpan)!!.toInt() > 1 }
                val rowSpan = aFieldList.filter { (it.rowSpan)!!.toInt() > 1 }
                if (columnSpans.isNotEmpty()) {
                    for (filterData in columnSpans) {
                        var width: Float =
                            Utility.columnsWidthView(
                                aColumnList,
                                filterData.columnNo!!
                            )
                        // Other fields in the same row, ordered by column, are the candidates for
                        // cells covered by the span.
                        val rowList =
                            aFieldList.filter { it.rowNo == filterData.rowNo }
                                .sortedBy { it.columnNo }
                        // Example: a field at columnNo 2 with colSpan 4 gets a span of 4 - 2 + 1 =
                        // 3, covering columns 2, 3 and 4.
                        val totalSpan =
                            filterData.colSpan!!.toInt() - filterData.columnNo!!
                                .toInt() + 1

                        // The loop visits only the covered columns after the field's own, 3 and 4
                        // in the example; when colSpan is not above columnNo the range is empty
                        // and only the field's own width is used.
                        for (middleData in (filterData.columnNo!!.toInt() + 1)..filterData.colSpan!!
                            .toInt()) {
                            // Column numbers are compared as text, so a covered field matches only
                            // when its stored columnNo is exactly the plain number written out.
                            rowList.filter { it.columnNo.equals("$middleData", ignoreCase = true) }
                                .also {
                                    if (it.isNotEmpty()) {
                                        width += Utility.columnsWidthView(
                                            aColumnList,
                                            it[0].columnNo!!
                                        )
                                        it[0].columnNo?.let { columnNo ->
                                            mNotCreateList?.add(
                                                Utility.NotCreate(
                                                    row = it[0].rowNo!!.toInt() - 1,
                                                    column = columnNo.toInt() - 1
                                                )
                                            )
                                        }
                                    }
                                }
                        }
                        // The span is recorded at the field's zero-based position with its count,
                        // its type name and the width summed above.
                        mFilterFieldsList?.add(
                            Utility.SpanPosition(
                                row = filterData.rowNo!!.toInt() - 1,
                                column = filterData.columnNo!!.toInt() - 1,
                                totalSpan, Utility.SpanType.Column.name, width
                            )
                        )
                    }
                }
                if (rowSpan.isNotEmpty()) {
                    for (filterData in rowSpan) {
                        var width: Float =
                            Utility.columnsWidthView(
                                aColumnList,
                                filterData.columnNo!!
                            )
                        // Fields in the same column, ordered by row, are the candidates for cells
                        // covered by a row span.
                        val columnList =
                            aFieldList.filter { it.columnNo == filterData.columnNo }
                                .sortedBy { it.rowNo }
                        val totalSpan = filterData.rowSpan!!.toInt()

                        // Example: a field at rowNo 1 with rowSpan 3 visits rows 2 and 3, and the
                        // recorded span below is 3 - 1 + 1 = 3.
                        for (middleData in (filterData.rowNo!!.toInt() + 1)..totalSpan) {
                            columnList.filter { it.rowNo.equals("$middleData", ignoreCase = true) }
                                .also {
                                    if (it.isNotEmpty()) {
                                        width += Utility.columnsWidthView(
                                            aColumnList,
                                            it[0].columnNo!!
                                        )

                                        it[0].rowNo?.let { rowNo ->
                                            mNotCreateList?.add(
                                                Utility.NotCreate(
                                                    row = rowNo.toInt() - 1,
                                                    column = it[0].columnNo!!.toInt() - 1
                                                )
                                            )
                                        }
                                    }
                                }
                        }
                        mFilterFieldsList?.add(
                            Utility.SpanPosition(
                                row = filterData.rowNo!!.toInt() - 1,
                                column = filterData.columnNo!!.toInt() - 1,
                                totalSpan - filterData.rowNo!!.toInt() + 1,
                                Utility.SpanType.Row.name, width
                            )
                        )
                    }
                }
                // Columns whose width is the text "0" are hidden: every field placed in such a
                // column is added to the skipped cells. Only the exact string "0" counts as zero
                // here.
                if (aColumnList.size > 0) {
                    for (listColumn in aColumnList) {
                        if (listColumn.width == "0") {
                            for (j in 0 until aFieldList.size) {
                                if (aFieldList[j].columnNo == listColumn.columnNumber) {
                                    mNotCreateList?.add(
                                        Utility.NotCreate(
                                            row = aFieldList[j].rowNo!!.toInt() - 1,
                                            column = aFieldList[j].columnNo!!.toInt() - 1
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } catch (anyException: Exception) {
            anyException.printStackTrace()
        }
    }

    /**
     * Builds one cell for one field of one record and adds it to the grid. It looks up the Field
     * by the cell's fieldID, finds the row value whose key equals that field's internal name, and
     * formats it by field type; it then styles the text, restores the selection marker from the
     * check flags, and sets the click handler that changes the selection and delivers it. Any
     * exception is printed and ends work on this cell.
     */
    private fun uiGenerationForGridLayout(
        aField: MobileViewListField?,
        aContact: HashMap<String, String>,
        gridLayout: GridLayout,
        specs: GridLayout.LayoutParams?,
        aExpandPosition : Int,
        aListPosition : Int,
        aSelectedItem: View

    ) {
        try {
            val layoutInflater = mContext!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dynamicView = layoutInflater.inflate(R.layout.dynamic_view_sub_item, null)
            val dynamicTextView = dynamicView.findViewById<AppCompatTextView>(R.id.dynamic_list_child_TXT)
            val dynamicListLabelView =
                dynamicView.findViewById<AppCompatTextView>(R.id.dynamic_list_label_TXT)
            val dynamicListImage =
                dynamicView.findViewById<ImageView>(R.id.dynamic_list_view_IMG)
            val imgPlayIcon =
                dynamicView.findViewById<ImageView>(R.id.img_play_icon)
            val frameImage = dynamicView.findViewById<FrameLayout>(R.id.frame_image)
            val ivKPYIndicator =
                dynamicView.findViewById<AppCompatImageView>(R.id.ivKPYIndicator)
            val llThreeDots: LinearLayout = dynamicView.findViewById<LinearLayout>(R.id.ll_Threedots)
            // A position with no configured field still gets an empty cell so the GridLayout keeps
            // its rows and columns.
            if (aField == null) {
                dynamicTextView.text = ""
                gridLayout.addView(dynamicView, specs!!)
                return
            }
            val moduleName = mPassObject!!.internalName
            val fieldDetail = mDbHelper.getFieldDetails("Field", aField.fieldID!!)
            // The field's internal name is kept as the text view's tag.
            dynamicTextView.tag = fieldDetail.internalName

            dynamicListLabelView.text = if (aField.label != null) {
                aField.label
            } else {
                ""
            }

            val fieldName = fieldDetail.internalName!!
            // Only the key equal to the field's internal name sets the text; rows with no such key
            // leave the cell empty. For the Contacts and Contact modules the raw value is shown
            // without any type-based formatting.
            for ((internalName, value) in aContact) {
                when (moduleName) {
                    "Contacts", "Contact" -> {
                        if (internalName == fieldName) {
                            dynamicTextView.text = value
                        }
                    }
                    else -> {
                        if (internalName == fieldName) {
                            // The field type is read only for the matching key, so a row costs one
                            // type query per drawn cell.
                            val fieldTypDetails = mDbHelper.getFieldTypDetails(
                                "FieldType", fieldDetail.fieldTypeID!!
                            )
                            when {
                                fieldTypDetails.internalName == "DateTime" -> {
                                    dynamicListImage.visibility = View.GONE
                                    dynamicTextView.visibility = View.VISIBLE
                                    // The subtype fixes the stored pattern the value is parsed
                                    // with; fieldFormat, when set and non-empty, replaces the
                                    // default display pattern. A DateTime value stored as
                                    // "yyyy-MM-dd HH:mm:ss.SSS" is shown as day/month/year with
                                    // hours and minutes by default. Any other subtype leaves the
                                    // text unset.
                                    when (
                                    mDbHelper.getFieldSubTypDetails(
                                        "FieldSubType", fieldDetail.fieldSubTypeID!!,
                                        fieldDetail.fieldTypeID!!
                                    ).internalName
                                    ) {
                                        "DateTime" -> {
                                            dynamicTextView.text =
                                                    if (fieldDetail.fieldFormat == null || fieldDetail.fieldFormat!!.isEmpty()) {
                                                        TKHelper().convertDateTime(
                                                            value,
                                                            "yyyy-MM-dd HH:mm:ss.SSS",
                                                            "dd/MM/yyyy HH:mm"
                                                        )
                                                    } else {
                                                        TKHelper().convertDateTime(
                                                            value,
                                                            "yyyy-MM-dd HH:mm:ss.SSS",
                                                            fieldDetail.fieldFormat!!
                                                        )
                                                    }
                                        }
                                        "DateOnly" -> {
                                            dynamicTextView.text =
                                                if (fieldDetail.fieldFormat == null || fieldDetail.fieldFormat!!.isEmpty()) {
                                                    TKHelper().convertDateTime(
                                                        value,
                                                        "yyyy-MM-dd",
                                                        "dd/MM/yyyy"
                                                    )
                                                } else {
                                                    TKHelper().convertDateTime(
                                                        value,
                                                        "yyyy-MM-dd",
                                                        fieldDetail.fieldFormat!!
                                                    )
                                                }
                                        }
                                        "TimeOnly" -> {
                                            dynamicTextView.text =
                                                if (fieldDetail.fieldFormat == null || fieldDetail.fieldFormat!!.isEmpty()) {
                                                    TKHelper().convertDateTime(
                                                        value,
                                                        "HH:mm",
                                                        "HH:mm"
                                                    )
                                                } else {
                                                    TKHelper().convertDateTime(
                                                        value,
                                                        "HH:mm",
                                                        fieldDetail.fieldFormat!!
                                                    )
                                                }
                                        }
                                    }
                                }
                                // The image comes from one of three sources: a URL value is mapped
                                // to a local copy by file name, any other non-blank value is taken
                                // as a local path, and a blank value goes to Glide with the
                                // no-image drawable as placeholder and error image.
                                fieldTypDetails.internalName.equals("Image", ignoreCase = true) -> {
                                    dynamicListImage.visibility = View.VISIBLE
                                    dynamicTextView.visibility = View.GONE
                                    if (value.isNotEmpty() && !value.isBlank()) {
                                        if (value.startsWith("http",
                                                ignoreCase = true)) {
                                            // The file name is the text after the last slash, so a
                                            // value ending in "/docs/pic.png" yields "pic.png";
                                            // only names whose type TKHelper reports as "image" go
                                            // on.
                                            val fileName = value.substring(value.lastIndexOf('/') + 1)
                                            val type = TKHelper().getFileType(fileName)
                                            if (type.equals("image", ignoreCase = true)) {
                                                // An empty path means no local copy is known, so the
                                                // no-image drawable is shown; a path whose file does
                                                // not exist loads nothing.
                                                val imageFilePath = TKHelper().getPathFromHttpUrl(mPassObject?.internalName ?: "",fileName,mContext!!)
                                                if(imageFilePath != "" && imageFilePath.isNotEmpty() && !imageFilePath.isBlank()){
                                                    val mFile = File(imageFilePath)

                                                    if (mFile.exists()) {
                                                        //Loads image from the local storage
                                                        frameImage.layoutParams = LinearLayout.LayoutParams(
                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                                        )

                                                        loadViewImage(
                                                            imageFilePath,
                                                            dynamicListImage,
                                                            imgPlayIcon
                                                        )
                                                    }
                                                }else{
                                                        Glide.with(mContext!!)
                                                            .load(R.drawable.ic_no_image)
                                                            .fitCenter()
                                                            .into(dynamicListImage)
                                                }
                                            }
                                        } else {
                                            // A value not starting with "http" in any case is used
                                            // directly as a file path.
                                            val mFile = File(value)
                                            if (mFile.exists()) {
                                                //Loads image from the local storage
                                                frameImage.layoutParams = LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                                )
                                                loadViewImage(
                                                    value,
                                                    dynamicListImage, imgPlayIcon
                                                )
                                            } else {
                                                Glide.with(mContext!!)
                                                    .load(R.drawable.ic_no_image)
                                                    .fitCenter()
                                                    .into(dynamicListImage)
                                            }
                                        }
                                    } else {
                                        Glide.with(mContext!!)
                                            .load(value)
                                            .fitCenter()
                                            .placeholder(R.drawable.ic_no_image)
                                            .error(R.drawable.ic_no_image)
                                            .into(dynamicListImage)
                                    }
                                }
                                else -> {
                                    dynamicListImage.visibility = View.GONE
                                    dynamicTextView.visibility = View.VISIBLE
                                    // Lookup values are ids and are shown as text from the
                                    // referenced module. For task modules the ModuleID cell shows
                                    // the module's name, and the RecordID cell resolves the record
                                    // through the module named by the same row's ModuleID.
                                    if (fieldTypDetails.internalName == "Lookup") {
                                        if (internalName == "ModuleID" && isTask) {
                                            var moduleId = ""
                                            // The whole row is scanned for the ModuleID key; when
                                            // the row has none, moduleId stays empty and the
                                            // module query gets an empty id.
                                            for (moduleID in aContact)
                                                if (moduleID.key == "ModuleID") {
                                                    moduleId = moduleID.value

                                                }
                                            val module = mDbHelper.getModule("Module", moduleId)
                                            dynamicTextView.text = module.moduleName
                                        } else if (internalName == "RecordID" && isTask) {
                                            var moduleId = ""
                                            for (moduleID in aContact)
                                                if (moduleID.key == "ModuleID") {
                                                    moduleId = moduleID.value

                                                }
                                            val module = mDbHelper.getModule("Module", moduleId)
                                            val getTaskRecordValue =
                                                mDbHelper.getTaskRecordValue(
                                                    module.internalName,
                                                    value
                                                )
                                            // When several records come back, the text of the last
                                            // one stays on screen.
                                            for (recordviewlist in getTaskRecordValue) {
                                                dynamicTextView.text = recordviewlist.textField
                                            }

                                        } else {
                                            // Only the first FieldLookup entry decides the target
                                            // module; with no entry the cell stays empty.
                                            val listLookData = mDbHelper.getFiledLookupIDList(
                                                "FieldLookup", fieldDetail.fieldID!!
                                            )
                                            if (listLookData.size > 0) {
                                                val lookupModuleInternalName = mDbHelper
                                                    .getModuleInternalName(
                                                        "Module", listLookData[0].moduleID!!
                                                    )
                                                // Creator and modifier fields show the login name
                                                // returned by getLoginsInfo for the stored id.
                                                if (fieldName == "CreatedBy" || fieldName == "ModifiedBy") {
                                                    //Used to return the name of the person who has created or updated the record
                                                    dynamicTextView.text =
                                                        mDbHelper.getLoginsInfo(value)

                                                } else {
                                                    if (lookupModuleInternalName.isNotEmpty()) {
                                                        // User lookups are resolved from the assigned list,
                                                        // every other module from its business id list; an
                                                        // empty module name also falls through to the
                                                        // business list.
                                                        if (lookupModuleInternalName == "User") {
                                                            val resultGenericData =
                                                                mDbHelper.getAssignedList()
                                                            setTextValue(
                                                                resultGenericData, value,
                                                                dynamicTextView,
                                                                lookupModuleInternalName
                                                            )

                                                        } else {
                                                            val resultGenericData =
                                                                mDbHelper.getBusinessIDList(
                                                                    lookupModuleInternalName
                                                                )
                                                            setTextValue(
                                                                resultGenericData, value,
                                                                dynamicTextView,
                                                                lookupModuleInternalName
                                                            )

                                                        }

                                                    } else {
                                                        val resultGenericData =
                                                            mDbHelper.getBusinessIDList(
                                                                lookupModuleInternalName
                                                            )
                                                        setTextValue(
                                                            resultGenericData, value,
                                                            dynamicTextView,
                                                            lookupModuleInternalName
                                                        )
                                                    }

                                                }

                                            }

                                        }
                                    } else if (fieldTypDetails.internalName == "TwoOptions") {
                                        val fieldOptionList = mDbHelper.getFieldOptions(
                                            "FieldOption", fieldDetail.fieldID!!
                                        )
                                        // "1" or "true" in any letter case shows the first option
                                        // text; any other value, blank included, shows the second.
                                        if (value == "1" || value.equals("true", true)) {
                                            dynamicTextView.text = fieldOptionList.value1
                                        } else {
                                            dynamicTextView.text = fieldOptionList.value2
                                        }

                                    } else if (fieldTypDetails.internalName == "FixedList") {
                                        // Fixed-list values are ids into the field's list; an
                                        // empty module name is passed so setTextValue never
                                        // appends a surname.
                                        val listID =
                                            mDbHelper.getFieldListID(
                                                "FieldList", fieldDetail.fieldID!!
                                            )
                                        val getListOfListValue = mDbHelper.getListValue(
                                            "ListValue", listID
                                        )
                                        setTextValue(
                                            getListOfListValue, value, dynamicTextView, ""
                                        )
                                    } else if (fieldTypDetails.internalName == "KPIindicator") {
                                        setGenericIndicator(
                                            ivKPYIndicator,
                                            dynamicTextView,
                                            value,
                                            aContact,
                                            llThreeDots
                                        )
                                    } else {
                                        // Plain fields show the value as stored, except the
                                        // literal text "null", which is shown as empty.
                                        if (fieldName == internalName) {
                                            if (value == "null") {
                                                dynamicTextView.text = ""
                                            } else {
                                                dynamicTextView.text = value
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Font colour, face, size and alignment come from the field configuration. A bad font
            // colour throws, and the catch below skips the cell.
            if (!aField.fontColor.isNullOrBlank())
                // Only non-blank colours are applied; a value Color.parseColor cannot read throws
                // and the catch leaves the cell unstyled and not added.
                dynamicTextView.setTextColor(Color.parseColor(aField.fontColor))
            dynamicListLabelView.setTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.black
                )
            )

            // The font, size and alignment run after the value is set, so they apply to every
            // field type; a text view that stayed hidden for an image still gets them.
            dynamicTextView.typeface = Utility.setFont(aField.fontName, mContext!!)
            // A size that is not a number is ignored; "12" sets 12 in the TextView's default
            // scaled pixel unit.
            aField.fontSize?.toFloatOrNull()?.let { dynamicTextView.textSize = it }

            TKHelper().setTextAlignment(aField.alignment, dynamicTextView, dynamicListLabelView)
            // The cell is added before the selection and click handling, so a failure after this
            // point still leaves the cell visible.
            gridLayout.addView(dynamicView, specs!!)

            //Marks the rows whose ids were selected before
            if (mSelectedValue != null) {
                // Sets the flag of every row in this group whose "<internalName>ID" value appears
                // in the caller's selected ids; it never clears a flag. Example: for internalName
                // "Account", a row with AccountID "7" and selectedId ["7"] is flagged. It repeats
                // for every cell drawn, with the same result each time.
                val listTitle = this.mFilterList.keys.toList()
                val listHM = this.mFilterList[listTitle[aListPosition]]!!
                val getTitleOfList = listHM[0].subChild
                val getCheckFromList = listHM[0].isCheck!!
                for (size in 0 until getTitleOfList!!.size) {
                    val contactList = getTitleOfList[size]

                    for (id in 0 until mSelectedValue!!.selectedId!!.size) {
                        if (contactList[mPassObject!!.internalName + "ID"] == mSelectedValue!!.selectedId!![id]) {
                            getCheckFromList[size] = true
                        }
                    }
                }
            }

            val listTitle = this.mFilterList.keys.toList()
            val listHM = this.mFilterList[listTitle[aListPosition]]!!
            val getCheckFromList = listHM[0].isCheck
            // In multi-select, once a row of this group is flagged, the working lists point back
            // at mSelectedValue's lists, which are the same objects init adopted unless a
            // single-select click replaced them.
            if (getCheckFromList!!.contains(true) && mSelectedValue != null && isMultiSelect == "1"){
                mSelectedValueList = mSelectedValue!!.selectedValue!!
                mSelectedId = mSelectedValue!!.selectedId!!
            }

            // The marker follows the flag of this row's position, shown when true and hidden when
            // false; an empty flag list leaves the layout default.
            if (getCheckFromList.size != 0) {
                for (title in 0 until getCheckFromList.size) {
                    if (getCheckFromList[aExpandPosition]) {
                        aSelectedItem.visibility = View.VISIBLE
                    } else {
                        aSelectedItem.visibility = View.GONE
                    }

                }

            }


            //This listener will be triggered when the list item has been clicked
            gridLayout.setOnClickListener {

                // The toggle runs first, so the payload below always carries the lists as they are
                // after this click.
                nonUserModuleSelectedValue(
                    aContact, aListPosition, aSelectedItem , aExpandPosition
                )
                // The payload carries the module's internal name, the chosen ids and names, the
                // module, the field id (empty when mPassField is null), the multi-select flag, the
                // view id and the sub-grid's internal name (empty when none is set).
                LookUpPassData().let { data ->
                    data.setInternalName((mPassObject?.internalName ?: ""))
                    data.setSelectedId(mSelectedId)
                    data.setSelectedValue(mSelectedValueList)
                    data.setModuleName(mPassObject?.moduleName)
                    data.setModule(mPassObject)
                    data.setFieldID(mPassField?.fieldID ?: "")
                    data.setMultiSelect(isMultiSelect)
                    data.setModuleViewID(mViewID)
                    data.setASubgridName((mMobileSubGrid?.InternalName) ?: "")

                    // In multi-select every accepted click is broadcast and the list stays open.
                    // With a linked sub-grid and a form fragment, the fragment's linkedFilteration
                    // decides; when it returns false, a second toggle undoes this click's change
                    // and nothing is sent.
                    if (isMultiSelect == "1") {

                        if (mTKLinkedSubGridList != null && (mTKEditFormFragment != null || mTKAddFormFragment != null)) {
                            if (mTKEditFormFragment != null) {
                                if (mTKEditFormFragment?.linkedFilteration(
                                        mMobileSubGrid,
                                        data
                                    )!!
                                ){
                                }else {
                                    nonUserModuleSelectedValue(
                                        aContact,
                                        aListPosition,
                                        aSelectedItem,
                                        aExpandPosition
                                    )
                                    return@setOnClickListener
                                }
                            } else if (mTKAddFormFragment != null) {
                                if (mTKAddFormFragment?.linkedFilteration(
                                        mMobileSubGrid,
                                        data
                                    )!!
                                ){
                                }
                                else{
                                    nonUserModuleSelectedValue(
                                        aContact,
                                        aListPosition,
                                        aSelectedItem,
                                        aExpandPosition
                                    )
                                    return@setOnClickListener
                                }
                            }
                        }
                        // Receivers must listen for this action on the local broadcast manager and
                        // read the payload from the "Look_up_pass_bundle" extra under the key
                        // "Look_up_pass_value".
                        val bundle = Bundle()
                        bundle.putSerializable("Look_up_pass_value", data)
                        val intent = LocalBroadcastManager.getInstance(mContext!!)
                        intent.sendBroadcast(
                            Intent("com.pelronix.tkv2.project.action.lookup_full").putExtra("Look_up_pass_bundle", bundle)

                        )
                    } else {
                        // Single-select payloads use different bundle and extra keys from
                        // multi-select, so a receiver can tell the two apart.
                        val bundle = Bundle()
                        bundle.putSerializable("Look_up_passing_value", data)
                        val intent = LocalBroadcastManager.getInstance(mContext!!)

                        // A form fragment, edit before add, gets the pick directly when
                        // linkedFilteration accepts it. On rejection the lists are emptied, the
                        // row's flag is cleared in both the shown and the unfiltered groups, the
                        // marker is hidden, and the list stays open.
                        if (mTKEditFormFragment != null || mTKAddFormFragment != null) {
                            if (mTKEditFormFragment != null ) {
                                if (mTKEditFormFragment?.linkedFilteration(
                                        mMobileSubGrid,
                                        data
                                    )!!
                                ) {
                                    mTKEditFormFragment?.onLinkedDataReceived(data)

                                } else {
                                    mSelectedValueList = arrayListOf<String>()
                                    mSelectedId = arrayListOf<String>()
                                    mFilterList[mFilterList.keys.toList()[aListPosition]]!![0].isCheck!![aExpandPosition] = false
                                    setCheckInList(aContact, false)
                                    if (aSelectedItem.visibility == View.VISIBLE) {
                                        aSelectedItem.visibility = View.GONE
                                    }
                                    return@setOnClickListener
                                }

                            } else if (mTKAddFormFragment != null){
                                if (mTKAddFormFragment?.linkedFilteration(
                                        mMobileSubGrid,
                                        data
                                    )!!
                                ) {
                                    mTKAddFormFragment?.onLinkedDataReceived(data)

                                } else {
                                    mSelectedValueList = arrayListOf<String>()
                                    mSelectedId = arrayListOf<String>()
                                    mFilterList[mFilterList.keys.toList()[aListPosition]]!![0].isCheck!![aExpandPosition] = false
                                    setCheckInList(aContact, false)
                                    if (aSelectedItem.visibility == View.VISIBLE) {
                                        aSelectedItem.visibility = View.GONE
                                    }
                                    return@setOnClickListener
                                }

                            }

                        } else if (isFromSubGrid) { // from Sub grid
                            // A sub-grid pick is handed to the sub-grid's own callback with its
                            // local data instead of being broadcast.
                            mSubGridLookUpLocalData?.tKSubGridFields?.onLookDateUpdateReceived(
                                mSubGridLookUpLocalData,
                                data
                            )
                        } else {
                            intent.sendBroadcast(
                                Intent("com.pelronix.tkv2.project.action.lookup_full").putExtra(
                                    "Look_up_passing_bundle",
                                    bundle
                                )

                            )
                        }
                        // Reached after any accepted single-select pick, whichever route delivered
                        // it, and closes the lookup screen.
                        mFragmentManager.onBackPress()
                    }
                }

            }
        } catch (anyException: java.lang.Exception) {
            anyException.printStackTrace()
        }

    }

    //Used to store the value of the Selected value and text to display on the selected Look up
    private fun nonUserModuleSelectedValue(
        aContact: HashMap<String, String>,
        aListPosition: Int,
        aSelectedItem: View,
        aExpandPosition : Int
    ) {
        try {
            var nameFiledDisplay = ""
            var nameFiledID = ""

            nameFiledDisplay = if (mPassObject?.internalName.equals("User", true)) {
                "FirstName"
            } else {
                "${mPassObject?.internalName}Name"
            }
            nameFiledID = "${mPassObject?.internalName}ID"

            if (aContact.containsKey(nameFiledDisplay)) {
                val listTitle = this.mFilterList.keys.toList()
                val listHM =
                    this.mFilterList[listTitle[aListPosition]]!!
                val getTitleOfList = listHM[0].subChild

                //comparing the current title from the hash map
                for (size in 0 until getTitleOfList!!.size) {
                    // The loop stops on the single index equal to the clicked position, so only
                    // that row's flag and keys are touched.
                    if (aExpandPosition == size) {
                        // A visible marker means the row is already selected.
                        if (aSelectedItem.visibility == View.VISIBLE) {
                            // Multi-select removes the row. remove deletes only the first equal
                            // string, so two selected rows with the same name lose the earlier
                            // entry first.
                            if (isMultiSelect == "1") {
                                aSelectedItem.visibility = View.GONE
                                getTitleOfList[size][nameFiledDisplay]?.let {
                                    mSelectedValueList.remove(it)
                                }
                                val getCheckFromList = listHM[0].isCheck
                                getCheckFromList!![size] = false
                                setCheckInList(aContact, false)
                                getTitleOfList[size][nameFiledID]?.let {
                                    mSelectedId.remove(it)
                                }
                            } else {
                                // Single-select on an already-selected row replaces both lists
                                // with just this row and keeps it selected, so a repeated tap
                                // still sends a pick.
                                mSelectedValueList = arrayListOf<String>()
                                mSelectedId = arrayListOf<String>()
                                aSelectedItem.visibility = View.VISIBLE
                                getTitleOfList[size][nameFiledDisplay]?.let {
                                    mSelectedValueList.add(it)
                                }
                                val getCheckFromList = listHM[0].isCheck
                                getCheckFromList!![size] = true
                                setCheckInList(aContact, true)
                                getTitleOfList[size][nameFiledID]?.let {
                                    mSelectedId.add(it)
                                }
                            }

                        } else {
                            // A row that was not selected is appended to both lists in either
                            // mode, and its flag is set in the shown group and in mList.
                            aSelectedItem.visibility = View.VISIBLE
                            getTitleOfList[size][nameFiledDisplay]?.let {
                                mSelectedValueList.add(it)
                            }
                            val getCheckFromList = listHM[0].isCheck
                            getCheckFromList!![size] = true
                            setCheckInList(aContact, true)
                            getTitleOfList[size][nameFiledID]?.let {
                                mSelectedId.add(it)
                            }
                        }
                    }
                }
            }
        } catch (anyException: java.lang.Exception) {
            anyException.printStackTrace()
        }
    }


    // Keeps the unfiltered groups' check flags in step with the shown row
    private fun setCheckInList(aRow: HashMap<String, String>, aChecked: Boolean) {
        for (group in mList.values) {
            for (subList in group) {
                val index = subList.subChild?.indexOfFirst { it === aRow } ?: -1
                if (index >= 0) subList.isCheck?.set(index, aChecked)
            }
        }
    }

    /**
     * Parses the KPI value through TKHelper into a map that may hold "Name" and "Color", and sets
     * the cell text and indicator tint from it. Nothing happens unless the row has the
     * Utility.isLocal key. An empty or null isLocal value with no parsed data shows "N / A" with
     * the default indicator and stops; a value of "1" with no parsed data shows the three-dots
     * layout. Parsed data always sets the name and, when non-blank, the tint.
     */
    private fun setGenericIndicator(
        ivKPYIndicator: AppCompatImageView, genericIndicatorTL: AppCompatTextView,
        KPIValue: String, aContact: HashMap<String, String>, aLLThreeDots: LinearLayout
    ) {
        try {
            val indicatorDetail = HashMap<String, String>()
            indicatorDetail.putAll(TKHelper().GenericInidcator(KPIValue))


            if (aContact.containsKey(Utility.isLocal)) {
                // For an empty isLocal value with parsed data, this block and the later one both
                // set the same text and tint, so the result is the same as running it once.
                if (aContact[Utility.isLocal] == null || aContact[Utility.isLocal]!!.isBlank()) {
                    if (indicatorDetail.size == 0) {
                        genericIndicatorTL.text = "N / A"
                        setDefaultColor(ivKPYIndicator)
                        return
                    } else if (indicatorDetail.size > 0) {
                        genericIndicatorTL.text =
                            if (indicatorDetail.containsKey("Name")) indicatorDetail["Name"]
                                .toString()
                            else ""

                        if ((indicatorDetail.containsKey("Color"))
                            && indicatorDetail["Color"] != null && !indicatorDetail["Color"]!!.isBlank()
                        ) {
                            // The tint goes on the wrapped drawable and the visibility is set, but
                            // the drawable is not put back on the view here.
                            var wrappedDrawable = DrawableCompat.wrap(ivKPYIndicator.drawable)
                            DrawableCompat.setTint(
                                wrappedDrawable,
                                Color.parseColor(indicatorDetail["Color"])
                            )
                            ivKPYIndicator.visibility = View.VISIBLE
                        } else {
                            ivKPYIndicator.visibility = View.VISIBLE
                        }
                    }
                }


                if (aContact[Utility.isLocal] == "1" && indicatorDetail.size == 0) {
                    aLLThreeDots.visibility = View.VISIBLE
                    setDefaultColor(ivKPYIndicator)
                } else if (indicatorDetail.size > 0) {
                    genericIndicatorTL.text =
                        if (indicatorDetail.containsKey("Name")) indicatorDetail["Name"]
                            .toString()
                        else ""
                    //Tints the indicator with the KPI color when one is given
                    if ((indicatorDetail.containsKey("Color"))
                        && indicatorDetail["Color"] != null &&
                        !indicatorDetail["Color"]!!.isBlank()
                    ) {
                        val wrappedDrawable = DrawableCompat.wrap(ivKPYIndicator.drawable)
                        DrawableCompat.setTint(
                            wrappedDrawable,
                            Color.parseColor(indicatorDetail["Color"])
                        )
                        ivKPYIndicator.visibility = View.VISIBLE
                    } else {
                        ivKPYIndicator.visibility = View.VISIBLE
                    }
                }
            }
        } catch (anyException: java.lang.Exception) {
            anyException.printStackTrace()
        }
    }

    /**
     * Replaces the indicator image with the white circle drawable, given a fixed tint with SRC_IN
     * mode, and shows it. It is used whenever there is no KPI data to show.
     */
    private fun setDefaultColor(ivKPYIndicator: AppCompatImageView) {
        try {
            val drawable = ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)
            val wrappedDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(
                wrappedDrawable, Color.parseColor("#bfbfbf")
            )
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
            ivKPYIndicator.setImageDrawable(wrappedDrawable)
            ivKPYIndicator.visibility = View.VISIBLE
        } catch (anyException: java.lang.Exception) {
            anyException.printStackTrace()
        }
    }

    /**
     * Loads a local file into the image view with Glide, using the no-image drawable while loading
     * and on error. A file with the "mp4" extension, in any case, also shows the play icon; the
     * icon is never hidden here, which holds because each row view is newly inflated.
     */
    private fun loadViewImage(
        value: String,
        aImageView: ImageView,
        imgPlayIcon: ImageView,
    ) {
        try {
            val file = File(value)
            if(file.extension.equals("mp4", true)){
                imgPlayIcon.visibility = View.VISIBLE
            }
            aImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(mContext!!)
                .load(file)
                .placeholder(R.drawable.ic_no_image)
                .error(R.drawable.ic_no_image)
                .into(aImageView)
        } catch (anyException: java.lang.Exception) {
            anyException.printStackTrace()

        }
    }

    /**
     * Shows the text of the list entry or entries whose id matches the value. A comma-separated
     * value is split and every part is matched case-insensitively; each match overwrites the text,
     * so "3,5" with both ids found shows the entry for 5. Parts are not trimmed, so " 5" does not
     * match. Contact entries add the surname after a space. An empty value or no match leaves the
     * text unchanged.
     */
    private fun setTextValue(
        aListData: ArrayList<ListValue>, value: String, aTextView: AppCompatTextView,
        aModuleInternalName: String
    ) {
        try {
            if (value.isNotEmpty()) {
                if (value.contains(",")) {
                    val filter = value.split(",")
                    for (listDataValue in 0 until filter.size) {
                        for (getListValue in 0 until aListData.size) {
                            if (aListData[getListValue].listValueID.equals(
                                    filter[listDataValue], ignoreCase = true
                                )
                            ) {
                                if (aModuleInternalName.equals(
                                        "Contact", ignoreCase = true
                                    )
                                ) {
                                    aTextView.text =
                                        aListData[getListValue].textField + " " + aListData[getListValue].surName
                                } else {
                                    aTextView.text = aListData[getListValue].textField
                                }
                            }
                        }
                    }
                } else {
                    for (getListValue in aListData.indices) {
                        if (aListData[getListValue].listValueID.equals(value, ignoreCase = true)) {
                            if (aModuleInternalName.equals("Contact", ignoreCase = true)) {
                                aTextView.text =
                                    aListData[getListValue].textField + " " + aListData[getListValue].surName
                            } else {
                                aTextView.text = aListData[getListValue].textField
                            }
                        }
                    }
                }
            }
        } catch (anyException: java.lang.Exception) {
            anyException.printStackTrace()
        }
    }

    /**
     * Counts the rows of the first SubListArray only. In filtered results every element of a
     * group's list is the same object, so its first element holds all the matching rows.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        this.mFilterList[this.mFilterList.keys.toList()[listPosition]]!![0].subChild!!.also {
            return it.size
        }
    }

    /**
     * Group objects are the title strings, so getGroupView can cast the result to String.
     */
    override fun getGroup(listPosition: Int): Any {
        return this.mFilterList.keys.toList()[listPosition]
    }

    override fun getGroupCount(): Int {
        return this.mFilterList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    /**
     * Inflates a new header each time. An empty title is shown as "Uncategorized", the count is
     * capped as text, so 150 rows show "99+", and the indicator turns 180 degrees when the group
     * is open.
     */
    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val listTitle = getGroup(listPosition) as String
        val layoutInflater = mContext
            ?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = layoutInflater.inflate(R.layout.business_list_group, null)
        val listTitleTextView = convertView.findViewById<TextView>(R.id.listTitle)
        val listTitleCountTextView = convertView.findViewById<TextView>(R.id.listcount)
        val ivExpandImg = convertView.findViewById<ImageView>(R.id.group_indicator)

        listTitleTextView.setTypeface(null, Typeface.BOLD)

        if (listTitle.equals(""))
            listTitleTextView.text = "Uncategorized"
        else
            listTitleTextView.text = listTitle
        val listTitles = this.mFilterList.keys.toList()
        val listHM = this.mFilterList[listTitles[listPosition]]!!.toList()
        val getTitleOfList = listHM[0].subChild
        val size = getTitleOfList!!.size

        listTitleCountTextView.text = if (size > 99) {
            "99+"
        } else {
            size.toString()
        }
        // The count is always computed and only hidden when mShowCount is false.
        if (!mShowCount) {
            listTitleCountTextView.visibility = View.GONE
        }
        if (isExpanded) {
            ivExpandImg.rotation = (180.0).toFloat()
        } else {
            ivExpandImg.rotation = (0.0).toFloat()
        }
        return convertView
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * The same ValueFilter is returned on every call, so searches run through one Filter instance.
     */
    override fun getFilter(): Filter {
        if (mValueFilter == null) {
            mValueFilter = ValueFilter()
        }
        return mValueFilter!!
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so performFiltering only reads mList and builds a new map, and the adapter's shown
     * state is changed only in publishResults.
     */
    inner class ValueFilter : Filter() {
        override fun performFiltering(aCharSequence: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            try {
                // A non-empty query keeps, per group, the rows where some key containing "Name" in
                // any case has a value containing the query, both lowercased with the default
                // locale. Example: query "ANN" matches a row whose ProjectName is "Grand Annex".
                // Groups without a match are left out.
                if (aCharSequence != null && aCharSequence.isNotEmpty()) {
                    val filteredList: LinkedHashMap<String, ArrayList<SubListArray>> = LinkedHashMap()
                    for (key in this@TKLookupExpandListAdapter.mList.keys) {
                        val child = this@TKLookupExpandListAdapter.mList[key]

                        val mainList: ArrayList<SubListArray> = ArrayList()
                        val sublist: ArrayList<LinkedHashMap<String, String>> = ArrayList()
                        val childCheck: ArrayList<Boolean> = ArrayList()
                        // One SubListArray per group collects all matches; mainList gets that same
                        // object once per match, and every reader uses element 0.
                        val subListArray = SubListArray()
                        for (size in child!!.indices) {
                            val child1 = child[size]
                            for (sizeSecond in 0 until child1.subChild!!.size) {
                                // A null value under a matching key throws at the lowercase call,
                                // and the catch returns results with nothing set.
                                val childHM = child1.subChild!![sizeSecond]!!
                                for (internalName in childHM) {
                                    // A row with several matching Name keys is added once, on its
                                    // first match.
                                    if (internalName.key.contains("Name", ignoreCase = true)
                                        && internalName.value!!.lowercase(Locale.getDefault()).contains(
                                            aCharSequence.toString().lowercase(Locale.getDefault())
                                        )
                                    ) {
                                        sublist.add(child1.subChild!![sizeSecond])
                                        // The check flag is copied into a new list, which is why
                                        // selection changes must also go through setCheckInList to
                                        // reach mList.
                                        val ischeck = child1.isCheck!![sizeSecond]
                                        childCheck.add(ischeck)
                                        subListArray.subChild = sublist
                                        subListArray.isCheck = childCheck
                                        mainList.add(subListArray)
                                        break
                                    }
                                }
                            }
                        }
                        if(mainList.size > 0) {
                            filteredList.put(key, mainList)
                        }
                    }
                    filterResults.count = filteredList.size
                    filterResults.values = filteredList
                } else {
                    var child: ArrayList<SubListArray>?
                    for (key in this@TKLookupExpandListAdapter.mList.keys) {
                        child = this@TKLookupExpandListAdapter.mList[key]
                    }
                    filterResults.count = this@TKLookupExpandListAdapter.mList.size
                    filterResults.values = this@TKLookupExpandListAdapter.mList
                }
            } catch (anyException: Exception) {
                anyException.printStackTrace()
            }
            return filterResults
        }

        /**
         * Replaces mFilterList with a new map holding the results, tells the hosting list whether
         * the search found no group at all, then redraws. mTKBusinessList is set only by the first
         * constructor.
         */
        override fun publishResults(aCharSequence: CharSequence, results: FilterResults) {
            this@TKLookupExpandListAdapter.mFilterList = LinkedHashMap()
            this@TKLookupExpandListAdapter.mFilterList.putAll(
                results.values
                        as LinkedHashMap<String, ArrayList<SubListArray>>
            )
            if (this@TKLookupExpandListAdapter.mFilterList.size == 0) {
                this@TKLookupExpandListAdapter.mTKBusinessList!!.searchResult(true)
            } else {
                this@TKLookupExpandListAdapter.mTKBusinessList!!.searchResult(false)
            }
            this@TKLookupExpandListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Called once from init. A non-null result from getTaskModule for this module's id sets
     * isTask; otherwise it stays false. A null moduleID throws, and init's catch handles it.
     */
    private fun taskModule() {
        val moduleObj = mDbHelper.getTaskModule("Module", mPassObject!!.moduleID!!)
        moduleObj?.let {
            isTask = true
        }
    }

    /**
     * Read only when a click builds the payload, so it must be called before the user picks a row.
     */
    fun setModuleViewID(moduleViewID: String?) {
        mViewID = moduleViewID
    }

    /**
     * The sub-grid's InternalName goes into the payload, and the sub-grid itself is passed to the
     * form fragment's linkedFilteration check.
     */
    fun setMobileSubGrid(aMobileSubGrid: MobileSubgrid?) {
        mMobileSubGrid = aMobileSubGrid
    }

    /**
     * Stores the caller's id in the public mPassID field.
     */
    fun setPassID(mPassID: String?) {
        this.mPassID = mPassID
    }

}

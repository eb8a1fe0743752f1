/*
 * Binds rows of record data, each a map from field internal name to string value, into a
 * RecyclerView, and lays every row out as a GridLayout whose cells, spans, labels and formatting
 * come from view-list metadata read through TKDbHelper. A secondary constructor stores the
 * screen's objects and then calls init(), which loads the view's list fields, builds the set of
 * searchable text-like fields and flags task modules. On each bind the holder colours the row,
 * then generateDynamicViewWithColumns runs filterSpans to work out merged cells and calls
 * uiGenerationForGridLayout once per cell to format the value by its field type. Searching goes
 * through getFilter(), whose publish step hands the query to aFilterResult, which rebuilds the
 * shown list from the list given at construction.
 */
package com.pelronix.reilcrm.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldOption
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListColumn
import com.pelronix.reilcrm.pojo.MobileViewListField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SearchFilterPojo
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKDynamicList
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.screens.onFormUpdatedAndEditListener
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.utils.Utility.NotCreate
import com.pelronix.reilcrm.utils.Utility.SpanPosition
import com.pelronix.reilcrm.utils.Utility.SpanType
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

import java.io.File
import java.io.Serializable

import kotlin.io.extension

/**
 * Acts as both adapter and Filterable. The empty primary constructor only runs property
 * initializers, so the secondary constructors are the entry points that leave the adapter ready:
 * they assign the lateinit fields before calling init().
 */
class TKDynamicSimpleListAdapter() : RecyclerView.Adapter<TKDynamicSimpleListAdapter.ViewHolder>(), Filterable {

    /**
     * Built in init() from mContext, so that context must be a FragmentActivity; the cell click
     * handler uses it to open the edit form.
     */
    private lateinit var mFragmentManager: TKFragmentManager

    private lateinit var mDbHelper: TKDbHelper
    /**
     * Device height from TKHelper, compared with an image's height to decide whether the image
     * frame is resized.
     */
    private var mScreenSize = 0
    /**
     * Grid cells (0-based row and column) that another cell's span covers; filterSpans rebuilds
     * the set on every bind and the grid loop skips these cells.
     */
    private var mNotCreateList: LinkedHashSet<NotCreate>? = null
    /**
     * Span start cells with their span length, type name and summed width; rebuilt per bind and
     * handed to Utility.generaterLayoutParam.
     */
    private var mFilterFieldsList: LinkedHashSet<SpanPosition>? = null
    /**
     * A value of "2" lets value text wrap to two lines, and any other value keeps it to one; only
     * the first constructor sets it.
     */
    private var mListType: String = "1"
    /**
     * Created on the first getFilter() call and reused afterwards.
     */
    private var mValueFilter: ValueFilter? = null
    /**
     * List fields of the view, loaded once in init() to build mSearchFieldList.
     */
    private var mMobileViewListFields = ArrayList<MobileViewListField>()
    /**
     * Name and type of every list field whose type is one of the seven types accepted in init();
     * aFilterResult matches row keys against these names.
     */
    private var mSearchFieldList = ArrayList<SearchFilterPojo>()

    /**
     * Bumped by every bindItems call and shown as the serial number. init() and update() reset it
     * to 0, so the number follows bind order rather than adapter position.
     */
    var orderCount = 0
    /**
     * Set by taskModule() when the passed module has a task module; it enables the special
     * ModuleID and RecordID lookup display.
     */
    var isTask = false
    /**
     * Read by bindItems to show the spinner on the last row.
     */
    var mIsSpinnerVisible = false
    /**
     * Written by getItemViewType: 0 for the plain list layout, 1 for the card layout, and -1
     * before the first call. Row striping applies only when it is 0.
     */
    var mViewType = -1
    /**
     * Put into the edit-form bundle as EntityContext, with mTaskContext as Task, when a cell is
     * tapped.
     */
    var mEntityContext = ""
    var mTaskContext = ""
    /**
     * Subgrid view fields loaded in init(). When an image field belongs to one of them, the image
     * path is resolved under that entry's module instead of the passed module.
     */
    var mSubgridFieldList = ArrayList<SubgridView>()


    /**
     * Entry point for the main list screen. It is the only constructor that sets mTKDynamicList,
     * the form listener, the list type and both contexts. mobileViewListID must not be null, since
     * it is forced with !!.
     */
    constructor(context: FragmentActivity,
                contactList: ArrayList<HashMap<String, String>>,
                mPassObject: Module,
                tkDynamicList: TKDynamicList,
                internalName: String,
                mobileViewListID: String?,
                mMobileView: MobileView,
                passTabId: String,
                mobileViewList: MobileViewList,
                aFieldList: ArrayList<Field>,
                onFormUpdatedAndEditListener: TKDynamicList,
                listType: String,
                aEntityContext: String,
                aTaskContext: String,
                isFromSubGrid: Boolean = false) : this() {
        this.mContext = context
        this.mContactList = contactList
        this.mPassModule = mPassObject
        this.mTKDynamicList = tkDynamicList
        this.mInternalName = internalName
        this.mMobileViewListID = mobileViewListID!!
        this.mMobileView = mMobileView
        this.mPassTabId = passTabId
        this.mMobileViewList = mobileViewList
        this.mFieldList = aFieldList
        // The same TKDynamicList object is also used as the form listener; the cast throws
        // ClassCastException if the object does not implement onFormUpdatedAndEditListener.
        this.onFormUpdatedAndEditListener = onFormUpdatedAndEditListener as onFormUpdatedAndEditListener
        // Kept as the unfiltered source. At first it is the same list object as mContactList,
        // which is why aFilterResult assigns a fresh list rather than clearing the shown one.
        this.mStringFilterList = contactList
        this.mListType = listType
        this.mEntityContext = aEntityContext
        this.mTaskContext = aTaskContext
        this.mFromSubGrid = isFromSubGrid
        // Runs last because it reads mContext, mMobileViewList and mPassModule, which are set
        // above.
        init()
    }

    /**
     * Entry point for the add form. isFromAddandEdit selects the card layout and attaches the edit
     * click listener to each row; mTKDynamicList and the form listener stay uninitialized.
     */
    constructor(context: FragmentActivity,
                contactList: ArrayList<HashMap<String, String>>,
                mPassObject: Module,
                tkAddFormFragment: TKAddFormFragment,
                internalName: String,
                mobileViewListID: String,
                mMobileView: MobileView,
                passTabId: String,
                mobileViewList: MobileViewList,
                aFieldList: ArrayList<Field>,
                isFromAddandEdit: Boolean) : this() {
        this.mContext = context
        this.mContactList = contactList
        this.mPassModule = mPassObject
        this.mTKAddFormFragment = tkAddFormFragment
        this.mInternalName = internalName
        this.mMobileViewListID = mobileViewListID
        this.mMobileView = mMobileView
        this.mPassTabId = passTabId
        this.mMobileViewList = mobileViewList
        this.mFieldList = aFieldList
        this.mStringFilterList = contactList
        this.mIsFromAddAndEdit = isFromAddandEdit
        init()
    }

    /**
     * Entry point for embedded subgrids. It records the subgrid, which drives serial numbers, and
     * the embedded-edit listener. With isFromEmbedded true, tapping a cell opens no edit form, and
     * highlighted rows colour the grid instead of the row.
     */
    constructor(context: FragmentActivity,
                contactList: ArrayList<HashMap<String, String>>,
                mPassObject: Module,
                internalName: String,
                mobileViewListID: String,
                mMobileView: MobileView,
                passTabId: String,
                mobileViewList: MobileViewList,
                aFieldList: ArrayList<Field>,
                isFromAddandEdit: Boolean,
                isFromEmbedded: Boolean = false,
                subGrid: MobileSubgrid,
                listenerEmbEdit: ListenerEmbEdit) : this() {
        this.mContext = context
        this.mContactList = contactList
        this.mPassModule = mPassObject
        this.mInternalName = internalName
        this.mMobileViewListID = mobileViewListID
        this.mMobileView = mMobileView
        this.mPassTabId = passTabId
        this.mMobileViewList = mobileViewList
        this.mFieldList = aFieldList
        this.mStringFilterList = contactList
        this.mIsFromAddAndEdit = isFromAddandEdit

        this.mIsFromEmbedded = isFromEmbedded
        this.mSubGrid = subGrid
        this.mListenerEmbEdit = listenerEmbEdit
        init()
    }

    /**
     * Loads view metadata once per adapter. Each list field's Field and FieldType are read from
     * the database, and only the seven text, number, date and counter types go into
     * mSearchFieldList, so lookups or images are never searched. Example: a Currency field named
     * Amount adds (Currency, Amount), while a Lookup field adds nothing.
     */
    fun init() {
        orderCount = 0
        // The cast throws if mContext is not a FragmentActivity; every constructor's context
        // parameter is typed as one.
        mFragmentManager = TKFragmentManager(mContext as FragmentActivity)
        mDbHelper = TKDbHelper(mContext)
        mScreenSize = TKHelper().getDeviceHeight(mContext)
        // Uses the id from the MobileViewList object, while binding later reads mMobileViewListID;
        // the !! throws if the view list has no id.
        mMobileViewListFields = mDbHelper.getMobileViewListFieldForView("MobileViewListField", mMobileViewList.mobileViewListID!!)
        mSubgridFieldList = mDbHelper.getSubGridViewFields(mMobileViewList)
        for (i in mMobileViewListFields.indices) {
            val aSearchFilterPojo = SearchFilterPojo()
            var aListView = mMobileViewListFields[i]
            var aField = mDbHelper.getFieldDetails("Field", aListView.fieldID.toString())
            var aFieldType = mDbHelper.getFieldTypDetails("FieldType", aField.fieldTypeID.toString())
            if (aFieldType.internalName == "SingleLine"
                    || aFieldType.internalName == "MultiLine"
                    || aFieldType.internalName == "DecimalNumbers"
                    || aFieldType.internalName == "Currency"
                    || aFieldType.internalName == "DateTime"
                    || aFieldType.internalName == "Percentage"
                    || aFieldType.internalName == "AutoIncrement") {
                aSearchFilterPojo.aType = aFieldType.internalName.toString()
                aSearchFilterPojo.aFiedName = aField.internalName.toString()
                mSearchFieldList.add(aSearchFilterPojo)
            }
        }
        // Must run after mDbHelper is assigned, because it queries the database.
        taskModule()
    }

    /**
     * viewType 0 inflates the plain row layout and anything else the card layout; the value comes
     * from getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == 0) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.dynamic_list_item, parent, false)
            ViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.dynamic_list_card_layout_item, parent, false)
            ViewHolder(v)
        }
    }

    /**
     * Every bind passes the row map and its position to the holder, which builds the row's grid
     * from scratch.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemsViewModel = mContactList[position]
        holder.bindItems(itemsViewModel, position)
        // Keeps this holder out of the recycled pool, so a view that already had a grid appended
        // is not handed on to another position through the pool.
        holder.setIsRecyclable(false)
    }

    /**
     * Zero for an empty list; otherwise the size of the currently shown list, which may be
     * filtered.
     */
    override fun getItemCount(): Int {
        return if (mContactList.size > 0) {
            mContactList.size
        } else {
            0
        }
    }

    /**
     * Returns the same type for every row, chosen by mIsFromAddAndEdit. It also stores the type in
     * mViewType, which bindItems reads for striping; RecyclerView calls this before creating and
     * binding, so the field is set in time.
     */
    override fun getItemViewType(position: Int): Int {
        mViewType = if (mIsFromAddAndEdit) 1 else 0
        return mViewType
    }

    /**
     * Only stores the flag and sends no notify, so the spinner appears or hides when rows are next
     * bound.
     */
    fun setProgressBarVisibility(visibility: Boolean) {
        mIsSpinnerVisible = visibility
    }

    /**
     * Binds one row map in this order: background, serial number, spinner, optional edit click,
     * then the dynamic grid.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Exposes the owning adapter to code that has only the holder.
         */
        val adapter: TKDynamicSimpleListAdapter get() = this@TKDynamicSimpleListAdapter

        fun bindItems(aContact: HashMap<String, String>, position: Int) {
            orderCount++
            val lnr = itemView.findViewById<RelativeLayout>(R.id.main_LAY)
            val progress = itemView.findViewById<ProgressBar>(R.id.lazy_load_PB)

            try {
                // Highlighted rows are flagged by "1" under is_HighLight_. They take the global
                // action colour when one is set and fall back to striping otherwise. Embedded
                // highlighted rows are left alone here and coloured in
                // generateDynamicViewWithColumns.
                if (aContact.containsKey("is_HighLight_") && (aContact["is_HighLight_"]) == "1") {
                    if (!mIsFromEmbedded) {
                        if (!DBCommonValues.mActionColor_Code.isNullOrEmpty()) {
                            lnr.setBackgroundColor(Color.parseColor(DBCommonValues.mActionColor_Code))
                        } else {
                            if (mViewType == 0) {
                                // Even positions use the view's evenRowColor and odd ones
                                // oddRowColor, each falling back to a fixed hex string when blank;
                                // for example, position 4 is even.
                                if (position % 2 == 0) {
                                    lnr.setBackgroundColor(Color.parseColor(if (!mMobileViewList.evenRowColor.isNullOrBlank()) mMobileViewList.evenRowColor else "#FAFBFC"))
                                } else {
                                    lnr.setBackgroundColor(Color.parseColor(if (!mMobileViewList.oddRowColor.isNullOrBlank()) mMobileViewList.oddRowColor else "#E7F1F9"))
                                }
                            }
                        }
                    }
                } else {
                    // Non-highlighted rows are striped only in the plain list layout; the card
                    // layout keeps the background from its layout file.
                    if (mViewType == 0) {
                            if (position % 2 == 0) {
                                lnr.setBackgroundColor(Color.parseColor(if (!mMobileViewList.evenRowColor.isNullOrBlank()) mMobileViewList.evenRowColor else "#FAFBFC"))
                            } else {
                                lnr.setBackgroundColor(Color.parseColor(if (!mMobileViewList.oddRowColor.isNullOrBlank()) mMobileViewList.oddRowColor else "#E7F1F9"))
                            }
                    }
                }
            } catch (e: Exception) {
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse; this catch then leaves the row's inflated background.
                e.printStackTrace()
            }


            // Subgrids with IsShowSerialNo "1" show orderCount, which is 1 for the first bind
            // after a reset.
            if (mSubGrid != null && mSubGrid!!.IsShowSerialNo == "1") {
                val tvSubGridCount = itemView.findViewById<AppCompatTextView>(R.id.tv_Count)
                tvSubGridCount.visibility = View.VISIBLE
                tvSubGridCount.text = orderCount.toString()
            }
            // Only the last row shows the spinner, for example position 9 of a 10-row list, and
            // only while the flag is on; every other row hides it.
            if (mIsSpinnerVisible) {
                //shown
                if (position == mContactList.size - 1) {

                    progress.visibility = View.VISIBLE
                } else {
                    progress.visibility = View.GONE
                }
            } else {
                progress.visibility = View.GONE
            }

            // Only the add/edit card layout gets the row click listener, which is built with this
            // holder.
            if (mIsFromAddAndEdit) {
                lnr.setOnClickListener(DynamicSimpleListEditClickListener(this))
            }
            // Runs on every bind and appends a new grid to the row's vertical layout.
            generateDynamicViewWithColumns(itemView, mMobileViewList, aContact)
        }
    }

    /**
     * Builds one GridLayout for a row. Span data from filterSpans decides which cells are skipped,
     * Utility supplies the field and layout params for each remaining cell, and each param
     * produces one cell view. Any exception, such as a non-numeric row or column count, leaves the
     * row without a grid.
     */
    private fun generateDynamicViewWithColumns(itemView: View, mMobileViewList: MobileViewList, aContact: HashMap<String, String>) {
        try {
            // Span state belongs to a single bind, so it is reset before filterSpans fills it.
            mFilterFieldsList = null
            mFilterFieldsList = LinkedHashSet()
            mNotCreateList = null
            mNotCreateList = LinkedHashSet()

            val dynamic_view_vertical_LAY: LinearLayout = itemView.findViewById(R.id.dynamic_view_vertical_LAY)
            // Read again on each bind, this time by mMobileViewListID.
            val aList = mDbHelper.getMobileViewListFieldForView("MobileViewListField", mMobileViewListID)
            // A view with no list fields gets no grid at all.
            if (aList.size > 0) {

                val aColumnList = mDbHelper.getMobileViewListColumn("MobileViewListColumn", mMobileViewListID)

                // Must run before the cell loop, which reads mNotCreateList and mFilterFieldsList.
                this.filterSpans(aList, aColumnList)

                /*create grid layout with number of column and row which is assign for the view*/

                val totalColumns = Integer.parseInt(mMobileViewList.columns!!)
                // Both counts are strings on MobileViewList; parseInt throws on null or
                // non-numeric text, and the outer catch handles it.
                val totalRows = Integer.parseInt(mMobileViewList.rows!!)
                val aGridLayout = GridLayout(mContext)
                aGridLayout.columnCount = totalColumns
                aGridLayout.rowCount = totalRows

                // Row and column indexes are 0-based here, matching the 1-based rowNo and columnNo
                // minus one that filterSpans stores.
                for (rows in 0 until totalRows) {
                    for (columns in 0 until totalColumns) {
                        val list =
                                mNotCreateList?.filter { it.row == rows && it.column == columns }!!
                        // Cells covered by a span are skipped so that the spanning cell's view
                        // takes their place. Example: a field at row 1, column 1 with colSpan 3
                        // marks (0,1) and (0,2) when fields sit there, so only (0,0) gets a view.
                        if (list.isEmpty()) {
                            // Null when no field is placed at this cell; uiGenerationForGridLayout
                            // then adds an empty cell.
                            val field: MobileViewListField? = Utility.forRetrievingCell(rows, columns, aList)

                            val layoutParmList =
                                    Utility.generaterLayoutParam(rows, columns, mFilterFieldsList, totalColumns, aColumnList)
                            // Each returned spec adds one cell view, and an empty list adds
                            // nothing for this cell.
                            for (gridSpec in layoutParmList) {
                                uiGenerationForGridLayout(
                                        field,
                                        aContact,
                                        aGridLayout,
                                        gridSpec,
                                )
                            }
                        }

                    }

                }

                dynamic_view_vertical_LAY.addView(
                        aGridLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                )

                try {
                    // Embedded rows get their highlight here, on both the grid and its container,
                    // because bindItems skips them.
                    if (mIsFromEmbedded && aContact.containsKey("is_HighLight_") && aContact["is_HighLight_"] == "1") { // for embedded HighLight
                        if (!DBCommonValues.mActionColor_Code.isNullOrEmpty()) {
                            aGridLayout.setBackgroundColor(Color.parseColor(DBCommonValues.mActionColor_Code))
                            dynamic_view_vertical_LAY.setBackgroundColor(Color.parseColor(DBCommonValues.mActionColor_Code))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Turns colSpan and rowSpan on list fields into SpanPosition entries and marks covered cells
     * in mNotCreateList. colSpan and rowSpan are read as the last column or row reached, not as a
     * count, so the span length is colSpan - columnNo + 1. The width is the start column's width
     * plus that of each covered column that holds a field.
     */
    private fun filterSpans(aFieldList: java.util.ArrayList<MobileViewListField>, aColumnList: ArrayList<MobileViewListColumn>) {
        try {
            if (aFieldList.size > 0) {
                // colSpan and rowSpan are forced non-null, so a field without them throws, and the
                // catch stops span processing at that point for this bind.
                val mColumnSpanList = aFieldList.filter { it.colSpan!!.toInt() > 1 }
                val mRowSpanList = aFieldList.filter { it.rowSpan!!.toInt() > 1 }

                if (mColumnSpanList.isNotEmpty()) { // filter column Span
                    for (aField in mColumnSpanList) {
                        var aWidth = 0f
                        aWidth = Utility.columnsWidthView(aColumnList, aField.columnNo!!)
                        val list = aFieldList.filter { it.rowNo == aField.rowNo }.sortedBy { it.columnNo }
                        // Example: columnNo 2 and colSpan 4 give totalSpan 3, covering columns 2
                        // to 4.
                        var totalSpan = Integer.parseInt(aField.colSpan!!) - Integer.parseInt(aField.columnNo!!) + 1
                        /*for check next columns data of the row for add width*/
                        for (colSpan in Integer.parseInt(aField.columnNo!!) + 1..Integer.parseInt(aField.colSpan!!)) {
                            // Columns are matched as text, so the stored columnNo must equal the
                            // loop number's string apart from case.
                            val currentCellList = list.filter { it.columnNo.equals(colSpan.toString(), ignoreCase = true) }
                            if (currentCellList.isNotEmpty()) {
                                val aDetails: MobileViewListField = currentCellList[0]
                                aWidth += Utility.columnsWidthView(aColumnList, aDetails.columnNo!!)
                                if (aDetails.rowNo != null) {
                                    // Stored 0-based, so row 1, column 3 becomes (0,2).
                                    mNotCreateList?.add(NotCreate(aDetails.rowNo!!.toInt() - 1, aDetails.columnNo!!.toInt() - 1))
                                }
                            }
                        }
                        // Records the start cell, converted to 0-based, with its span length, the
                        // Column type name and the summed width.
                        val aSpanPosition = SpanPosition((aField.rowNo!!.toInt() - 1), aField.columnNo!!.toInt() - 1, totalSpan, SpanType.Column.name, aWidth)
                        mFilterFieldsList?.add(aSpanPosition)

                    }
                }

                if (mRowSpanList.isNotEmpty()) { // filter row Span
                    for (aField in mRowSpanList) {
                        var aWidth = 0f
                        aWidth = Utility.columnsWidthView(aColumnList, aField.columnNo!!)
                        // Fields in the same column as the spanning field; the lookups below
                        // filter by exact rowNo, so the sort order does not change which cells are
                        // found.
                        val mSubRowList = aFieldList.filter { it.columnNo == aField.columnNo }.sortedBy { it.rowNo }

                        // rowSpan is the last row reached: rowNo 2 with rowSpan 4 covers rows 3
                        // and 4 and gives a span of 3.
                        val rowTotalSpan = Integer.parseInt(aField.rowSpan!!)

                        var itr = Integer.parseInt(aField.rowNo!!) + 1
                        for (rowSpan in itr..rowTotalSpan) {
                            val currentCellList = mSubRowList.filter { it.rowNo.equals(rowSpan.toString(), ignoreCase = true) }
                            if (currentCellList.isNotEmpty()) {
                                val aDetails: MobileViewListField = currentCellList[0]
                                // Adds the covered cell's column width, which for a row span is
                                // always the spanning field's own column.
                                aWidth += Utility.columnsWidthView(aColumnList, aDetails.columnNo!!)
                                if (aDetails.rowNo != null) {
                                    mNotCreateList?.add(NotCreate(aDetails.rowNo!!.toInt() - 1, aDetails.columnNo!!.toInt() - 1))
                                }
                            }
                        }
                        // Row span length is rowSpan - rowNo + 1, stored with the Row type name.
                        val aSpanPosition = SpanPosition((aField.rowNo!!.toInt() - 1), aField.columnNo!!.toInt() - 1, rowTotalSpan - Integer.parseInt(aField.rowNo!!) + 1, SpanType.Row.name, aWidth)
                        mFilterFieldsList?.add(aSpanPosition)

                    }
                }


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inflates one cell view, fills it from the row map for the given field, styles it and adds it
     * to the grid with the given params. The value is found by matching row keys, ignoring case,
     * against the Field's internal name, then formatted by field type: dates by subtype, images
     * from local files, lookups and lists through ID-to-text tables, two-option values, KPI
     * indicators, and plain text or decimals otherwise.
     */
    private fun uiGenerationForGridLayout(aField: MobileViewListField?, aContact: java.util.HashMap<String, String>,
                                           aGridLayout: GridLayout, layoutParam: GridLayout.LayoutParams?) {
        try {
            var inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent; the grid params passed in size the view when it is added.
            var v: View = inflater.inflate(R.layout.dynamic_view_sub_item, null)
            var dynamicListValueTXT = v.findViewById<AppCompatTextView>(R.id.dynamic_list_child_TXT)
            var dynamicListLabelTXT = v.findViewById<AppCompatTextView>(R.id.dynamic_list_label_TXT)

            var dynamicListImageIMG = v.findViewById<ImageView>(R.id.dynamic_list_view_IMG)
            var img_play_icon = v.findViewById<ImageView>(R.id.img_play_icon)

            var frameImage = v.findViewById<FrameLayout>(R.id.frame_image)

            val mKPIV: AppCompatImageView = v.findViewById(R.id.ivKPYIndicator)
            val threedots = v.findViewById<LinearLayout>(R.id.ll_Threedots)
            if (mListType.equals("2"))
            {
                dynamicListValueTXT.maxLines = 2
            } else {
                dynamicListValueTXT.maxLines = 1
            }


            // A cell with no field still gets an empty view, so the grid keeps its shape.
            if (aField == null) {
                dynamicListValueTXT.text = ""
                aGridLayout.addView(v, layoutParam!!)
                return
            }


            val aFID: String = aField.fieldID!!
            var aViewAddField: Field = mDbHelper.getViewFieldDetails("Field", aFID)

            // The tag carries the field's internal name.
            dynamicListValueTXT.tag = aViewAddField.internalName

            val aLabel = aField.label
            var aValue: String

            val labelTxt = if (aLabel.isNullOrEmpty()) {
                ""
            } else {
                aLabel
            }
            dynamicListLabelTXT.text = labelTxt
            var aMobileModule: String = aViewAddField.internalName!!
            var aListData = arrayListOf<ListValue>()
            // Visits every entry of the row; only entries whose key equals the field name,
            // ignoring case, change the cell.
            for ((key, value) in aContact) {
                aValue = value
                if (aMobileModule.equals(key, true)) {

                    var aViewTypeField = mDbHelper.getFieldTypDetails("FieldType", aViewAddField.fieldTypeID!!)
                    if (aViewTypeField.internalName == "DateTime") {
                        dynamicListImageIMG.visibility = View.GONE
                        img_play_icon.visibility = View.GONE
                        dynamicListValueTXT.visibility = View.VISIBLE
                        // The subtype decides the pattern pair passed to convertDateTime. TimeOnly
                        // uses HH:mm with default HH:mm, DateOnly uses yyyy-MM-dd with default
                        // dd/MM/yyyy, and DateTime uses yyyy-MM-dd HH:mm:ss with default
                        // dd/MM/yyyy HH:mm. A set fieldFormat replaces the default. Any other
                        // subtype sets no text.
                        val aFMT = mDbHelper.getFieldSubTypDetails("FieldSubType", aViewAddField.fieldSubTypeID!!, aViewAddField.fieldTypeID!!).internalName

                        if (aFMT != null) {
                            when (aFMT) {
                                "TimeOnly" -> {
                                    if (aViewAddField.fieldFormat.isNullOrEmpty()) {
                                        dynamicListValueTXT.text = TKHelper().convertDateTime(aValue, "HH:mm", "HH:mm")
                                    } else {
                                        dynamicListValueTXT.text = TKHelper().convertDateTime(aValue, "HH:mm", aViewAddField.fieldFormat.toString())
                                    }
                                }
                                "DateOnly" -> {
                                    if (aViewAddField.fieldFormat.isNullOrEmpty()) {
                                        dynamicListValueTXT.text = TKHelper().convertDateTime(aValue, "yyyy-MM-dd", "dd/MM/yyyy")
                                    } else {
                                        dynamicListValueTXT.text = TKHelper().convertDateTime(aValue, "yyyy-MM-dd", aViewAddField.fieldFormat.toString())
                                    }
                                }
                                "DateTime" -> {
                                    if (aViewAddField.fieldFormat.isNullOrEmpty()) {
                                        dynamicListValueTXT.text = TKHelper().convertDateTime(aValue, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm")
                                    } else {
                                        dynamicListValueTXT.text = TKHelper().convertDateTime(aValue, "yyyy-MM-dd HH:mm:ss", aViewAddField.fieldFormat.toString())
                                    }
                                }
                            }
                        }
                    } else if (aViewTypeField.internalName.equals("Image", true)) {
                        // Image fields hide the text view and show the image view.
                        dynamicListImageIMG.visibility = View.VISIBLE
                        dynamicListValueTXT.visibility = View.GONE


                        if (aValue.isNotEmpty() && !aValue.isBlank()) {

                            // Values starting with http are mapped to a local copy by file name;
                            // any other value is treated as a local path.
                            if (aValue.startsWith("http", ignoreCase = true)) {


                                // Example: a value ending in /docs/photo.jpg gives an index just
                                // past the last slash and the filename photo.jpg. A value with no
                                // slash keeps the whole string, because lastIndexOf returns -1 and
                                // the index becomes 0.
                                val index = aValue.lastIndexOf('/') + 1
                                val filename = aValue.substring(index)


                                when {
                                    // Only names that TKHelper classes as image are shown; other
                                    // remote files leave the image view as inflated.
                                    TKHelper().getFileType(filename).equals("image", ignoreCase = true) -> {
                                        var aFilePath = ""


                                        // If the field appears in mSubgridFieldList (ids compared
                                        // ignoring case), the first matching entry's module name
                                        // resolves the path; otherwise the passed module's name
                                        // does.
                                        aFilePath = if (mSubgridFieldList.size > 0) {

                                            if (mSubgridFieldList.filter { it.fieldID.equals(aField.fieldID!!, ignoreCase = true) }.size > 0) {
                                                TKHelper().getPathFromHttpUrl(mSubgridFieldList.filter {
                                                    it.fieldID.equals(
                                                            aField.fieldID!!,
                                                            ignoreCase = true
                                                    )
                                                }[0].moduleInternalname!!, filename, mContext)

                                            } else {
                                                TKHelper().getPathFromHttpUrl(mPassModule.internalName!!, filename, mContext)
                                            }

                                        } else {
                                            TKHelper().getPathFromHttpUrl(mPassModule.internalName!!, filename, mContext)
                                        }


                                        // A blank path shows the no-image drawable, while a path
                                        // to a file that does not exist loads nothing.
                                        if (aFilePath != "" && aFilePath.isNotEmpty() && !aFilePath.isBlank()) {

                                            val f = File(aFilePath)
                                            if (f.exists()) {

                                                var imageHeight = TKHelper().getImageSize(aFilePath)
                                                // Images taller than twice their width, or taller
                                                // than the screen, keep the frame's own params; only
                                                // the rest get a full-width, wrap-height frame.
                                                // Example on a 1920 screen: height 300 and width 200
                                                // gets the wider frame, but height 500 and width 200
                                                // does not.
                                                if (imageHeight > TKHelper().getImagewidth(aFilePath) * 2) {
                                                    if (imageHeight > mScreenSize) {
                                                        loadViewImage(aFilePath, dynamicListImageIMG, "0", img_play_icon)
                                                    } else {
                                                        loadViewImage(aFilePath, dynamicListImageIMG, "0", img_play_icon)
                                                    }
                                                } else {
                                                    if (imageHeight > mScreenSize) {
                                                        loadViewImage(aFilePath, dynamicListImageIMG, "0", img_play_icon)
                                                    } else {
                                                        frameImage.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                                        loadViewImage(aFilePath, dynamicListImageIMG, "0", img_play_icon)
                                                    }
                                                }

                                            }
                                        } else {
                                            Glide.with(mContext).load(R.drawable.ic_no_image).fitCenter().into(dynamicListImageIMG)
                                        }
                                    }
                                }


                            } else {
                                // Non-http values are loaded directly when the file exists;
                                // otherwise the no-image drawable shows.
                                val f = File(aValue)
                                if (f.exists()) {
                                    loadViewImage(aValue, dynamicListImageIMG, "0", img_play_icon)
                                } else {
                                    Glide.with(mContext).load(R.drawable.ic_no_image).fitCenter().into(dynamicListImageIMG)
                                }
                            }

                        } else {
                            // Empty or blank values go to Glide with the no-image drawable as both
                            // placeholder and error image.
                            Glide.with(mContext).load(aValue)
                                    .fitCenter().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(dynamicListImageIMG)
                        }
                    } else {
                        dynamicListValueTXT.visibility = View.VISIBLE
                        dynamicListImageIMG.visibility = View.GONE
                        // Lookup display depends on context: task rows resolve ModuleID and
                        // RecordID specially, and other lookups go through the field's lookup
                        // module.
                        if (aViewTypeField.internalName == "Lookup") {
                            // For task modules, the ModuleID key shows the name of the module
                            // whose id is in the row's ModuleID entry.
                            if (key.equals("ModuleID", ignoreCase = true) && isTask) {
                                var aTaskID = ""
                                // Scans the row for the exact key ModuleID; if it is absent, an
                                // empty id is passed to getModule.
                                for ((key1, value1) in aContact) {
                                    if (key1 == "ModuleID") {
                                        aTaskID = value1
                                    }
                                }
                                dynamicListValueTXT.text = mDbHelper.getModule("Module", aTaskID).moduleName
                            } else if (key.equals("RecordID", ignoreCase = true) && isTask) {
                                var aTaskID = ""
                                for ((key1, value1) in aContact) {
                                    if (key1 == "ModuleID") {
                                        aTaskID = value1
                                    }
                                }
                                val aModule = mDbHelper.getModule("Module", aTaskID)
                                // Looks up this RecordID in the task's target module; when several
                                // entries come back, the last one's textField stays on screen.
                                val aList = mDbHelper.getTaskRecordValue(aModule.internalName, aValue)
                                for (i in aList.indices) {
                                    dynamicListValueTXT.text = aList[i].textField
                                }

                            } else {
                                val aFiedID = aViewAddField.fieldID!!
                                // Only the first FieldLookup row is used to find the target
                                // module.
                                val aFieldLookupList = mDbHelper.getFiledLookupIDList("FieldLookup", aFiedID)
                                if (aFieldLookupList.size > 0) {
                                    val aLookModuleID = aFieldLookupList[0].moduleID!!
                                    val aInternalName = mDbHelper.getModuleInternalName("Module", aLookModuleID)
                                    // Audit fields show login info for the stored user id. Other
                                    // lookups map IDs to text through setTextValue: User uses the
                                    // assigned list, and every other module uses its business ID
                                    // list.
                                    when (aMobileModule) {
                                        "CreatedBy", "ModifiedBy", "DeletedBy" -> {
                                            val aLoginInformation = mDbHelper.getLoginsInfo(aValue)
                                            dynamicListValueTXT.text = aLoginInformation
                                        }
                                        else -> {

                                            if (aInternalName.isNotEmpty()) {
                                                if (aInternalName == "User") {
                                                    aListData = mDbHelper.getAssignedList()
                                                    setTextValue(aListData, aValue, dynamicListValueTXT, aInternalName)

                                                } else {
                                                    aListData = mDbHelper.getBusinessIDList(aInternalName)
                                                    setTextValue(aListData, aValue, dynamicListValueTXT, aInternalName)
                                                }

                                            } else {
                                                // to get from the business value
                                                aListData = mDbHelper.getBusinessIDList(aInternalName)
                                                setTextValue(aListData, aValue, dynamicListValueTXT, aInternalName)
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (aViewTypeField.internalName == "TwoOptions") {
                            val aFiedID = aViewAddField.fieldID!!
                            val aFieldOption: FieldOption =
                                    mDbHelper.getFieldOptions("FieldOption", aFiedID)
                            // IsActive always shows "1" or "0". Other two-option fields show
                            // value1 for "1" or "true" in any case, and value2 for anything else,
                            // including empty.
                            if (aViewAddField.internalName.equals("IsActive", ignoreCase = true)) {
                                if (aValue == "1" || aValue.equals("true", ignoreCase = true)) {
                                    dynamicListValueTXT.text = "1"
                                } else {
                                    dynamicListValueTXT.text = "0"
                                }
                            } else {
                                if (aValue == "1" || aValue.equals("true", ignoreCase = true)) {
                                    dynamicListValueTXT.text = aFieldOption.value1
                                } else {
                                    dynamicListValueTXT.text = aFieldOption.value2
                                }
                            }
                        } else if (aViewTypeField.internalName == "FixedList") {
                            // FixedList values are matched against the field's list values;
                            // passing an empty module name means no surname is added.
                            val aLData = mDbHelper.getFieldListID("FieldList", aViewAddField.fieldID!!)
                            aListData = mDbHelper.getListValue("ListValue", aLData)
                            setTextValue(aListData, aValue, dynamicListValueTXT, "")
                        } else if (aViewTypeField.internalName == "KPIindicator") { // retrieval of generic indicator value
                            // KPIindicator values are parsed and shown as a tinted dot with a
                            // name.
                            setGenericIndicator(mKPIV, dynamicListValueTXT, aValue, aContact, threedots)
                        } else {
                            // Remaining types: CreatedBy and ModifiedBy show user info. All others
                            // show the raw value, except that the literal text "null" shows as
                            // empty and decimals and currency go through convertDecimalValue with
                            // decimalPlace, defaulting to "0".
                            when (aMobileModule) {
                                "CreatedBy", "ModifiedBy" -> {
                                    val aLoginInformation = mDbHelper.getUserInfo(aValue)
                                    dynamicListValueTXT.text = aLoginInformation
                                }
                                else -> {
                                    // Needs an exact-case key match, although the outer loop
                                    // matched ignoring case, so a key differing only in case sets
                                    // no text here.
                                    if (aMobileModule == key) {
                                        if (aValue == "null") {
                                            dynamicListValueTXT.text = ""
                                        } else {
                                            when (aViewTypeField.internalName) {

                                                "DecimalNumbers", "Currency" -> {
                                                    dynamicListValueTXT.text = TKHelper().convertDecimalValue(aValue, aViewAddField.decimalPlace ?: "0")
                                                }
                                                else -> {
                                                    dynamicListValueTXT.text = aValue
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // Styling comes from the list field, not the Field: font colour when set, black
            // labels, and typeface and alignment through Utility and TKHelper. A fontColor that
            // parseColor rejects throws, so the cell is not added.
            if (!aField.fontColor.isNullOrBlank())
                dynamicListValueTXT.setTextColor(Color.parseColor(aField.fontColor))
            dynamicListLabelTXT.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            var typeFace = Utility.setFont(aField.fontName, mContext)
            dynamicListValueTXT.setTypeface(typeFace)
            // The font size applies only when the value produced text; a non-numeric fontSize is
            // ignored.
            if (dynamicListValueTXT.text.length > 0) {
                aField.fontSize?.toFloatOrNull()?.let { dynamicListValueTXT.textSize = it }
            }
            TKHelper().setTextAlignment(aField.alignment, dynamicListValueTXT, dynamicListLabelTXT)
            aGridLayout.addView(v, layoutParam!!)
            // The click listener is set on the whole grid, once per cell, with the same behaviour
            // each time; embedded lists get none.
            if (!mIsFromEmbedded) {
                aGridLayout.setOnClickListener {

                    // Record id and name come from keys built from the module internal name; for
                    // example, module Lead reads LeadID and LeadName. Missing keys leave both
                    // empty.
                    val aModuleID = mPassModule.internalName + "ID"
                    val aModuleName = mPassModule.internalName + "Name"
                    var aPassID: String = ""
                    var aRecordName: String = ""
                    for ((key, value1) in aContact) {
                        if (key == aModuleID) {
                            aPassID = value1
                        }
                        if (key == aModuleName) {
                            aRecordName = value1
                        }

                    }

                    // Bundle for TkEditFormTabController: form ids, module, view, tab, record id
                    // and name, type "1", the two contexts and the subgrid flag.
                    val bundle = Bundle()
                    bundle.putString("AssociatedMobileFormID", mMobileView.associatedMobileFormID)
                    bundle.putString("AssociatedTabletFormID", mMobileView.associatedTabletFormID)
                    bundle.putSerializable("pass_Module", mPassModule as Serializable)
                    bundle.putString("type", "1")
                    bundle.putString("pass_id", aPassID)
                    bundle.putString("pass_record_name", aRecordName)
                    bundle.putString("Pass_tab", mPassTabId)
                    bundle.putSerializable("Pass_mobile_view", mMobileView as Serializable)
                    bundle.putSerializable("EntityContext", mEntityContext)
                    bundle.putSerializable("Task", mTaskContext)
                    bundle.putBoolean("_FRom_SubGrid", mFromSubGrid)
                    val aFrag = TkEditFormTabController()
                    // The listener, tab id and module are handed over before mFragmentManager
                    // shows the fragment under the tag TkEditFormTabController.
                    aFrag.setonFormUpdateListener(onFormUpdatedAndEditListener, mPassTabId, mPassModule)
                    mFragmentManager.updateContent(aFrag, "TkEditFormTabController", bundle)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows a KPI indicator from a value string that TKHelper parses into a map with optional Name
     * and Color keys. Nothing happens unless the row has the Utility.isLocal key. Blank isLocal
     * with no data shows N / A and a grey dot; isLocal "1" with no data shows the three-dot view
     * and a grey dot; any parsed data shows Name and tints the icon with Color.
     */
    private fun setGenericIndicator(ivType: AppCompatImageView, genericIndicatorTV: AppCompatTextView, kPIValue: String, aContact: HashMap<String, String>, allThreeDots: LinearLayout) {
        try {

            val dataHashMap = TKHelper().GenericInidcator(kPIValue)

            if (aContact.containsKey(Utility.isLocal)) {
                if (aContact[Utility.isLocal] == null || aContact[Utility.isLocal].isNullOrBlank()) {

                    if (dataHashMap.size == 0) {
                        genericIndicatorTV.text = "N / A"
                        setDefaultColor(ivType)
                    } else if (dataHashMap.size > 0) {
                        genericIndicatorTV.text = if (dataHashMap.containsKey("Name")) dataHashMap.get("Name").toString() else ""
                        // The icon is tinted only when Color is present and non-blank, and
                        // otherwise shows untinted. An unparseable colour throws, and the catch
                        // ends the method.
                        if (dataHashMap.containsKey("Color") && !dataHashMap.get("Color").isNullOrBlank()) {
                            val wrappedDrawable = DrawableCompat.wrap(ivType.drawable)
                            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(dataHashMap.get("Color")))
                            ivType.visibility = View.VISIBLE
                        } else {
                            ivType.visibility = View.VISIBLE
                        }
                    }
                }


                // Runs after the blank-isLocal block; when data is present it sets the same name
                // and tint again.
                if (aContact[Utility.isLocal] == "1" && dataHashMap.size == 0) {
                    allThreeDots.visibility = View.VISIBLE
                    setDefaultColor(ivType)
                } else if (dataHashMap.size > 0) {
                    genericIndicatorTV.text = if (dataHashMap.containsKey("Name")) dataHashMap.get("Name").toString() else ""
                    if (dataHashMap.containsKey("Color") && !dataHashMap.get("Color").isNullOrBlank()) {
                        val wrappedDrawable = DrawableCompat.wrap(ivType.drawable)
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(dataHashMap.get("Color")))
                        ivType.visibility = View.VISIBLE
                    } else {
                        ivType.visibility = View.VISIBLE
                    }
                }


            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the icon with the white circle drawable tinted grey; SRC_IN keeps the drawable's
     * shape and fills it with the tint.
     */
    private fun setDefaultColor(ivType: AppCompatImageView) {
        try {
            val unwrappedDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_white_circle)
            val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable!!)
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
            ivType.setImageDrawable(wrappedDrawable)
            ivType.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Loads a local file into an image view and shows the play icon for files whose extension is
     * mp4, in any case. aType picks the scaling: "1" centre-crops with bounds adjusted, "2" keeps
     * the current scale type, and any other value uses fit-centre.
     */
    private fun loadViewImage(aFilePath: String, aImageView: ImageView, aType: String, img_play_icon: ImageView) {
        try {
            val f = File(aFilePath)
            if (f.extension.equals("mp4", ignoreCase = true)) {
                img_play_icon.visibility = View.VISIBLE
            } else {
                img_play_icon.visibility = View.GONE
            }
            when (aType) {
                "1" -> {
                    aImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    aImageView.adjustViewBounds = true
                    Glide.with(mContext).load(f)
                            .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(aImageView)
                }
                "2" -> {
                    Glide.with(mContext).load(f)
                            .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(aImageView)
                }
                else -> {
                    aImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    Glide.with(mContext).load(f)
                            .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(aImageView)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the filter once and returns the same instance afterwards.
     */
    override fun getFilter(): Filter {
        if (mValueFilter == null) mValueFilter = ValueFilter()
        return mValueFilter as Filter
    }

    /**
     * The background step returns empty results. All the work happens in publishResults, which
     * Filter runs on the main thread, through aFilterResult.
     */
    inner class ValueFilter : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            return FilterResults()
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            aFilterResult(charSequence)
        }
    }

    /**
     * Replaces the shown list and resets the serial counter. mStringFilterList keeps the list from
     * the constructor, so later searches filter that list, not this one. A null argument throws.
     */
    fun update(mListData: ArrayList<HashMap<String, String>>?) {
        orderCount = 0
        mContactList = mListData!!
        notifyDataSetChanged()
    }


    /**
     * Maps stored IDs to display text. Comma-separated values are split, and each ID is matched
     * against listValueID ignoring case; unmatched IDs are dropped. Contact modules add the
     * surname. Example: "5,9" where only 5 matches Alpha builds "Alpha," before removeLastChar. An
     * empty value clears the text, and a single unmatched ID leaves it unchanged.
     */
    private fun setTextValue(aListData: java.util.ArrayList<ListValue>, aValue: String, aTextView: AppCompatTextView, aModuleInternalName: String) {
        try {
            if (aValue.isNotEmpty()) {
                when {
                    aValue.contains(",") -> {
                        val outputStr = StringBuilder()
                        val aSplitData = aValue.split(",")
                        for (i in aSplitData.indices) {
                            var aSplitList = aListData.filter { it.listValueID.equals(aSplitData[i], ignoreCase = true) }
                            if (aSplitList.isNotEmpty()) {
                                if (aModuleInternalName.equals("Contact", ignoreCase = true)) {
                                    outputStr.append(aSplitList[0].textField + " " + aSplitList[0].surName)
                                    outputStr.append(",")
                                } else {
                                    outputStr.append(aSplitList[0].textField)
                                    outputStr.append(",")
                                }

                            }
                        }
                        aTextView.setText(TKHelper().removeLastChar(outputStr.toString()))
                    }
                    else -> {
                        var aSplitList = aListData.filter { it.listValueID.equals(aValue, ignoreCase = true) }
                        if (aSplitList.isNotEmpty()) {
                            if (aModuleInternalName.equals("Contact", ignoreCase = true)) {
                                aTextView.setText(aSplitList[0].textField + " " + aSplitList[0].surName)
                            } else {
                                aTextView.setText(aSplitList[0].textField)
                            }
                        }
                    }
                }
            } else {
                aTextView.setText("")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds mContactList from mStringFilterList. A row is kept when any key containing a
     * searchable field name, ignoring case, has a value containing the query, also ignoring case.
     * Example: query ab with search field Name matches the entry FirstName=Abby. An empty query
     * restores every row.
     */
    fun aFilterResult(constraint: CharSequence) {
        try {

            // Assigns a new list instead of calling clear(), because mContactList may be the same
            // object as mStringFilterList.
            mContactList = ArrayList()
            if (constraint.isNotEmpty()) {
                val filterList = java.util.ArrayList<HashMap<String, String>>()
                for (i in mStringFilterList.indices) {
                    val aObj = mStringFilterList[i]
                    for ((key, value) in aObj) {
                        for (j in 0 until mSearchFieldList.size) {
                            var aSearchObj: SearchFilterPojo = mSearchFieldList[j]
                            if (key.contains(aSearchObj.aFiedName!!, ignoreCase = true)) {
                                if (value.lowercase().contains(constraint.toString().lowercase())) {
                                    // A row is added once for each matching key and field pair, so
                                    // duplicates occur here.
                                    filterList.add(mStringFilterList[i])
                                }
                            }
                        }
                    }

                }
                // The HashSet removes those duplicates but does not keep the original row order.
                val mHashSetList: HashSet<HashMap<String, String>> = filterList.toHashSet()
                mContactList!!.addAll(ArrayList(mHashSetList))
                mTKDynamicList?.searchResult(false)

            } else {
                mContactList!!.addAll(mStringFilterList)
                mTKDynamicList?.searchResult(false)
            }

            notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets isTask when getTaskModule returns a module for the passed module's id; nothing in this
     * class sets it back to false.
     */
    private fun taskModule() {
        //        for taskmodule need to get task moduleid
        val aPassModuleID = mPassModule.moduleID!!
        val aTaskModule = mDbHelper.getTaskModule("Module", aPassModuleID)
        if (aTaskModule != null) {
            isTask = true
        }
    }

    /**
     * Set only by the embedded constructor.
     */
    var mListenerEmbEdit: ListenerEmbEdit?=null
    /**
     * Subgrid settings from the embedded constructor; null otherwise, which hides the serial
     * number.
     */
    var mSubGrid: MobileSubgrid? = null
    /**
     * Set only by the first constructor; reading it after another constructor throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTKDynamicList: TKDynamicList
    /**
     * True only through the embedded constructor. It suppresses the cell click and moves highlight
     * colouring to the grid.
     */
    private var mIsFromEmbedded: Boolean = false

    /**
     * Passed to the edit form as _FRom_SubGrid; only the first constructor sets it.
     */
    var mFromSubGrid: Boolean = false

    /**
     * Set only by the first constructor and handed to the edit form on a cell click.
     */
    private lateinit var onFormUpdatedAndEditListener: onFormUpdatedAndEditListener
    /**
     * Rows currently shown, possibly filtered; update() and aFilterResult replace it.
     */
    private lateinit var mContactList: ArrayList<HashMap<String, String>>
    /**
     * Returns the currently shown list; despite the nullable return type, reading it before a
     * constructor sets it throws.
     */
    fun getMContactList(): ArrayList<HashMap<String, String>>? = mContactList
    /**
     * Full list from the constructor, which searches filter.
     */
    private lateinit var mStringFilterList: ArrayList<HashMap<String, String>>
    private lateinit var mContext: Context
    private lateinit var mPassModule: Module
    /**
     * Set only by the add-form constructor.
     */
    private var mTKAddFormFragment: TKAddFormFragment? = null
    private lateinit var mInternalName: String
    private lateinit var mMobileViewListID: String
    private lateinit var mMobileView: MobileView
    private lateinit var mPassTabId: String
    /**
     * Supplies the grid's row and column counts, stripe colours and list id.
     */
    private lateinit var mMobileViewList: MobileViewList
    private lateinit var mFieldList: ArrayList<Field>

    /**
     * When true, selects the card layout, adds the row edit click and skips striping.
     */
    var mIsFromAddAndEdit = false

}

/*
 * Feeds an ExpandableListView with records grouped under string keys and draws each record as a
 * grid of cells. The grid's size, spans, fonts and colours come from a mobile view list definition
 * read through TKDbHelper. The constructor copies the grouped data into an unfiltered map and a
 * displayed map, and collects the view's text-like fields as search fields. ValueFilter later
 * rebuilds the displayed map from the unfiltered one and refreshes the list. For each child row,
 * filterSpans works out spanned and hidden cells, then uiGenerationForGridLayout formats every
 * cell by its field type; tapping a row opens TkEditFormTabController for that record.
 */
package com.pelronix.reilcrm.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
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
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListColumn
import com.pelronix.reilcrm.pojo.MobileViewListField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SearchFilterPojo
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.screens.TKDynamicList
import com.pelronix.reilcrm.screens.TkEditFormTabController
import com.pelronix.reilcrm.screens.onFormUpdatedAndEditListener
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.DBCommonValues

import java.io.File

/**
 * The group keys are the section titles, and each group holds row maps of field internal name to
 * raw string value. The context must be a FragmentActivity, because init casts it to build the
 * fragment manager. expandableListTitle must be non-null, because init dereferences it with !!.
 * mListType "2" allows two-line cell text. mFromSubGrid is passed on to the edit form when a row
 * is tapped.
 */
class TKDynamicExpandListAdapter(
    private val context: Context,
    val mPassObject: Module,
    expandableListTitle: ArrayList<HashMap<String, String>>?,
    expandableListDetail: LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>,
    val tkBusinessList: TKDynamicList,
    val mobileViewListID: String?,
    val mMobileView: MobileView,
    val passTabId: String,
    val mobileViewList: MobileViewList,
    private val aShowCount: Boolean, aEntityContext: String,
    aTaskContext: String,
    val onFormUpdatedAndEditListener: onFormUpdatedAndEditListener, private val mListType: String? = "1",val mFromSubGrid:Boolean=false
) : BaseExpandableListAdapter(),
    Filterable {

    /**
     * Every lookup in this adapter goes through this helper, including per-cell queries made while
     * rows are drawn.
     */
    private val mDbHelper: TKDbHelper = TKDbHelper(context)
    /**
     * The unfiltered grouped data. ValueFilter always searches this map, never the displayed one.
     */
    private var mList = LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>()
    private val mListTitle = ArrayList<HashMap<String, String>>()
    /**
     * The grouped data actually shown. Every group and child accessor indexes into this map by the
     * position of its key. publishResults replaces it on each filter pass.
     */
    private var mFilterList = LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>()
    private val mFilterTitle = ArrayList<HashMap<String, String>>()
    /**
     * Fields of the view list, loaded once in init and used only to build mSearchFieldList.
     */
    private var mMobileViewList = ArrayList<MobileViewListField>()
    /**
     * Span descriptions for the row being drawn. generateDynamicViewWithColumns resets this set
     * before filterSpans fills it, so it only reflects the latest row.
     */
    private var mFilterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    private var mValueFilter: ValueFilter? = null
    /**
     * Zero-based (row, column) cells that must not get a view, either because a span covers them
     * or because their column has width "0". This set is reset per row, like the span set.
     */
    private var mNotCreateList: LinkedHashSet<Utility.NotCreate>? = null
    /**
     * Holds only fields whose type is SingleLine, MultiLine, DecimalNumbers, Currency, DateTime or
     * Percentage. When this list is empty, a non-empty search returns every row unchanged.
     */
    var mSearchFieldList = ArrayList<SearchFilterPojo>()
    /**
     * Set by taskModule. When true, Lookup cells keyed ModuleID or RecordID are resolved through
     * module and task-record queries instead of FieldLookup.
     */
    var isTask = false
    var mEntityContext: String = ""
    var mTaskContext: String = ""
    /**
     * Subgrid fields of this view. Image cells use this list to decide which module folder their
     * local file path is built from.
     */
    var mSubgridFieldList = ArrayList<SubgridView>()
    var mFragmentManager: TKFragmentManager
    private var mScreenSize: Int = 0
    private var mScreenWidth: Int = 0

    /**
     * The displayed map starts as a full copy, so the list shows everything until a filter runs.
     */
    init {
        this.mList.putAll(expandableListDetail)
        // A null title list throws here and the adapter is never built.
        this.mListTitle.addAll(expandableListTitle!!)
        this.mFilterList.putAll(expandableListDetail)
        this.mFilterTitle.addAll(expandableListTitle)
        // This cast fails with ClassCastException for any context that is not a FragmentActivity.
        mFragmentManager = TKFragmentManager((context as FragmentActivity))
        mScreenSize = TKHelper().getDeviceHeight(context)
        mScreenWidth = TKHelper().getDevicewidth(context)
        mEntityContext = aEntityContext
        mTaskContext = aTaskContext
        // The view list ID is read from the mobileViewList object here, while row drawing uses the
        // separate mobileViewListID constructor argument.
        mMobileViewList = mDbHelper.getMobileViewListFieldForView(
            "MobileViewListField",
            mobileViewList.mobileViewListID!!
        )

        mSubgridFieldList = mDbHelper.getSubGridViewFields(mobileViewList)
        // For each view field, the code looks up its Field record and then its FieldType. It keeps
        // only the six text-like types as searchable, storing the type name and field internal
        // name that performFiltering matches against row keys.
        for (i in 0 until mMobileViewList.size) {
            val filterPojo = SearchFilterPojo()
            val mFieldList = mDbHelper.getFieldDetails(
                "Field",
                mMobileViewList[i].fieldID.toString()
            )
            val fieldType =
                mDbHelper.getFieldTypDetails(
                    "FieldType",
                    mFieldList.fieldTypeID.toString()
                )
            if (fieldType.internalName.equals("SingleLine") ||
                fieldType.internalName.equals("MultiLine") ||
                fieldType.internalName.equals("DecimalNumbers") ||
                fieldType.internalName.equals("Currency") ||
                fieldType.internalName.equals("DateTime") ||
                fieldType.internalName.equals("Percentage")
            ) {
                filterPojo.aType = fieldType.internalName.toString()
                filterPojo.aFiedName = mFieldList.internalName.toString()
                mSearchFieldList.add(filterPojo)
            }
        }
        // Runs last so that isTask is settled before any row is drawn.
        taskModule()
    }

    /**
     * Marks the adapter as a task list whenever the database returns a task module for this
     * module's ID. A null moduleID throws at the !! before the query runs.
     */
    private fun taskModule() {
        val taskModule = mDbHelper.getTaskModule(
            "Module",
            mPassObject.moduleID!!
        )
        if (taskModule != null)
            isTask = true
    }

    /**
     * Turns the group position into a key by copying the key set to a list on every call. The
     * position must be below getGroupCount, or the list index throws.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        val key = this.mFilterList.keys.toList()[listPosition]
        return mFilterList[key]!![expandedListPosition]
    }

    /**
     * The ID is only the position inside the group, so it is not unique across groups. This
     * matches hasStableIds returning false.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Rows are stored as LinkedHashMap, so this cast to HashMap holds for every child.
        val expandedListBusinessID =
            getChild(listPosition, expandedListPosition) as HashMap<String, String>

        val layoutInflater =
            this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflates a fresh row on each call rather than reusing convertView.
        // generateDynamicViewWithColumns adds cells to the grid, so a reused row would gain a
        // second set of cells.
        val convertView = layoutInflater.inflate(
            R.layout.dynamic_grid_list_item, null
        )
        generateDynamicViewWithColumns(
            convertView,
            mobileViewList,
            expandedListBusinessID,
            expandedListPosition
        )

        return convertView
    }

    /**
     * Counts children of the displayed map. After a filter, this is only the rows that matched
     * within that group.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        val key = this.mFilterList.keys.toList()[listPosition]
        return mFilterList[key]!!.size
    }

    /**
     * The group object is the key string itself, which getGroupView casts back to String.
     */
    override fun getGroup(listPosition: Int): Any {
        return mFilterList.keys.toList()[listPosition]
    }

    override fun getGroupCount(): Int {
        return mFilterList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    /**
     * Builds the header with the group title, a child count and an indicator arrow. A new header
     * is inflated each time.
     */
    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val listTitle = getGroup(listPosition) as String
        val layoutInflater =
            this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = layoutInflater.inflate(R.layout.business_list_group, null)
        val listTitleTextView = convertView.findViewById(R.id.listTitle) as TextView
        val listcount = convertView.findViewById(R.id.listcount) as TextView
        val right_img = convertView.findViewById(R.id.group_indicator) as ImageView
        listTitleTextView.setTypeface(null, Typeface.BOLD)
        // An empty group key is shown under a fixed label, so records without a category still get
        // a header.
        if (listTitle.equals("")) {
            listTitleTextView.setText("Uncategorized")
        } else {
            listTitleTextView.setText(listTitle)
        }
        // The count comes from the displayed map, so it shrinks with filtering. For example, 150
        // rows show "99+", while 99 show "99".
        var listCount =
            this.mFilterList[this.mFilterList.keys.toList()[listPosition]]
        var count = listCount!!.size
        if (listCount.size > 99)
            listcount.setText("99+")
        else
            listcount.setText("" + count)

        // The count view is filled in either way and only hidden when counts are turned off.
        if (!aShowCount)
            listcount.visibility = View.GONE
        // The arrow is flipped 180 degrees for an expanded group and reset otherwise. The reset is
        // needed because the expanded state can change between calls.
        if (isExpanded)
            right_img.rotation = 180.00f
        else
            right_img.rotation = 0.00f
        return convertView
    }

    /**
     * IDs are positions that move when filtering changes the displayed map, so they cannot be
     * reported as stable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    /**
     * Callback contract that receives a row map and its position.
     */
    interface ChildListener {
        fun childList(aBusiness: HashMap<String, String>, aPos: Int)
    }

    /**
     * Shows the display text for the list value ID or IDs held in value. The match is
     * case-insensitive, and for module "Contact" the surname is appended after a space. An empty
     * value leaves the text view as it was, and so does a value that matches no entry.
     */
    private fun setTextValue(
        aListData: ArrayList<ListValue>,
        value: String,
        aTextView: AppCompatTextView,
        aModuleInternalName: String
    ) {
        if (value.isNotEmpty()) {
            // For a comma-separated value such as "3,7", where list IDs 3 and 7 have text "Ann"
            // and "Bob", the builder collects "Ann,Bob," in the order of the value's IDs. IDs with
            // no entry add nothing.
            if (value.contains(",")) {
                val mSplitValue =
                    value.split(",")
                val mValueSb = StringBuilder()
                for (j in mSplitValue.indices) {
                    for (i in 0 until aListData.size) {
                        if (aListData[i].listValueID.equals(mSplitValue[j], true)) {
                            if (aModuleInternalName.equals("Contact", true)) {
                                mValueSb.append(
                                    aListData[i].textField
                                        .plus(" ").plus(aListData[i].surName)
                                )
                                mValueSb.append(",")
                            } else {
                                mValueSb.append(aListData[i].textField)
                                mValueSb.append(",")
                            }
                        }
                    }
                }
                // The joined text, which still ends with a comma, is passed through removeLastChar
                // before display.
                aTextView.text =
                    TKHelper().removeLastChar(mValueSb.toString())
            } else {
                // For a single ID, every matching entry overwrites the text, so the last match in
                // aListData wins.
                for (i in 0 until aListData.size) {
                    if (aListData[i].listValueID.equals(value, true)) {
                        if (aModuleInternalName.equals("Contact", true)) {
                            aTextView.text = aListData[i].textField
                                .plus(" ").plus(aListData[i].surName)
                        } else {
                            aTextView.text = aListData[i].textField
                        }
                    }
                }
            }

        }
    }

    /**
     * Created lazily once and then reused, so every filter call goes through the same ValueFilter
     * instance.
     */
    override fun getFilter(): Filter {
        if (mValueFilter == null) {
            mValueFilter = ValueFilter()
        }
        return mValueFilter!!
    }

    inner class ValueFilter : Filter() {
        /**
         * Works on the unfiltered map and produces a new grouped map that holds only matching
         * rows. A null or empty constraint returns the whole unfiltered map.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()

            if (constraint != null && constraint.isNotEmpty()) {
                val filterResultsData =
                    LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>()
                // Group by group, a row matches when any of its keys equals a search field name
                // (ignoring case) and that key's value contains the constraint (both lowercased).
                // For example, "ann" matches the value "Joanne" in a SingleLine field.
                for (key in mList.keys) {
                    val list = mList[key]
                    val filteredList = ArrayList<LinkedHashMap<String, String>>()
                    for (k in 0 until list!!.size) {
                        val businessDetails: LinkedHashMap<String, String> = list[k]
                        for ((filedName, value) in businessDetails) {
                            for (i in 0 until mSearchFieldList.size) {
                                val filterPojo: SearchFilterPojo = mSearchFieldList[i]
                                if (filedName.equals(filterPojo.aFiedName, true)) {
                                    if (value.lowercase().contains(constraint.toString().lowercase())) {
                                        // A row is added once for every matching field, so one row
                                        // can appear here several times.
                                        filteredList.add(businessDetails)
                                    }
                                }
                            }
                        }
                    }
                    // Passing through a hash set removes those duplicates. The order of rows
                    // within the group then follows the set's iteration, not the source order.
                    val distResult: ArrayList<LinkedHashMap<String, String>> =
                        filteredList.toHashSet().toMutableList() as ArrayList<LinkedHashMap<String, String>>

                    // Groups with no matching rows are dropped, so their headers disappear from
                    // the list.
                    if (distResult.size > 0) {
                        filterResultsData[key] = distResult
                    }
                }
                // With no searchable fields at all, a search cannot match anything, so the full
                // data is returned instead of an empty result.
                if (mSearchFieldList.size > 0) {
                    results.count = filterResultsData.size
                    results.values = filterResultsData
                } else {
                    // The count is the number of groups, not rows, because the data is grouped.
                    results.count = mList.size
                    results.values = mList
                }
            } else {
                results.count = mList.size
                results.values = mList
            }
            return results
        }

        /**
         * Copies the result into a new displayed map, so the displayed map never shares an
         * instance with mList. It then reports to the screen whether the search came back empty,
         * before the list refreshes.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            mFilterList = LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>()
            mFilterList.putAll(results.values as LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>)
            // Empty means no group survived. The screen is told true, which it can use to show a
            // no-results state.
            if (mFilterList.size == 0) {
                tkBusinessList.searchResult(true)
            } else {
                tkBusinessList.searchResult(false)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Fills the row's GridLayout with one cell per grid position, leaving out positions covered by
     * a span or sitting in a zero-width column. It then colours the row background. Any failure
     * while building the cells returns early, so the row keeps the layout's default background.
     */
    private fun generateDynamicViewWithColumns(
        convertView: View,
        mobileViewList: MobileViewList,
        aContact: HashMap<String, String>,
        expandedListPosition: Int
    ) {
        val gridLayout = convertView.findViewById<GridLayout>(R.id.gridLayout)
        try {
            // Both sets are reset per row, so spans and hidden cells from the previous row cannot
            // leak into this one.
            mFilterFieldsList = LinkedHashSet()
            mNotCreateList = LinkedHashSet()
            // This local shadows the adapter's grouped mFilterList. Inside this method the name
            // means the view's layout fields, and the field and column definitions are queried
            // again for every row.
            var mFilterList: ArrayList<MobileViewListField>? =
                mDbHelper.getMobileViewListFieldForView(
                    "MobileViewListField",
                    mobileViewListID!!
                )

            var mColumnList: ArrayList<MobileViewListColumn>? = mDbHelper.getMobileViewListColumn(
                "MobileViewListColumn", mobileViewListID!!
            )
            filterSpans(mFilterList!!, mColumnList!!)
            // Rows and columns are stored as strings. A null or non-numeric value throws here, and
            // the catch returns with an empty grid.
            val mColumnsCount = mobileViewList.columns?.toInt()
            var mRowCount = mobileViewList.rows?.toInt()
            gridLayout?.columnCount = mColumnsCount!!
            gridLayout?.rowCount = mRowCount!!


            for (i in 0 until mRowCount!!) {
                for (j in 0 until mColumnsCount!!) {
                    // Cells marked as covered or hidden are skipped, so a field spanning three
                    // columns produces one view and not three.
                    val condition = mNotCreateList!!.filter { it.row == i && it.column == j }
                    if (condition.isEmpty()) {
                        // Picks the field placed at zero-based cell (i, j). A null result still
                        // produces an empty cell below, which keeps the grid positions filled.
                        val field =
                            Utility.forRetrievingCell(i, j, mFilterList) //calculate particular cell

                        val generaterLayoutParam =
                            Utility.generaterLayoutParam(
                                i,
                                j,
                                mFilterFieldsList,
                                mColumnsCount,
                                mColumnList
                            )

                        // Each layout parameter returned for the cell gets its own child view
                        // built from the same field.
                        for (generaterLayoutParam in generaterLayoutParam) {
                            uiGenerationForGridLayout(field, aContact, gridLayout, generaterLayoutParam)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {

            //Check HighLight Color
            val isHighLightRecord = aContact.containsKey("is_HighLight_")
            if (isHighLightRecord) {
                val mHighLightedValue = aContact["is_HighLight_"]
                if (mHighLightedValue == "1" &&
                    !DBCommonValues.mActionColor_Code.isNullOrEmpty()
                ) {
                    // Color.parseColor throws on a badly formed code. The catch below only prints
                    // it, so the row then keeps its default background.
                    gridLayout.setBackgroundColor(Color.parseColor(DBCommonValues.mActionColor_Code))
                } else {
                    //alternate row colours
                    if (expandedListPosition % 2 == 0) {
                        //set EvenRowColor
                        gridLayout.setBackgroundColor(
                            Color.parseColor(
                                if (!mobileViewList.evenRowColor.isNullOrBlank())
                                    mobileViewList.evenRowColor else "#FAFBFC"
                            )
                        )
                    } else {
                        // Odd child positions use the odd-row colour. For example, positions 0 and
                        // 2 use the even colour and 1 and 3 the odd colour, counted within each
                        // group.
                        gridLayout.setBackgroundColor(
                            Color.parseColor(
                                if (!mobileViewList.oddRowColor.isNullOrBlank())
                                    mobileViewList.oddRowColor else "#E7F1F9"
                            )
                        )
                    }
                }
            } else {
                //alternate row colours
                if (expandedListPosition % 2 == 0) {
                    //set EvenRowColor
                    gridLayout.setBackgroundColor(
                        Color.parseColor(
                            if (!mobileViewList.evenRowColor.isNullOrBlank())
                                mobileViewList.evenRowColor else "#FAFBFC"
                        )
                    )
                } else {
                    // Same alternation for rows that carry no highlight key.
                    gridLayout.setBackgroundColor(
                        Color.parseColor(
                            if (!mobileViewList.oddRowColor.isNullOrBlank())
                                mobileViewList.oddRowColor else "#E7F1F9"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads colSpan and rowSpan as the last column or row number a field reaches, not as a count.
     * From these it records span entries and marks the cells the span covers. It also marks every
     * field sitting in a column whose width is "0". All numbers are 1-based strings converted to
     * 0-based cells, and an error stops the pass with whatever was added so far.
     */
    private fun filterSpans(
        aFieldList: ArrayList<MobileViewListField>,
        aColumnList: ArrayList<MobileViewListColumn>
    ) {
        try {
            if (aFieldList.size > 0) {
                val columnFilter = aFieldList.filter {
                    // A field counts as column-spanning only when colSpan is above 1. A null
                    // colSpan throws and ends the whole pass.
                    it.colSpan!!.toInt() > 1
                }
                val rowFilter = aFieldList.filter {
                    it.rowSpan!!.toInt() > 1
                }
                if (columnFilter.isNotEmpty()) {
                    for (columns in columnFilter) {
                        // The width starts with the field's own column.
                        var mWidthCount = Utility.columnsWidthView(
                            aColumnList,
                            columns.columnNo!!
                        )
                        val multipleColumnFilterList = aFieldList.filter {
                            it.rowNo == columns.rowNo
                        }.sortedBy { it.columnNo }
                        // For example, columnNo "2" with colSpan "4" gives a span of 3, and the
                        // loop checks columns 3 and 4 in the same row.
                        val mColumnSpan = columns.colSpan!!.toInt() - columns.columnNo!!.toInt() + 1
                        for (i in columns.columnNo!!.toInt() + 1..columns.colSpan!!.toInt()) {
                            val check = multipleColumnFilterList.filter {
                                it.columnNo.equals(i.toString(), true)
                            }
                            // Only columns that actually hold a field add their width and get
                            // marked as covered. An empty column inside the span adds no width.
                            if (check.isNotEmpty()) {
                                val mColumnFilter = check[0]
                                mWidthCount +=
                                    Utility.columnsWidthView(aColumnList, mColumnFilter.columnNo!!)
                                if (mColumnFilter.rowNo != null) {
                                    if (mNotCreateList != null)
                                        mNotCreateList!!.add(
                                            Utility.NotCreate(
                                                mColumnFilter.rowNo!!.toInt() - 1,
                                                mColumnFilter.columnNo!!.toInt() - 1
                                            )
                                        )
                                }
                            }
                        }
                        // Stored with 0-based row and column. For the example above, this is
                        // (rowNo-1, 1), span 3, with the summed width.
                        val mSpan = Utility.SpanPosition(
                            columns.rowNo!!.toInt() - 1,
                            columns.columnNo!!.toInt() - 1,
                            mColumnSpan,
                            Utility.SpanType.Column.name,
                            mWidthCount
                        )
                        //Add Column Filter
                        if (mFilterFieldsList != null)
                            mFilterFieldsList!!.add(mSpan)
                    }

                }
                if (rowFilter.isNotEmpty()) {
                    for (rows in rowFilter) {
                        // The width starts with the field's own column. Each covered row below
                        // adds that same column's width again.
                        var mWidthCount = Utility.columnsWidthView(aColumnList, rows.columnNo!!)
                        val multipleRowFilterList = aFieldList.filter {
                            it.columnNo == rows.columnNo
                        }.sortedBy { it.rowNo }
                        // For example, rowNo "1" with rowSpan "3" checks rows 2 and 3 in the same
                        // column and gives a row span of 3.
                        for (i in rows.rowNo!!.toInt() + 1..rows.rowSpan!!.toInt()) {
                            val check = multipleRowFilterList.filter {
                                it.rowNo.equals(i.toString(), true)
                            }
                            if (check.isNotEmpty()) {
                                val mRowFilter = check[0]
                                mWidthCount +=
                                    Utility.columnsWidthView(aColumnList, mRowFilter.columnNo!!)
                                if (mRowFilter.rowNo != null) {
                                    if (mNotCreateList != null)
                                        mNotCreateList!!.add(
                                            Utility.NotCreate(
                                                mRowFilter.rowNo!!.toInt() - 1,
                                                mRowFilter.columnNo!!.toInt() - 1
                                            )
                                        )
                                }
                            }
                        }

                        // Recorded as a Row span from the 0-based start cell, with the row count
                        // worked out the same way as for columns.
                        val mSpan = Utility.SpanPosition(
                            rows.rowNo!!.toInt() - 1,
                            rows.columnNo!!.toInt() - 1,
                            rows.rowSpan!!.toInt() - rows.rowNo!!.toInt() + 1,
                            Utility.SpanType.Row.name,
                            mWidthCount
                        )
                        //Add Row Filter
                        if (mFilterFieldsList != null)
                            mFilterFieldsList!!.add(mSpan)

                    }
                }
                // Columns whose width is the string "0" are hidden by marking every field placed
                // in them. Their cells are then skipped, whatever span they belong to.
                if (aColumnList.size > 0) {
                    for (mColumnWidth in aColumnList) {
                        if (mColumnWidth.width.equals("0")) {
                            for (aField in 0 until aFieldList.size) {
                                // Column numbers are matched as strings, so "02" would not match
                                // "2".
                                if (aFieldList[aField].columnNo == mColumnWidth.columnNumber) {
                                    if (mNotCreateList != null)
                                        mNotCreateList!!.add(
                                            Utility.NotCreate(
                                                aFieldList[aField].rowNo!!.toInt() - 1,
                                                aFieldList[aField].columnNo!!.toInt() - 1
                                            )
                                        )
                                }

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
     * Inflates one cell and sets its label and value text. How the value is shown depends on the
     * module and the field type. The cell is added to the grid with the given layout params, and
     * the grid gets a click handler that opens the record's edit form.
     */
    private fun uiGenerationForGridLayout(
        aField: MobileViewListField?,
        aContact: HashMap<String, String>,
        gridLayout: GridLayout,
        specs: GridLayout.LayoutParams?
    ) {
        val layoutInflater =
            this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val childView = layoutInflater.inflate(R.layout.dynamic_view_sub_item, null)
        val mTxtChild =
            childView.findViewById<AppCompatTextView>(R.id.dynamic_list_child_TXT)
        val mTxtLabel = childView.findViewById<AppCompatTextView>(R.id.dynamic_list_label_TXT)
        val ivKPYIndicator = childView.findViewById<AppCompatImageView>(R.id.ivKPYIndicator)
        val dynamic_list_view_IMG = childView.findViewById<ImageView>(R.id.dynamic_list_view_IMG)
        val img_play_icon = childView.findViewById<ImageView>(R.id.img_play_icon)
        val frame_image = childView.findViewById<FrameLayout>(R.id.frame_image)
        val ll_Threedots = childView.findViewById<LinearLayout>(R.id.ll_Threedots)

        //check Mobile View List type is normal or Multiline
        if (mListType == "2") {
            mTxtChild.setMaxLines(2)
        } else {
            mTxtChild.setMaxLines(1)
        }


        // A position with no field still gets an empty cell, so the grid keeps its shape. specs
        // must be non-null here, or the !! throws.
        if (aField == null) {
            mTxtChild.text = ""
            gridLayout.addView(childView, specs!!)
        } else {
            try {

                val mModuleInternalName = mPassObject.internalName
                //Get Field Object For Particular FieldID
                val mFieldObject = mDbHelper.getViewFieldDetails(
                    "Field",
                    aField.fieldID!!
                )

                // The field's internal name is kept as the text view's tag.
                mTxtChild.tag = mFieldObject.internalName

                mTxtLabel.text = aField.label ?: ""
                val internalName = mFieldObject.internalName ?: ""
                //get internalName of Field    eg: FirstName,LastName

                for ((key, value) in aContact) {

                    //Contact modules show the raw value
                    if (mModuleInternalName == "Contacts" || mModuleInternalName == "Contact") {
                        if (key == internalName) {
                            mTxtChild.text = value
                        }
                    } else {
                        // Other modules match the key ignoring case, then format the value by the
                        // field's type.
                        if (internalName.equals(key, true)) {
                            //GET Field object from particular tableField and get field Type
                            val fieldValue = mDbHelper.getFieldTypDetails(
                                "FieldType",
                                mFieldObject.fieldTypeID!!
                            )
                            //check Field Type internal name
                            when {
                                fieldValue.internalName == "DateTime" -> {
                                    dynamic_list_view_IMG.visibility = View.GONE
                                    mTxtChild.visibility = View.VISIBLE
                                    img_play_icon.visibility = View.GONE
                                    // The subtype decides which format the stored value is parsed
                                    // with. The field's own format is used for display, with a
                                    // fixed fallback when it is blank. An unknown subtype leaves
                                    // the text empty.
                                    val type = mDbHelper.getFieldSubTypDetails(
                                        "FieldSubType",
                                        mFieldObject.fieldSubTypeID!!,
                                        mFieldObject.fieldTypeID!!
                                    )
                                    when (type.internalName) {
                                        "DateTime" -> {
                                            mTxtChild.text =
                                                TKHelper().convertDateTime(
                                                    value,
                                                    "yyyy-MM-dd HH:mm:ss",
                                                    if (mFieldObject.fieldFormat.isNullOrBlank())
                                                        "dd/MM/yyyy HH:mm"
                                                    else mFieldObject.fieldFormat.toString()
                                                )
                                        }
                                        "DateOnly" -> {
                                            mTxtChild.text =
                                                TKHelper().convertDateTime(
                                                    value,
                                                    "yyyy-MM-dd",
                                                    if (mFieldObject.fieldFormat.isNullOrBlank())
                                                        "dd/MM/yyyy"
                                                    else mFieldObject.fieldFormat.toString()
                                                )
                                        }
                                        "TimeOnly" -> {
                                            mTxtChild.text = TKHelper().convertDateTime(
                                                value,
                                                "HH:mm",
                                                if (mFieldObject.fieldFormat.isNullOrBlank()) "HH:mm" else mFieldObject.fieldFormat.toString()
                                            )
                                        }
                                    }
                                }


                                // Image fields hide the text and show the image view. An http
                                // value is turned into a local file by its file name, while any
                                // other value is treated as a path on the device.
                                fieldValue.internalName.equals("Image", true) -> {
                                    dynamic_list_view_IMG.visibility = View.VISIBLE
                                    mTxtChild.visibility = View.GONE
                                    if (value.isNotBlank()) {
                                        if (value.startsWith("http", true)) {
                                            // The file name is everything after the last "/". For
                                            // example, ".../files/a.jpg" gives "a.jpg", and its
                                            // type decides whether the image branch runs at all.
                                            val mFileName = value.substring(value.lastIndexOf("/") + 1)
                                            val extensionOfURL = TKHelper().getFileType(mFileName)
                                            if (extensionOfURL.equals("image", true)) {
                                                // A field that belongs to a subgrid takes its path
                                                // from the subgrid's module. Otherwise the path is
                                                // built under this adapter's module.
                                                val localPath = if(mSubgridFieldList.size>0){
                                                    //Image in Subgrid Field return with Sugrid module
                                                    val subGridField = mSubgridFieldList.filter {
                                                        it.fieldID.equals(aField.fieldID!!,true)
                                                    }
                                                    if (subGridField.isNotEmpty()) {
                                                        TKHelper().getPathFromHttpUrl(
                                                            subGridField[0].moduleInternalname,
                                                            mFileName, context
                                                        )
                                                    }else{
                                                        TKHelper().getPathFromHttpUrl(
                                                            mModuleInternalName!!,
                                                            mFileName, context
                                                        )
                                                    }
                                                }else{
                                                    TKHelper().getPathFromHttpUrl(
                                                        mModuleInternalName!!,
                                                        mFileName, context
                                                    )
                                                }
                                                //check path isNotEmpty
                                                if (localPath.isNotBlank()) {
                                                    //check File Exist in mobile Storage
                                                    val file = File(localPath)
                                                    // When the local file is missing, nothing is loaded
                                                    // into the image view in this branch.
                                                    if (file.exists()) {
                                                        // The frame is widened to full width and wraps its
                                                        // content before the image is loaded. This only
                                                        // happens when a file exists.
                                                        frame_image.setLayoutParams(
                                                            LinearLayout.LayoutParams(
                                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                                            )
                                                        )
                                                        loadViewImage(
                                                            localPath,
                                                            dynamic_list_view_IMG,
                                                            "0",
                                                            img_play_icon
                                                        )
                                                    }
                                                } else {
                                                    //Load No Image in Image View
                                                    Glide.with(context)
                                                        .load(R.drawable.ic_no_image)
                                                        .fitCenter()
                                                        .into(dynamic_list_view_IMG)
                                                }
                                            }
                                        } else {
                                            // A non-http value is used directly as a file path.
                                            val mFile = File(value)
                                            if (mFile.exists()) {
                                                frame_image.setLayoutParams(
                                                    LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                                    )
                                                )
                                                loadViewImage(
                                                    value,
                                                    dynamic_list_view_IMG,
                                                    "0",
                                                    img_play_icon
                                                )
                                            } else {
                                                //Load No Image in Image View
                                                Glide.with(context).load(R.drawable.ic_no_image)
                                                    .fitCenter()
                                                    .into(dynamic_list_view_IMG)
                                            }

                                        }
                                    } else {
                                        // A blank value is handed to Glide, whose placeholder and
                                        // error drawables then fill the view.
                                        Glide.with(context).load(value)
                                            .fitCenter().placeholder(R.drawable.ic_no_image)
                                            .error(R.drawable.ic_no_image).into(dynamic_list_view_IMG)
                                    }
                                }
                                else -> {
                                    // All remaining types show text and hide the image view.
                                    dynamic_list_view_IMG.visibility = View.GONE
                                    mTxtChild.visibility = View.VISIBLE
                                    when (fieldValue.internalName) {
                                        "Lookup" -> {
                                            // In a task list, the ModuleID column shows the
                                            // module's name instead of its ID. The ID is read
                                            // again from the row's ModuleID entry, and the last
                                            // such entry wins.
                                            if (key.equals("ModuleID", true) && isTask) {
                                                var mRecordIDVal = ""
                                                for ((key, value) in aContact) {
                                                    if (key == "ModuleID") {
                                                        mRecordIDVal = value
                                                    }
                                                }
                                                val mModuleInternalName =
                                                    mDbHelper.getModule(
                                                        "Module",
                                                        mRecordIDVal
                                                    )
                                                mTxtChild.text = mModuleInternalName.moduleName
                                            } else if (key.equals("RecordID", true) && isTask) {
                                                var mModuleIDVal = ""
                                                for ((key, value) in aContact) {
                                                    if (key == "ModuleID") {
                                                        mModuleIDVal = value
                                                    }
                                                }
                                                val mRecordType =
                                                    mDbHelper.getModule(
                                                        "Module",
                                                        mModuleIDVal
                                                    )
                                                val mGetRecordVal = mDbHelper.getTaskRecordValue(
                                                    mRecordType.internalName, value
                                                )
                                                for (i in 0 until mGetRecordVal.size) {
                                                    mTxtChild.text = mGetRecordVal[i].textField
                                                }
                                            } else {
                                                // Other lookups use the first FieldLookup entry to
                                                // find the target module. With no entry, the text is
                                                // left empty.
                                                val filterList = mDbHelper.getFiledLookupIDList(
                                                    "FieldLookup",
                                                    mFieldObject.fieldID!!
                                                )

                                                if (filterList.size > 0) {
                                                    val lookupObject = filterList[0]
                                                    val mInternalName = mDbHelper.getModuleInternalName(
                                                        "Module",
                                                        lookupObject.moduleID!!
                                                    )
                                                    // Creator and modifier columns are resolved through
                                                    // login info, whatever module the lookup points to.
                                                    if (internalName == "CreatedBy" || internalName == "ModifiedBy") {
                                                        mTxtChild.text = mDbHelper.getLoginsInfo(value)
                                                    } else {
                                                        if (mInternalName.isNotEmpty() && mInternalName.equals(
                                                                "User",
                                                                true
                                                            )
                                                        ) {
                                                            // User lookups take their names from the
                                                            // assigned-user list. Every other module takes them
                                                            // from that module's ID list, and both pass the
                                                            // module name so Contact gets surnames.
                                                            setTextValue(
                                                                mDbHelper.getAssignedList(),
                                                                value,
                                                                mTxtChild,
                                                                mInternalName
                                                            )
                                                        } else {
                                                            setTextValue(
                                                                mDbHelper.getBusinessIDList(
                                                                    mInternalName
                                                                ),
                                                                value, mTxtChild, mInternalName
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        "TwoOptions" -> {
                                            // Option labels are looked up first, even though the
                                            // IsActive branch does not use them.
                                            val fieldOptions = mDbHelper.getFieldOptions(
                                                "FieldOption",
                                                mFieldObject.fieldID!!
                                            )
                                            if (mFieldObject.internalName.equals(
                                                    "IsActive",
                                                    true
                                                )
                                            ) {
                                                // Both "1" and "true" (any case) count as set. For
                                                // example, "TRUE" gives value1, while "0", "false"
                                                // and any other text give value2.
                                                if (value.equals("1") || value.equals("true", true)) {
                                                    mTxtChild.text = "1"
                                                } else {
                                                    mTxtChild.text = "0"
                                                }
                                            } else {
                                                if (value.equals("1") || value.equals("true", true)) {
                                                    mTxtChild.text = fieldOptions.value1
                                                } else {
                                                    mTxtChild.text = fieldOptions.value2
                                                }
                                            }
                                        }
                                        "FixedList" -> {
                                            // Looks up the field's list ID, then maps the value's
                                            // IDs to list text. The empty module name means no
                                            // surname is ever appended.
                                            val filedListID = mDbHelper.getFieldListID(
                                                "FieldList",
                                                mFieldObject.fieldID!!
                                            )
                                            setTextValue(
                                                mDbHelper.getListValue(
                                                    "ListValue",
                                                    filedListID
                                                ),
                                                value,
                                                mTxtChild,
                                                ""
                                            )

                                        }
                                        "KPIindicator" -> {
                                            // KPI cells show an indicator name and dot instead of
                                            // the raw value.
                                            setGenericIndicator(
                                                ivKPYIndicator,
                                                mTxtChild,
                                                value,
                                                aContact,
                                                ll_Threedots
                                            )
                                        }
                                        else -> {
                                            // The literal text "null" is shown as empty, so a
                                            // stringified null never appears in a cell.
                                            if (internalName == key) {
                                                if (value == "null") {
                                                    mTxtChild.text = ""
                                                } else {
                                                    mTxtChild.text = value
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // An invalid fontColor throws here; the catch then skips addView, and the cell is
                // left out of the grid.
                if (!aField.fontColor.isNullOrBlank())
                    mTxtChild.setTextColor(Color.parseColor(aField.fontColor))
                // Clearing the transformation method drops any text transformation such as all
                // caps, so values show as stored.
                mTxtChild.transformationMethod = null
                mTxtLabel.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black
                    )
                )
                // Font, size and alignment come from the field. A font size that does not parse as
                // a float leaves the layout's size in place.
                mTxtChild.typeface = Utility.setFont(aField.fontName, context)
                aField.fontSize?.toString()?.toFloatOrNull()?.let { mTxtChild.textSize = it }
                TKHelper().setTextAlignment(aField.alignment, mTxtChild, mTxtLabel)
                // The cell is added only after every setting above succeeds. An exception earlier
                // skips this line, and the cell is missing from the grid.
                gridLayout.addView(childView, specs!!)
                // Each cell sets the same listener on the whole grid and the last one is kept. All
                // of them capture the same row map, so the outcome is identical.
                gridLayout.setOnClickListener {
                    var mRecordID = ""
                    var mRecordName = ""
                    // Keys are built from the module's internal name. For example, module "Lead"
                    // looks for "LeadID" ignoring case and "LeadName" exactly, and each stays
                    // empty if absent.
                    val mObjectId = mPassObject.internalName.plus("ID")
                    val mObjectName = mPassObject.internalName.plus("Name")
                    for ((key, value) in aContact) {
                        if (key.equals(mObjectId, true)) {
                            mRecordID = value
                        }
                        if (key == mObjectName) {
                            mRecordName = value
                        }

                    }
                    // The bundle carries the view, module, record and context values the edit form
                    // reads. "type" is always "1" here.
                    val bundle = Bundle()
                    bundle.putString(
                        "AssociatedMobileFormID",
                        mMobileView.associatedMobileFormID
                    )
                    bundle.putString(
                        "AssociatedTabletFormID",
                        mMobileView.associatedTabletFormID
                    )
                    bundle.putSerializable("pass_Module", mPassObject)
                    bundle.putString("type", "1")
                    bundle.putString("pass_id", mRecordID)
                    bundle.putString("pass_record_name", mRecordName)
                    bundle.putString(
                        "Pass_tab",
                        passTabId
                    )
                    bundle.putSerializable("Pass_mobile_view", mMobileView)
                    bundle.putSerializable(
                        "EntityContext",
                        mEntityContext
                    )
                    bundle.putSerializable(
                        "Task",
                        mTaskContext
                    )
                    bundle.putBoolean("_FRom_SubGrid", mFromSubGrid)

                    // The edit form gets the update listener before it is shown, so saving or
                    // editing can report back to the caller.
                    val myFragment = TkEditFormTabController()
                    myFragment.setonFormUpdateListener(
                        onFormUpdatedAndEditListener, passTabId,
                        mPassObject
                    )
                    mFragmentManager.updateContent(
                        myFragment as Fragment,
                        "TkEditFormTabController",
                        bundle
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * Shows a KPI cell's indicator name and tints its dot. What happens depends on the row's local
     * flag. A row without that key at all is left untouched.
     */
    private fun setGenericIndicator(
        ivKPYIndicator: AppCompatImageView,
        genericIndicatorTL: AppCompatTextView,
        KPIValue: String,
        aContact: HashMap<String, String>, aLLThreeDots: LinearLayout
    ) {
        try {
            // The parsed result is treated as a map that may carry "Name" and "Color" entries. An
            // empty result means there is no indicator.
            val mGenericObjectResult = TKHelper().GenericInidcator(KPIValue)
            //Get where isLocal Key
            if (aContact.containsKey(Utility.isLocal)) {
                val mIsLocalKey = aContact[Utility.isLocal]
                //No local flag: show the indicator, or N / A without one
                if (mIsLocalKey.isNullOrBlank()) {
                    if (mGenericObjectResult.size == 0) {
                        genericIndicatorTL.text = "N / A"
                        setDefaultColor(ivKPYIndicator)
                        return
                    } else if (mGenericObjectResult.size > 0) {
                        genericIndicatorTL.text =
                            if (mGenericObjectResult.containsKey("Name")) {
                                (mGenericObjectResult["Name"]).toString()
                            } else
                                ""
                        //Parsed Color from Indicator List
                        if (mGenericObjectResult.containsKey("Color") &&
                            !mGenericObjectResult["Color"].isNullOrBlank()
                        ) {
                            // The image's current drawable is tinted. A malformed colour throws,
                            // and the catch leaves the name set and the dot as it was.
                            val drawable: Drawable = ivKPYIndicator.drawable
                            val wrapped: Drawable =
                                DrawableCompat.wrap(drawable)
                            DrawableCompat.setTint(
                                wrapped, Color.parseColor(
                                    mGenericObjectResult["Color"]
                                )
                            )
                            ivKPYIndicator.visibility = View.VISIBLE
                            return
                        } else {
                            ivKPYIndicator.visibility = View.VISIBLE
                            return
                        }
                    }
                }
                //local record without indicator shows the dots
                if (aContact[Utility.isLocal] == "1" && mGenericObjectResult.size == 0) {
                    aLLThreeDots.visibility = View.VISIBLE
                    setDefaultColor(ivKPYIndicator)
                } else {
                    // Any other flag value shows the name and tint only when an indicator exists.
                    // With none, the cell is left unchanged.
                    if (mGenericObjectResult.size > 0) {
                        genericIndicatorTL.text =
                            if (mGenericObjectResult.containsKey("Name")) {
                                (mGenericObjectResult["Name"]).toString()
                            } else
                                ""
                        //Parsed Color from Indicator List
                        if (mGenericObjectResult.containsKey("Color") &&
                            !mGenericObjectResult["Color"].isNullOrBlank()
                        ) {
                            val drawable: Drawable = ivKPYIndicator.drawable
                            val wrapped: Drawable =
                                DrawableCompat.wrap(drawable)
                            DrawableCompat.setTint(
                                wrapped, Color.parseColor(
                                    mGenericObjectResult["Color"]
                                )
                            )
                            ivKPYIndicator.visibility = View.VISIBLE
                        } else {
                            ivKPYIndicator.visibility = View.VISIBLE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Swaps the indicator image for a circle drawable with a fixed tint, applied in SRC_IN mode so
     * only the circle's shape is coloured. The dot is made visible.
     */
    private fun setDefaultColor(ivKPYIndicator: AppCompatImageView) {
        try {
            val drawable: Drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_white_circle)!!
            val wrapped: Drawable =
                DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrapped, Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
            ivKPYIndicator.setImageDrawable(wrapped)
            ivKPYIndicator.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads a local file into the image view. An .mp4 extension turns on the play icon; every
     * other extension hides it. aType "1" or "2" crops to fill and any other value fits the image
     * whole. The only calls shown pass "0", so they always fit.
     */
    private fun loadViewImage(
        localpath: String,
        aImageView: ImageView,
        aType: String,
        imgPlayIcon: ImageView
    ) {
        try {
            val getImageFilePath = File(localpath)
            val extension = getImageFilePath.extension
            when {
                // For an .mp4 file the play icon is shown.
                extension.equals("mp4", true) -> {
                    imgPlayIcon.visibility = View.VISIBLE
                }
                else -> {
                    imgPlayIcon.visibility = View.GONE
                }
            }
            if (aType == "1" || aType == "2") {
                aImageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            } else {
                aImageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            }
            // Lets the image view resize to the image's aspect ratio inside the full-width frame
            // set up before the call.
            aImageView.setAdjustViewBounds(true)
            // Glide loads the file off the main thread. A missing or unreadable file shows the
            // no-image drawable instead of throwing.
            Glide.with(context).load(File(localpath))
                .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                .into(aImageView)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Shows a list of records in a RecyclerView. Each row is a GridLayout whose cells come from
 * view-layout records in the local database, and a tap turns into a selection handed back to the
 * calling screen. Rows come from mContactList, filterSpans and generateDynamicViewWithColumns lay
 * them out, and uiGenerationForGridLayout fills each cell's text according to its field type. A
 * tap toggles a per-row tick and updates mSelectedIdList and mSelectedValueList, which are packed
 * into a LookUpPassData and delivered by local broadcast, a subgrid callback or a form fragment.
 * ValueFilter searches the full list in mStringFilterList and swaps the matches into mContactList.
 */
package com.pelronix.reilcrm.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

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
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKDynamicLookupList
import com.pelronix.reilcrm.screens.TKEditFormFragment
import com.pelronix.reilcrm.screens.TKLinkedSubgridList
import com.pelronix.reilcrm.screens.onFormUpdatedAndEditListener
import com.pelronix.reilcrm.utils.TKSubGridFields.SubGridLookUpLocal
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.utils.Utility.NotCreate
import com.pelronix.reilcrm.utils.Utility.SpanPosition
import com.pelronix.reilcrm.utils.Utility.SpanType
import com.pelronix.reilcrm.utils.Utility.columnsWidthView
import com.pelronix.reilcrm.utils.Utility.forRetrievingCell
import com.pelronix.reilcrm.utils.Utility.generaterLayoutParam
import com.pelronix.reilcrm.utils.Utility.setFont
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

import java.io.File

/**
 * Has two secondary constructors, one for a linked subgrid screen and one for a dynamic lookup
 * screen, and both end in init(). Binding relies on mContext, mPassModule and mMobileViewList
 * being set by one of them, because the rendering code dereferences all three with !!.
 */
class TKLookupSimpleListAdapter() : RecyclerView.Adapter<TKLookupSimpleListAdapter.ViewHolder>(), Filterable {


    /**
     * bindItems reads this to decide whether the last row shows its progress bar.
     * setProgressBarVisibility changes it without notifying, so only rows bound afterwards reflect
     * it.
     */
    var isSpinnerVisible = false
    /**
     * Set through setMobileSubGrid. It is passed to the form fragments' linkedFilteration, and its
     * InternalName is copied into each LookUpPassData, or an empty string when null.
     */
    private var aMobileSubGrid: MobileSubgrid? = null

    /**
     * Span positions that filterSpans computes for the row being bound. The set is recreated at
     * the start of every generateDynamicViewWithColumns call, so spans from one row never carry
     * into the next.
     */
    private var mFilterFieldsList: LinkedHashSet<SpanPosition>? = null
    /**
     * Zero-based grid cells covered by another cell's span. The grid loop skips these so no view
     * is created for them. It is reset on each bind, like mFilterFieldsList.
     */
    private var mNotCreateList: LinkedHashSet<NotCreate>? = null
    private var mValueFilter: ValueFilter? = null
    private var mSortFieldName: String? = ""
    private var mSortDisplayFieldName: String? = null
    /**
     * Only the second constructor sets this. Its FieldID goes into LookUpPassData, or null when it
     * was never set.
     */
    private var mPassField: Field? = null
    var mPassID: String? = null

    /**
     * Rows currently displayed, each a map from internal field name to string value. The
     * constructors and update() point it at the same list as mStringFilterList, and publishResults
     * replaces it with a new list so the full list survives filtering.
     */
    var mContactList = ArrayList<HashMap<String, String>>()
    // The full list that searches run over; the constructors and update() set it.
    private var mStringFilterList = ArrayList<HashMap<String, String>>()
    var mInternalName: String? = ""
    private var mMobileViewListID: String? = ""
    private var mPassTabId: String = ""
    private var mSortField: String = ""
    private var mScreenSize: Int = 0
    private var mFieldList = ArrayList<Field>()
    /**
     * "1" turns on multi-select, and the click handling treats any other value as single-select.
     */
    var isMultiSelect: String = ""
    private var mViewID: String? = ""
    /**
     * Must be a FragmentActivity, because init casts it to one for the fragment manager.
     */
    var mContext: Context? = null

    private var mTKLinkedSubGridList: TKLinkedSubgridList? = null
    var mTKDynamicList: TKDynamicLookupList? = null
    var mMobileView: MobileView? = null
    var mPassModule: Module? = null
    var mMobileViewList: MobileViewList? = null
    private var mSortFieldType: Field? = null
    private var mDbHelper: TKDbHelper? = null
    /**
     * Used only to pop the lookup screen after a single-select pick has been delivered.
     */
    lateinit var mFragmentManager: TKFragmentManager
    /**
     * Preselected IDs and values. Rows whose ID matches get their tick on bind, and in
     * multi-select mode its lists become the working selection.
     */
    private var mSelectedValue: LookUpPassData? = null
    /**
     * True when the passed module has a task module record. It turns on the ModuleID and RecordID
     * branches of lookup cell rendering.
     */
    var isTask = false
    var onFormUpdatedAndEditListener: onFormUpdatedAndEditListener? = null
    /**
     * Names and IDs of the selected rows, added and removed in pairs by the toggle methods. Both
     * lists are put into each LookUpPassData on click.
     */
    private var mSelectedValueList = ArrayList<String>()
    private var mSelectedIdList = ArrayList<String>()
    /**
     * When true, a single-select pick made without form fragments goes to
     * mSubGridLookUpLocalData's callback instead of a broadcast.
     */
    private var isFromSubGrid: Boolean = false
    private var mSubGridLookUpLocalData: SubGridLookUpLocal? = null
    /**
     * When either form fragment is set, picks are routed through its linkedFilteration check
     * instead of a plain broadcast.
     */
    private var mTKEditFormFragment: TKEditFormFragment? = null
    private var mTKAddFormFragment: TKAddFormFragment? = null

    /**
     * Used by the linked subgrid screen. The optional edit and add fragments turn on
     * linkedFilteration checks for each pick.
     */
    constructor(
            mContext: Context,
            mContactList: ArrayList<HashMap<String, String>>,
            mPassModule: Module?,
            mTKLinkedSubGridList: TKLinkedSubgridList,
            mInternalName: String,
            mMobileViewListID: String?,
            mMobileView: MobileView,
            mPassTabId: String,
            mSortFieldName: String?,
            mMobileViewList: MobileViewList,
            mSortFieldType: Field?,
            mSortField: String,
            aFieldList: java.util.ArrayList<Field>,
            aDisplayField: String,
            mOnFormUpdatedAndEditListener: onFormUpdatedAndEditListener,
            aSelectedValue: LookUpPassData?,
            aIsMultiSelect: String,
            mEditFormFragment: TKEditFormFragment? = null,
            mAddFormFragment: TKAddFormFragment? = null

    ) : this() {
        // Every field is assigned before init() is called, because init and taskModule dereference
        // mContext and mPassModule.
        this.mContext = mContext
        this.mContactList = mContactList
        // This is the same instance as mContactList, so the search base and the shown rows start
        // out identical.
        this.mStringFilterList = mContactList
        this.mPassModule = mPassModule
        this.mTKLinkedSubGridList = mTKLinkedSubGridList
        this.mInternalName = mInternalName
        this.mMobileViewListID = mMobileViewListID
        this.mMobileView = mMobileView
        this.mPassTabId = mPassTabId
        this.mSortFieldName = mSortFieldName
        this.mMobileViewList = mMobileViewList
        this.mSortFieldType = mSortFieldType
        this.mSortField = mSortField
        this.mFieldList = aFieldList
        this.mSortDisplayFieldName = aDisplayField
        this.onFormUpdatedAndEditListener = mOnFormUpdatedAndEditListener
        mSelectedValue = aSelectedValue
        isMultiSelect = aIsMultiSelect
        mTKEditFormFragment = mEditFormFragment
        mTKAddFormFragment = mAddFormFragment
        init()
    }

    /**
     * Used by the dynamic lookup screen, which later receives searchResult calls. aIsfromSubGrid
     * and aSubGridLookupLocalData route single-select picks to a subgrid callback.
     */
    constructor(
            mContext: Context,
            mContactList: ArrayList<HashMap<String, String>>,
            mPassModule: Module?,
            mTKDynamicList: TKDynamicLookupList,
            mInternalName: String,
            mMobileViewListID: String?,
            mMobileView: MobileView,
            mPassTabId: String,
            mSortFieldName: String?,
            mMobileViewList: MobileViewList,
            mSortFieldType: Field?,
            mSortField: String,
            aFieldList: java.util.ArrayList<Field>,
            aDisplayField: String,
            mOnFormUpdatedAndEditListener: onFormUpdatedAndEditListener,
            aField: Field,
            aSelectdValue: LookUpPassData?,
            aIsMultiSelect: String,
            aIsfromSubGrid: Boolean,
            aSubGridLookupLocalData: SubGridLookUpLocal?

    ) : this() {

        // Follows the same order rule as the other constructor: assign everything first, then call
        // init().
        this.mContext = mContext
        this.mContactList = mContactList
        this.mStringFilterList = mContactList
        this.mTKDynamicList = mTKDynamicList
        this.mInternalName = mInternalName
        this.mMobileViewListID = mMobileViewListID
        this.mMobileView = mMobileView
        this.mPassTabId = mPassTabId
        this.mSortFieldName = mSortFieldName
        this.mPassModule = mPassModule
        this.mMobileViewList = mMobileViewList
        this.mSortFieldType = mSortFieldType
        this.mFieldList = aFieldList
        this.mSortDisplayFieldName = aDisplayField
        this.onFormUpdatedAndEditListener = mOnFormUpdatedAndEditListener
        this.mPassField = aField
        this.mSelectedValue = aSelectdValue
        isMultiSelect = aIsMultiSelect
        this.mSortField = mSortField
        this.isFromSubGrid = aIsfromSubGrid
        this.mSubGridLookUpLocalData = aSubGridLookupLocalData
        init()

    }


    /**
     * The order matters: TKDbHelper must exist before taskModule queries it. The cast to
     * FragmentActivity throws ClassCastException for any other kind of Context.
     */
    fun init() {
        val mHelper = TKHelper()
        mScreenSize = mHelper.getDeviceHeight(mContext!!)
        mDbHelper = TKDbHelper(mContext!!)
        mFragmentManager = TKFragmentManager(mContext as FragmentActivity)
        taskModule()
    }


    /**
     * Every row inflates the same dynamic_list_item layout, and bindItems adds the cell grid into
     * it later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.dynamic_list_item, parent, false)
        return ViewHolder(v)
    }


    /**
     * bindItems colors the row, sets the lazy-load spinner and builds the grid. The holder is
     * marked non-recyclable because bindItems appends a new GridLayout to the row's container, so
     * a reused holder would still hold the grid of the row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contactObj: HashMap<String, String> = mContactList[position]
        holder.bindItems(contactObj, position)
        holder.setIsRecyclable(false);
    }


    /**
     * Counts only the displayed rows, so after a search it reflects just the matches.
     */
    override fun getItemCount(): Int {
        return mContactList.size
    }


    /**
     * Only stores the flag. The caller must trigger a rebind, for example with
     * notifyDataSetChanged, for the spinner to appear or disappear.
     */
    fun setProgressBarVisibility(visibility: Boolean) {
        isSpinnerVisible = visibility
    }

    /**
     * Holds one row, and all rendering is delegated to the adapter's methods through bindItems.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * Binding runs in this order: background color, spinner, then the cell grid.
         */
        fun bindItems(aContact: HashMap<String, String>, position: Int) {
            val mainLAY = itemView.findViewById<RelativeLayout>(R.id.main_LAY)
            val lazyLoadPB = itemView.findViewById<View>(R.id.lazy_load_PB) as ProgressBar
            try {
                // A row whose is_HighLight_ is "1" takes the global action color when one is set.
                // Otherwise, and for unflagged rows, rows alternate between the view list's even
                // and odd colors. For example, position 3 is odd, so it uses getOddRowColor(), or
                // "#ffffff" when that is null or blank.
                if (aContact.containsKey("is_HighLight_") && aContact.get("is_HighLight_") == "1") {
                    if (!DBCommonValues.mActionColor_Code.isNullOrEmpty())
                        mainLAY.setBackgroundColor(Color.parseColor(DBCommonValues.mActionColor_Code));
                    else {
                        if (position % 2 == 0)
                            mainLAY.setBackgroundColor(Color.parseColor(if (mMobileViewList?.getEvenRowColor().isNullOrBlank()) "#ffffff" else mMobileViewList?.getEvenRowColor()))
                        else
                            mainLAY.setBackgroundColor(Color.parseColor(if (mMobileViewList?.getOddRowColor().isNullOrBlank()) "#ffffff" else mMobileViewList?.getOddRowColor()))
                    }
                } else {
                    if (position % 2 == 0)
                        mainLAY.setBackgroundColor(Color.parseColor(if (mMobileViewList?.getEvenRowColor().isNullOrBlank()) "#ffffff" else mMobileViewList?.getEvenRowColor()))
                    else
                        mainLAY.setBackgroundColor(Color.parseColor(if (mMobileViewList?.getOddRowColor().isNullOrBlank()) "#ffffff" else mMobileViewList?.getOddRowColor()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Only the last row shows the spinner, and only while isSpinnerVisible is true. With
            // 20 rows that is position 19.
            if (isSpinnerVisible) {
                if (position == mContactList.size - 1) {
                    lazyLoadPB.visibility = View.VISIBLE
                } else {
                    lazyLoadPB.visibility = View.GONE
                }
            } else {
                lazyLoadPB.visibility = View.GONE
            }
            // mMobileViewList is set by the constructors, and the !! assumes one of them ran.
            generateDynamicViewWithColumns(itemView, mMobileViewList!!, aContact, position)
        }
    }

    /**
     * Builds one GridLayout per row from the view list's row and column counts and appends it to
     * the row's vertical container. Field and column definitions are read from the database on
     * every bind, spans are recomputed, and every cell not covered by a span gets views from
     * uiGenerationForGridLayout. Any exception, such as a null or non-numeric row or column count,
     * is printed and leaves the row without a grid.
     */
    private fun generateDynamicViewWithColumns(itemView: View, mMobileViewList: MobileViewList, aContact: HashMap<String, String>, position: Int) {

        try {
            mFilterFieldsList = LinkedHashSet<SpanPosition>()
            mNotCreateList = LinkedHashSet<NotCreate>()

            val contactVerticalWiseMainLinearLayout: LinearLayout = itemView.findViewById(R.id.dynamic_view_vertical_LAY)
            val selectedTick = itemView.findViewById<View>(R.id.selected_item)

            // Both queries are keyed by mMobileViewListID and run once for every bound row.
            val mViewListFields = mDbHelper!!.getMobileViewListFieldForView("MobileViewListField", mMobileViewListID!!)
            val mViewListColumn: java.util.ArrayList<MobileViewListColumn> = mDbHelper!!.getMobileViewListColumn("MobileViewListColumn", mMobileViewListID!!)

            // Must run before the loop, because it fills the mNotCreateList and mFilterFieldsList
            // sets that the loop reads.
            filterSpans(mViewListFields, mViewListColumn)

            val colums = Integer.parseInt(mMobileViewList.getColumns()!!)
            val rows = Integer.parseInt(mMobileViewList.getRows()!!)


            // A fresh grid is created on every bind, sized by the parsed column and row counts.
            val grid = GridLayout(mContext!!)
            grid.columnCount = colums
            grid.rowCount = rows

            for (row in 0 until rows) {
                for (column in 0 until colums) {
                    // Cells listed in mNotCreateList lie under a spanning neighbour and are
                    // skipped, so only the spanning cell occupies that area.
                    val isExists = mNotCreateList!!.filter { it.row == row && it.column == column }
                    if (isExists.isEmpty()) {
                        // forRetrievingCell and generaterLayoutParam come from Utility. They get
                        // the cell position, the span positions and the column definitions, and
                        // one cell view is added for each layout param they return.
                        val field = forRetrievingCell(row, column, mViewListFields)
                        val specList = generaterLayoutParam(row, column, mFilterFieldsList, colums, mViewListColumn)
                        for (spec in specList) {
                            uiGenerationForGridLayout(field, aContact, grid, spec, position, selectedTick)
                        }
                    }
                }
            }
            // The grid fills the row's width and wraps its height.
            val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contactVerticalWiseMainLinearLayout.addView(grid, param)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the ColSpan and RowSpan values of the view list fields into SpanPosition entries and
     * marks the covered cells in mNotCreateList. The code treats ColSpan as the last one-based
     * column a field reaches and RowSpan as the last one-based row, and stores positions
     * zero-based. A null or non-numeric value stops the rest of the calculation with a printed
     * stack trace, and whatever was added before that stays in the sets.
     */
    private fun filterSpans(aFieldList: java.util.ArrayList<MobileViewListField>, aColumnList: java.util.ArrayList<MobileViewListColumn>) {
        try {
            if (aFieldList.size > 0) {
                // Only fields with a span value above 1 are considered, so a value of "1" leaves a
                // field in a single cell.
                val colSpanList = aFieldList.filter { it.getColSpan()!!.toInt() > 1 }
                val rowSpanList = aFieldList.filter { it.getRowSpan()!!.toInt() > 1 }
                if (colSpanList.isNotEmpty()) {
                    for (field in colSpanList) {
                        // The width starts with the spanning field's own column and grows by the
                        // width of each covered column that has a field.
                        var totalWidth = columnsWidthView(aColumnList, field.getColumnNo()!!)
                        val columnWiseList: List<MobileViewListField> = aFieldList.filter { it.getRowNo() == field.getRowNo() }.sortedWith(compareBy {
                            it.getRowNo()!!.toInt()
                        })
                        // Example: a field in column 2 with ColSpan 4 gives spanCount 4 - 2 + 1 =
                        // 3, and the loop below visits columns 3 and 4.
                        val spanCount = field.getColSpan()!!.toInt() - Integer.parseInt(field.getColumnNo()!!) + 1
                        // For each covered column in the same row, a field defined there adds its
                        // width and has its cell recorded as not to be created. A covered column
                        // with no field adds nothing.
                        for (value in (Integer.parseInt(field.getColumnNo()!!) + 1)..field.getColSpan()!!.toInt()) {
                            val mobileViewListField = columnWiseList.filter { field1 -> field1.getColumnNo().equals(value.toString(), ignoreCase = true) }
                            if (mobileViewListField.isNotEmpty()) {
                                val item = mobileViewListField[0]
                                totalWidth += columnsWidthView(aColumnList, item.getColumnNo()!!)
                                if (item.getRowNo() != null && mNotCreateList != null) {
                                    // The cell is stored zero-based: row 1, column 3 becomes
                                    // NotCreate(0, 2), matching the grid loop's indices.
                                    mNotCreateList?.add(NotCreate(Integer.parseInt(item.getRowNo()!!) - 1, Integer.parseInt(item.getColumnNo()!!) - 1))
                                }
                            }
                        }
                        // The entry is stored zero-based with the span count, the Column span type
                        // name and the summed width, for generaterLayoutParam to use.
                        val filterPosition = SpanPosition(Integer.parseInt(field.getRowNo()!!) - 1, Integer.parseInt(field.getColumnNo()!!) - 1, spanCount, SpanType.Column.name, totalWidth)
                        mFilterFieldsList?.add(filterPosition)
                    }
                }
                if (rowSpanList.isNotEmpty()) {
                    for (field in rowSpanList) {
                        var totalWidth = columnsWidthView(aColumnList, field.getColumnNo()!!)
                        // This repeats the column walk down a single column: for each covered row
                        // it looks for a field that shares the spanning field's column number.
                        val rowWiseList: List<MobileViewListField> = aFieldList.filter { it.getColumnNo() == field.getColumnNo() }.sortedWith(compareBy {
                            it.getColumnNo()
                        })
                        // Example: a field in row 1 with RowSpan 3 covers rows 2 and 3, so any
                        // field defined in those rows of the same column is suppressed.
                        for (value in (Integer.parseInt(field.getRowNo()!!) + 1)..field.getRowSpan()!!.toInt()) {
                            val mobileViewListField = rowWiseList.filter { field1 -> field1.getRowNo().equals(value.toString(), ignoreCase = true) }
                            if (mobileViewListField.isNotEmpty()) {
                                val item = mobileViewListField[0]
                                // item is in the spanning field's column, so each covered row adds
                                // that same column's width once more.
                                totalWidth += columnsWidthView(aColumnList, item.getColumnNo()!!)
                                if (item.getRowNo() != null && mNotCreateList != null) {
                                    mNotCreateList?.add(NotCreate(Integer.parseInt(item.getRowNo()!!) - 1, Integer.parseInt(item.getColumnNo()!!) - 1))
                                }
                            }
                        }

                        // The span count is RowSpan - RowNo + 1, for example 3 - 1 + 1 = 3 rows,
                        // stored with the Row span type name.
                        val filterPosition = SpanPosition(Integer.parseInt(field.getRowNo()!!) - 1, Integer.parseInt(field.getColumnNo()!!) - 1, field.getRowSpan()!!.toInt() - Integer.parseInt(field.getRowNo()!!) + 1, SpanType.Row.name, totalWidth)
                        mFilterFieldsList?.add(filterPosition)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Inflates one cell from dynamic_view_sub_item, fills its label and value from the contact map
     * according to the field's type, and styles it. It then adds the cell to the grid, marks the
     * tick for preselected rows and installs the row's click handler. A null field gives an empty
     * placeholder cell so the grid keeps its shape. Exceptions are printed, and one thrown before
     * addView leaves the cell out of the grid.
     */
    private fun uiGenerationForGridLayout(aField: MobileViewListField?, aContact: HashMap<String, String>, gridLayout: GridLayout, specs: GridLayout.LayoutParams?, aPosition: Int, aSelectedItem: View) {

        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemLayout = inflater.inflate(R.layout.dynamic_view_sub_item, null)
        val textDisplay = itemLayout.findViewById<AppCompatTextView>(R.id.dynamic_list_child_TXT)
        val labelTxt = itemLayout.findViewById<AppCompatTextView>(R.id.dynamic_list_label_TXT)
        val imageForListView = itemLayout.findViewById<ImageView>(R.id.dynamic_list_view_IMG)
        val imgPlayIcon = itemLayout.findViewById<ImageView>(R.id.img_play_icon)
        val frameImage = itemLayout.findViewById<FrameLayout>(R.id.frame_image)
        val ivKPYIndicator = itemLayout.findViewById<AppCompatImageView>(R.id.ivKPYIndicator)
        val llThreeDots = itemLayout.findViewById<LinearLayout>(R.id.ll_Threedots)

        if (aField == null) {
            textDisplay.text = ""
            // specs comes from generaterLayoutParam, and the !! assumes it is not null.
            gridLayout.addView(itemLayout, specs!!)
            return
        } else {
            try {
                // getting field details based on fieldID
                val mFieldDetails = mDbHelper!!.getViewFieldDetails("Field", aField.getFieldID()!!)
                // The value view's tag is set to the field's internal name.
                textDisplay.tag = mFieldDetails.getInternalName()

                labelTxt.text = aField.getLabel() ?: ""
                val mInternalName = mFieldDetails.getInternalName()!!
                var mValue = ""
                // Records of this module show FirstName and SurName joined by a space instead of a
                // single field value.
                if (mFieldDetails.getModuleID() == "15100000-0000-0000-0000-151000000001") {
                    textDisplay.text = aContact["FirstName"] + " " + aContact["SurName"]
                } else {
                    // The contact map is scanned for the key equal to the field's internal name,
                    // and only that entry is rendered. If the field is absent from the map, the
                    // value view keeps its inflated text.
                    for ((sKey, sValues) in aContact) {
                        if (mInternalName == sKey) {
                            mValue = sValues
                            // The field type lookup runs for every matched cell on every bind.
                            val mFieldTypeDetails = mDbHelper!!.getFieldTypDetails("FieldType", mFieldDetails.getFieldTypeID()!!)

                            when {
                                mFieldTypeDetails.getInternalName() == "DateTime" -> {
                                    imageForListView.visibility = View.GONE
                                    textDisplay.visibility = View.VISIBLE
                                    val mSubFieldType = mDbHelper!!.getFieldSubTypDetails("FieldSubType", mFieldDetails.getFieldSubTypeID()!!, mFieldDetails.getFieldTypeID()!!)
                                    // The first pattern is fixed per subtype, and the second is
                                    // FieldFormat when it is set or else a default. For example, a
                                    // DateOnly field without a format gets "yyyy-MM-dd" and
                                    // "dd/MM/yyyy". An unknown subtype sets no text.
                                    when (mSubFieldType.getInternalName()) {
                                        "TimeOnly" -> {
                                            textDisplay.text = if (mFieldDetails.getFieldFormat() == null || mFieldDetails.getFieldFormat()!!.isEmpty()) TKHelper().convertDateTime(mValue, "HH:mm", "HH:mm") else TKHelper().convertDateTime(mValue, "HH:mm", mFieldDetails.getFieldFormat().toString())
                                        }
                                        "DateOnly" -> {
                                            textDisplay.text = if (mFieldDetails.getFieldFormat() == null || mFieldDetails.getFieldFormat()!!.isEmpty()) TKHelper().convertDateTime(mValue, "yyyy-MM-dd", "dd/MM/yyyy") else TKHelper().convertDateTime(mValue, "yyyy-MM-dd", mFieldDetails.getFieldFormat().toString())
                                        }
                                        "DateTime" -> {
                                            textDisplay.text = if (mFieldDetails.getFieldFormat() == null || mFieldDetails.getFieldFormat()!!.isEmpty()) TKHelper().convertDateTime(mValue, "yyyy-MM-dd HH:mm:ss.SSS", "dd/MM/yyyy HH:mm") else TKHelper().convertDateTime(mValue, "yyyy-MM-dd HH:mm:ss.SSS", mFieldDetails.getFieldFormat().toString())
                                        }
                                    }
                                }
                                // Image fields hide the text and show the image view. Values
                                // starting with http are mapped to a local copy by file name, and
                                // other values are used as a local path.
                                mFieldTypeDetails.getInternalName().equals("Image", ignoreCase = true) -> {
                                    imageForListView.visibility = View.VISIBLE
                                    textDisplay.visibility = View.GONE
                                    if (mValue.isNotEmpty() && !mValue.isBlank()) {
                                        if (mValue.startsWith("http", ignoreCase = true)) {

                                            // Takes the part after the last slash as the file
                                            // name, so a value ending in /files/photo.jpg gives
                                            // photo.jpg.
                                            val index = mValue.lastIndexOf('/') + 1
                                            val name = mValue.substring(index)

                                            // Only names that TKHelper classifies as image are
                                            // looked up, and other URLs leave the image view
                                            // untouched.
                                            if (TKHelper().getFileType(name).equals("image", ignoreCase = true)) {

                                                val imageFilePath = TKHelper().getPathFromHttpUrl(mPassModule?.getInternalName()?:"", name, mContext!!)
                                                // An empty or blank local path shows the ic_no_image
                                                // drawable, and a non-empty path whose file does not
                                                // exist loads nothing.
                                                if (imageFilePath == "" || imageFilePath.isEmpty() || imageFilePath.isBlank()) {
                                                    Glide.with(mContext!!).load(R.drawable.ic_no_image).fitCenter().into(imageForListView)
                                                } else if (File(imageFilePath).exists()) {
                                                    frameImage.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                                    loadViewImage(imageFilePath, imageForListView, imgPlayIcon)
                                                }
                                            }
                                        } else {
                                            // A value that does not start with http is treated as
                                            // a file path and is shown only if the file exists.
                                            if (File(mValue).exists()) {
                                                frameImage.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                                loadViewImage(mValue, imageForListView, imgPlayIcon)
                                            } else {
                                                Glide.with(mContext!!).load(R.drawable.ic_no_image).fitCenter().into(imageForListView)
                                            }
                                        }
                                    } else {
                                        // Reached for a blank value. Glide is handed that value
                                        // with ic_no_image as both placeholder and error image.
                                        Glide.with(mContext!!).load(mValue).fitCenter().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(imageForListView)
                                    }
                                }
                                else -> {
                                    imageForListView.visibility = View.GONE
                                    textDisplay.visibility = View.VISIBLE
                                    // Lookup values hold record IDs, and the branches below
                                    // resolve them to display text.
                                    if (mFieldTypeDetails.getInternalName() == "Lookup") {
                                        // For task modules, the ModuleID column shows the module's
                                        // name, and RecordID shows the referenced record's text
                                        // from that module's table.
                                        if (sKey == "ModuleID" && isTask) {
                                            var mModuleID = ""
                                            // Reads the row's ModuleID, and the value stays empty
                                            // when the row has none.
                                            for ((moduleKey, ModuleIDValues) in aContact) {
                                                if (moduleKey == "ModuleID") {
                                                    mModuleID = ModuleIDValues
                                                }
                                            }
                                            val mModuleDetails = mDbHelper!!.getModule("Module", mModuleID)
                                            textDisplay.text = mModuleDetails!!.getModuleName()
                                        } else if (sKey == "RecordID" && isTask) {
                                            var mModuleID = ""
                                            for ((moduleKey, ModuleIDValues) in aContact) {
                                                if (moduleKey == "ModuleID") {
                                                    mModuleID = ModuleIDValues
                                                }
                                            }
                                            val mModuleDetails = mDbHelper!!.getModule("Module", mModuleID)
                                            val mTaskRecordValues = mDbHelper!!.getTaskRecordValue(mModuleDetails!!.getInternalName(), mValue)
                                            // When several records come back, the last one's text
                                            // is what stays shown.
                                            for (i in 0 until mTaskRecordValues.size) {
                                                textDisplay.text = mTaskRecordValues[i].getTextField()
                                            }
                                        } else {
                                            // Only the first FieldLookup entry decides which
                                            // module the ID points to. When there is no entry, no
                                            // text is set.
                                            val mFieldLookupList = mDbHelper!!.getFiledLookupIDList("FieldLookup", mFieldDetails!!.getFieldID()!!)
                                            if (mFieldLookupList.size > 0) {
                                                val aModuleID = mFieldLookupList[0].getModuleID()!!
                                                val mModuleInternalName = mDbHelper!!.getModuleInternalName("Module", aModuleID)

                                                // CreatedBy and ModifiedBy are resolved through the
                                                // login table, whatever the lookup module is.
                                                if (mInternalName == "CreatedBy" || mInternalName == "ModifiedBy") {
                                                    textDisplay.text = mDbHelper!!.getLoginsInfo(mValue)
                                                } else if (mModuleInternalName.length > 0) {
                                                    // User lookups search the assigned-user list, and
                                                    // any other module searches its business ID list.
                                                    if (mModuleInternalName == "User") {
                                                        val mUserList = mDbHelper!!.getAssignedList()
                                                        setTextValue(mUserList, mValue, textDisplay, aContact, mModuleInternalName)

                                                    } else {
                                                        val mDropDownDataList: java.util.ArrayList<ListValue> = mDbHelper!!.getBusinessIDList(mModuleInternalName)

                                                        setTextValue(mDropDownDataList, mValue, textDisplay, aContact, mModuleInternalName)

                                                    }
                                                } else {
                                                    // Reached when the module internal name is empty.
                                                    val mListData = mDbHelper!!.getBusinessIDList(mModuleInternalName)
                                                    setTextValue(mListData, mValue, textDisplay, aContact, mModuleInternalName)

                                                }

                                            }
                                        }

                                    } else if (mFieldTypeDetails.getInternalName() == "TwoOptions") {
                                        val mOptionList = mDbHelper!!.getFieldOptions("FieldOption", mFieldDetails.getFieldID()!!)
                                        // IsActive shows the raw flag as "1" or "0". Other
                                        // two-option fields show Value1 for "1" or "true" in any
                                        // case, and Value2 for anything else, including an empty
                                        // value.
                                        if (mFieldDetails.getInternalName().equals("IsActive", ignoreCase = true)) {
                                            if (mValue == "1" || mValue.equals("true", ignoreCase = true))
                                                textDisplay.text = "1"
                                            else
                                                textDisplay.text = "0"
                                        } else {
                                            if (mValue == "1" || mValue.equals("true", ignoreCase = true))
                                                textDisplay.text = mOptionList.getValue1()
                                            else
                                                textDisplay.text = mOptionList.getValue2()
                                        }
                                    } else if (mFieldTypeDetails.getInternalName() == "FixedList") {
                                        // The field's FieldList ID selects its ListValue rows.
                                        // Passing an empty module name keeps setTextValue from
                                        // using the Contact name format.
                                        val mlistOptionID = mDbHelper!!.getFieldListID("FieldList", mFieldDetails.getFieldID()!!)
                                        val mDropDownDataList: java.util.ArrayList<ListValue> = mDbHelper!!.getListValue("ListValue", mlistOptionID)
                                        setTextValue(mDropDownDataList, mValue, textDisplay, aContact, "")

                                    } else if (mFieldTypeDetails.getInternalName() == "KPIindicator") {
                                        // KPI values are drawn as an indicator icon plus text by
                                        // setGenericIndicator.
                                        setGenericIndicator(ivKPYIndicator, textDisplay, mValue, aContact, llThreeDots)

                                    } else if (mInternalName == sKey) {
                                        if (mValue == "null") {
                                            textDisplay.text = ""
                                        } else {
                                            textDisplay.text = mValue
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                // Styling comes from the view list field. parseColor throws on a malformed
                // FontColor, and the catch below then skips addView, so the cell is never added.
                textDisplay.setTextColor(Color.parseColor(aField.getFontColor()))
                labelTxt.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
                textDisplay.typeface = setFont(aField.getFontName(), mContext!!)
                // FontSize must parse as a number, and it is used directly as the text size.
                textDisplay.textSize = aField.getFontSize()!!.toFloat()   //setting row font size
                TKHelper().setTextAlignment(aField.getAlignment(), textDisplay, labelTxt)

                gridLayout.addView(itemLayout, specs!!)

                // Shows the tick when this row's "<Module>ID" value equals any preselected ID; for
                // module Account that is the row's AccountID. The check runs once per cell, so a
                // row with several cells repeats it.
                if (mSelectedValue != null) {

                    for (i in 0 until mSelectedValue!!.getSelectedId()!!.size) {
                        if (mContactList[aPosition][mPassModule!!.getInternalName() + "ID"] == mSelectedValue!!.getSelectedId()!![i]) {
                            aSelectedItem.visibility = View.VISIBLE
                        }
                    }

                    // In multi-select mode the working selection becomes the preselected lists, so
                    // later toggles extend or shrink them.
                    if (isMultiSelect == "1") {
                        mSelectedValueList = mSelectedValue!!.getSelectedValue()!!
                        mSelectedIdList = mSelectedValue!!.getSelectedId()!!

                    }
                }

                // The listener is set on the whole grid, and each cell sets it again with the same
                // row data. A click first toggles this row, then delivers the selection.
                gridLayout.setOnClickListener {
                    if (mPassModule?.getInternalName().equals("User", ignoreCase = true)) {
                        userModuleSelectedValue(aContact, aPosition, aSelectedItem)
                    } else {
                        nonUserModuleSelectedValue(aContact, aPosition, aSelectedItem)
                    }

                    // Carries the current selection together with the module, field, view and
                    // subgrid identifiers to whichever receiver handles the pick.
                    val mPassValue = LookUpPassData()
                    mPassValue.setInternalName(mPassModule?.getInternalName())
                    mPassValue.setSelectedId(mSelectedIdList)
                    mPassValue.setSelectedValue(mSelectedValueList)
                    mPassValue.setModuleName(mPassModule?.getModuleName())
                    mPassValue.setModule(mPassModule)
                    mPassValue.setFieldID(mPassField?.getFieldID())
                    mPassValue.setMultiSelect(isMultiSelect)
                    mPassValue.setModuleViewID(mViewID)
                    mPassValue.setASubgridName(aMobileSubGrid?.InternalName ?: "")

                    // In multi-select mode within a linked subgrid that has a form fragment, the
                    // fragment can reject the pick through linkedFilteration. The same toggle is
                    // then applied a second time, which reverses it, and nothing is sent. Example:
                    // an unticked row is ticked and its ID added; on rejection the second call
                    // sees the tick visible, hides it and removes the ID.
                    if (isMultiSelect == "1") {

                        if (mTKLinkedSubGridList != null && (mTKEditFormFragment != null || mTKAddFormFragment != null)) {
                            // The edit fragment is checked first, so when both fragments are set
                            // the add fragment is never consulted.
                            if (mTKEditFormFragment != null) {
                                if (mTKEditFormFragment?.linkedFilteration(aMobileSubGrid, mPassValue) == false) {
                                    if (mPassModule?.getInternalName().equals("User", ignoreCase = true)) {
                                        userModuleSelectedValue(aContact, aPosition, aSelectedItem)
                                    } else {
                                        nonUserModuleSelectedValue(aContact, aPosition, aSelectedItem)
                                    }
                                    return@setOnClickListener
                                }
                            } else if (mTKAddFormFragment != null) {
                                if (mTKAddFormFragment?.linkedFilteration(aMobileSubGrid, mPassValue) == false) {
                                    if (mPassModule?.getInternalName().equals("User", ignoreCase = true)) {
                                        userModuleSelectedValue(aContact, aPosition, aSelectedItem)
                                    } else {
                                        nonUserModuleSelectedValue(aContact, aPosition, aSelectedItem)
                                    }
                                    return@setOnClickListener
                                }
                            }
                        }

                        // Accepted multi-select picks are broadcast locally under the lookup_full
                        // action with the key Look_up_pass_bundle. No back press follows, so the
                        // screen stays open for more picks.
                        val mbundle = Bundle()
                        mbundle.putSerializable("Look_up_pass_value", mPassValue)
                        LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(Intent("com.pelronix.tkv2.project.action.lookup_full").putExtra("Look_up_pass_bundle", mbundle))
                    } else {
                        val mbundle = Bundle()
                        mbundle.putSerializable("Look_up_passing_value", mPassValue)
                        var localBroadCastManager = LocalBroadcastManager.getInstance(mContext!!)
                        // Without form fragments, the pick goes to the subgrid callback when the
                        // lookup was opened from a subgrid, and to the broadcast otherwise.
                        if (mTKEditFormFragment == null && mTKAddFormFragment == null) {
                            if (isFromSubGrid) {
                                mSubGridLookUpLocalData?.tKSubGridFields?.onLookDateUpdateReceived(mSubGridLookUpLocalData, mPassValue)
                            } else {
                                localBroadCastManager.sendBroadcast(Intent("com.pelronix.tkv2.project.action.lookup_full").putExtra("Look_up_passing_bundle", mbundle))
                            }
                        } else if (mTKEditFormFragment != null) {
                            if (mTKEditFormFragment?.linkedFilteration(aMobileSubGrid, mPassValue) == true) {
                                mTKEditFormFragment?.onLinkedDataReceived(mPassValue)
                            } else {
                                mSelectedValueList = ArrayList()
                                mSelectedIdList = ArrayList()
                                if (aSelectedItem.visibility == View.VISIBLE) {
                                    aSelectedItem.visibility = View.GONE
                                }
                                return@setOnClickListener
                            }
                        } else {
                            if (mTKAddFormFragment?.linkedFilteration(aMobileSubGrid, mPassValue) == true) {
                                mTKAddFormFragment?.onLinkedDataReceived(mPassValue)
                            } else {
                                mSelectedValueList = ArrayList()
                                mSelectedIdList = ArrayList()
                                if (aSelectedItem.visibility == View.VISIBLE) {
                                    aSelectedItem.visibility = View.GONE
                                }
                                return@setOnClickListener
                            }
                        }

                        // Reached only after a single-select pick has been delivered, and closes
                        // the lookup screen.
                        mFragmentManager.onBackPress()
                    }
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Toggles a User row and needs both the FirstName and SurName keys; a row missing either is
     * ignored. The display value joins the two with a space, so "A" and "B" give "A B", and a null
     * part counts as empty.
     */
    private fun userModuleSelectedValue(aContact: HashMap<String, String>, aPosition: Int, aSelectedItem: View) {
        if (aContact.containsKey("FirstName") && aContact.containsKey("SurName")) {
            val mName = (mContactList[aPosition]["FirstName"] ?: "") + " " + (mContactList[aPosition]["SurName"] ?: "")

            // A ticked row becomes unticked. In multi-select its ID and name are removed, each by
            // its first equal entry. In single-select the lists are reset to hold only this row,
            // so the row is still reported even though its tick is hidden.
            if (aSelectedItem.visibility == View.VISIBLE) {
                aSelectedItem.visibility = View.GONE
                // Multi Select
                if (isMultiSelect == "1") {
                    mContactList[aPosition][mPassModule?.getInternalName() + "ID"]?.let {
                        mSelectedIdList.remove(it)
                        mSelectedValueList.remove(mName)
                    }
                } else {
                    mSelectedValueList = ArrayList()
                    mSelectedIdList = ArrayList()
                    mContactList[aPosition][mPassModule?.getInternalName() + "ID"]?.let {
                        mSelectedIdList.add(it)
                        mSelectedValueList.add(mName)
                    }
                }
            } else {
                // An unticked row becomes ticked and is appended. A row without the "<Module>ID"
                // key gets the tick but adds nothing to either list.
                aSelectedItem.visibility = View.VISIBLE
                mContactList[aPosition][mPassModule?.getInternalName() + "ID"]?.let {
                    mSelectedIdList.add(it)
                    mSelectedValueList.add(mName)
                }

            }
        }
    }

    /**
     * Does the same toggle as the User variant for other modules, using the row's "<Module>Name"
     * and "<Module>ID" values, such as AccountName and AccountID. Rows without the Name key are
     * ignored.
     */
    private fun nonUserModuleSelectedValue(aContact: HashMap<String, String>, aPosition: Int, aSelectedItem: View) {
        if (aContact.containsKey(mPassModule?.getInternalName() + "Name")) {
            if (aSelectedItem.visibility == View.VISIBLE) {
                aSelectedItem.visibility = View.GONE
                // Multi Select
                if (isMultiSelect == "1") {
                    // The name and the ID are removed separately, each only when the row has that
                    // key.
                    mContactList[aPosition][mPassModule?.getInternalName() + "Name"]?.let { mSelectedValueList.remove(it) }
                    mContactList[aPosition][mPassModule?.getInternalName() + "ID"]?.let { mSelectedIdList.remove(it) }
                } else {
                    mSelectedValueList = ArrayList()
                    mSelectedIdList = ArrayList()
                    mContactList[aPosition][mPassModule?.getInternalName() + "Name"]?.let { mSelectedValueList.add(it) }
                    mContactList[aPosition][mPassModule?.getInternalName() + "ID"]?.let { mSelectedIdList.add(it) }
                }
            } else {
                aSelectedItem.visibility = View.VISIBLE
                mContactList[aPosition][mPassModule?.getInternalName() + "Name"]?.let { mSelectedValueList.add(it) }
                mContactList[aPosition][mPassModule?.getInternalName() + "ID"]?.let { mSelectedIdList.add(it) }
            }
        }
    }

    /**
     * Shows KPI state only for rows that carry the Utility.isLocal key, and other rows keep the
     * layout's default. A blank isLocal with no indicator data gives "N / A" and the default
     * color; with data it gives the Name text and a Color tint. An isLocal of "1" with no data
     * shows the three-dots layout and the default color. A parse error, such as a bad Color, is
     * printed and stops the rest.
     */
    private fun setGenericIndicator(ivKPYIndicator: AppCompatImageView, genericIndicatorTL: AppCompatTextView, KPIValue: String, aContact: HashMap<String, String>, aLLThreeDots: LinearLayout) {
        try {
            val mIndicatorMap = TKHelper().GenericInidcator(KPIValue)

            if (aContact.containsKey(Utility.isLocal)) {
                if (aContact.get(Utility.isLocal).isNullOrBlank()) {
                    if (mIndicatorMap.size == 0) {
                        genericIndicatorTL.text = "N / A"
                        setDefaultColor(ivKPYIndicator)
                    } else if (mIndicatorMap.size > 0) {
                        genericIndicatorTL.text = if (mIndicatorMap.containsKey("Name")) mIndicatorMap["Name"].toString() else ""
                        if (mIndicatorMap.containsKey("Color") && !mIndicatorMap["Color"].isNullOrBlank()) {
                            var wrappedDrawable = DrawableCompat.wrap(ivKPYIndicator.drawable);
                            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(mIndicatorMap["Color"]));
                            ivKPYIndicator.visibility = View.VISIBLE
                        } else ivKPYIndicator.visibility = View.VISIBLE
                    }
                }

                if (aContact.get(Utility.isLocal) == "1" && mIndicatorMap.size == 0) {
                    aLLThreeDots.visibility = View.VISIBLE
                    setDefaultColor(ivKPYIndicator)
                } else if (mIndicatorMap.size > 0) {
                    genericIndicatorTL.text = if (mIndicatorMap.containsKey("Name")) mIndicatorMap["Name"].toString() else ""
                    if (mIndicatorMap.containsKey("Color") && !mIndicatorMap["Color"].isNullOrBlank()) {
                        var wrappedDrawable = DrawableCompat.wrap(ivKPYIndicator.drawable);
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(mIndicatorMap["Color"]));
                        ivKPYIndicator.visibility = View.VISIBLE
                    } else ivKPYIndicator.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the indicator image with ic_white_circle tinted "#bfbfbf" in SRC_IN mode, which
     * recolors the shape's own pixels, and makes the indicator visible.
     */
    private fun setDefaultColor(ivKPYIndicator: AppCompatImageView) {
        try {
            val drawable = ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)
            val wrapped: Drawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(wrapped, Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
            ivKPYIndicator.setImageDrawable(wrapped)
            ivKPYIndicator.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads a local file into the cell's image view with ic_no_image as placeholder and error
     * image. The play icon appears for .mp4 files, and a name like clip.MP4 also matches because
     * the check ignores case.
     */
    private fun loadViewImage(aImagePath: String, aImageView: ImageView, imgPlayIcon: ImageView) {
        try {
            // play icon is shown only for mp4 files
            if (File(aImagePath).extension.equals("mp4", ignoreCase = true)) {
                imgPlayIcon.visibility = View.VISIBLE
            } else {
                imgPlayIcon.visibility = View.GONE
            }

            aImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(mContext!!).load(File(aImagePath))
                    .placeholder(R.drawable.ic_no_image)
                    .error(R.drawable.ic_no_image)
                    .into(aImageView)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resolves a lookup or list value to display text by matching ListValueID. A comma-separated
     * value is split and each ID is matched, but each match overwrites the text, so the last
     * matching ID wins: for "7,9" with both found, the text for 9 is shown. Contact entries show
     * TextField and SurName joined by a space. An empty value falls back to the row's
     * "<Module>Name" entry, and a value with no match leaves the text unchanged.
     */
    private fun setTextValue(aListData: java.util.ArrayList<ListValue>, aValue: String, aTextView: AppCompatTextView, aContact: HashMap<String, String>, aModuleInternalName: String) {
        if (aValue.isNotEmpty()) {
            if (aValue.contains(",")) {
                val mValueSplit = aValue.split(",")
                for (j in 0 until mValueSplit.size) {
                    for (i in 0 until aListData.size) {
                        if (aListData[i].getListValueID() == mValueSplit[j]) {
                            if (aModuleInternalName.equals("Contact", ignoreCase = true)) {
                                aTextView.text = ""+aListData[i].getTextField() + " " + aListData[i].getSurName()

                            } else {
                                aTextView.text = aListData[i].getTextField()
                            }

                        }
                    }
                }
            } else {
                val mValue = aValue
                for (i in 0 until aListData.size) {
                    if (aListData[i].getListValueID() == mValue) {
                        if (aModuleInternalName.equals("Contact", ignoreCase = true)) {
                            aTextView.text = "" +aListData[i].getTextField() + " " + aListData[i].getSurName()
                        } else {
                            aTextView.text = aListData[i].getTextField()
                        }
                    }
                }
            }

        } else {
            val mInternalName = mPassModule?.getInternalName() + "Name"
            for ((sKey, sValue) in aContact) {
                if (mInternalName == sKey) {
                    aTextView.text = sValue
                }
            }
        }
    }


    /**
     * Creates the filter on first use and returns the same instance on every later call.
     */
    override fun getFilter(): Filter {
        if (mValueFilter == null) {
            mValueFilter = ValueFilter()
        }
        return mValueFilter!!
    }

    /*
    * listener       : on search filters
    * */
    inner class ValueFilter : Filter() {

        /**
         * Android runs this on a worker thread and publishResults on the UI thread. It searches
         * mStringFilterList, the full list, so clearing or shortening the text brings rows back.
         * An empty constraint returns the full list.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val mFilterResults = FilterResults()
            if (constraint.isNotEmpty()) {
                val mFilteredList = ArrayList<HashMap<String, String>>()
                for (i in 0 until mStringFilterList.size) {

                    val mMaps = mStringFilterList[i]
                    // The searched key is FirstName for the Contact or Contacts modules, and
                    // "<Module>Name" for any other module.
                    val sName = if (mPassModule!!.getInternalName() == "Contacts") "FirstName"
                    else if (mPassModule?.getInternalName() == "Contact") "FirstName"
                    else mPassModule!!.getInternalName() + "Name"


                    for ((sKey, sValues) in mMaps) {
                        // Keys match by case-insensitive containment, and a row is added at most
                        // once. With a module named Account, "AccountName" and
                        // "ParentAccountName" both match, and the first key holding the text adds
                        // the row.
                        if (sKey.contains(sName, ignoreCase = true)) {
                            // The value match is a case-insensitive substring test, so "ann"
                            // matches "Joanne".
                            if (sValues.lowercase().contains(constraint.toString().lowercase())) {
                                mFilteredList.add(mStringFilterList[i])
                                break
                            }
                        }
                    }
                }
                mFilterResults.count = mFilteredList.size
                mFilterResults.values = mFilteredList
            } else {
                // An empty constraint returns the full list itself, the same instance as
                // mStringFilterList.
                mFilterResults.count = mStringFilterList.size
                mFilterResults.values = mStringFilterList
            }
            return mFilterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // A new list is filled from the results. For an empty constraint those results are the
            // full list.
            mContactList = ArrayList()
            mContactList.addAll(results.values as ArrayList<HashMap<String, String>>)

            // Tells the dynamic lookup screen whether the search found anything:
            // searchResult(false) when rows matched, and true when none did, including when the
            // full list is empty.
            if (mTKDynamicList != null && results.count > 0) mTKDynamicList!!.searchResult(false)
            else if (mTKDynamicList != null) mTKDynamicList!!.searchResult(true)
            notifyDataSetChanged()
        }
    }


    /**
     * action       - updating list
     * param - aList- list data
     **/

    fun update(aList: ArrayList<HashMap<String, String>>?) {
        // Replaces both the shown list and the full list with the same instance and redraws. A
        // null list throws at the !!, and any search text in effect is not applied again.
        mContactList = aList!!
        mStringFilterList = aList
        notifyDataSetChanged()
    }

    /**
     * Sets isTask when the database returns a task module for the passed module's ID.
     */
    private fun taskModule() {
        val mTaskModule = mDbHelper!!.getTaskModule("Module", mPassModule!!.getModuleID()!!)
        if (mTaskModule != null) {
            isTask = true
        }
    }

    /**
     * The stored ID is copied into each LookUpPassData as ModuleViewID on click.
     */
    fun setModuleViewID(aModuleViewID: String?) {
        this.mViewID = aModuleViewID
    }

    /**
     * The stored subgrid is used on click for linkedFilteration and for the subgrid name in
     * LookUpPassData.
     */
    fun setMobileSubGrid(aSubGrid: MobileSubgrid?) {
        this.aMobileSubGrid = aSubGrid
    }

    /**
     * Stores the given value in the public mPassID field.
     */
    fun setPassID(aMobileViewID: String?) {
        this.mPassID = aMobileViewID
    }
}

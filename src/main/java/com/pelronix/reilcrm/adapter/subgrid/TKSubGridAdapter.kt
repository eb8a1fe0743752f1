package com.pelronix.reilcrm.adapter.subgrid

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.MobileViewListField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKEditFormFragment
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.pelronix.reilcrm.webservice.DBCommonValues
import com.thesurix.gesturerecycler.GestureAdapter
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

/**
 * A media field of the subgrid (Image, Signature, Video, Document): the form copies the files its
 * rows name when it saves them.
 */
data class FileType(val fieldName: String, val fileType: String, val fieldID: String)

/**
 * The rows of one Independent or Linked subgrid of the add or edit form, each a map of the
 * subgrid table's columns to their values, shown by one ViewHolder each. The holders edit, move
 * and delete the rows of getData() in place; this adapter keeps what they share with the form:
 * the rows to store, the snapshots Cancel restores, the media fields and the row being edited.
 * The no-argument adapter stands in for Embedded subgrids, which show no rows here.
 */
class TKSubGridAdapter() : GestureAdapter<LinkedHashMap<String, String>, ViewHolder<Any>>() {

    private lateinit var mContext: Context
    private lateinit var subGridFields: ArrayList<MobileSubgridField>
    private lateinit var mDBHelper: TKDbHelper
    private lateinit var mModule: Module
    private var mType: String = ""
    private var businessId: String? = null
    private lateinit var mFragmentManager: TKFragmentManager
    private lateinit var subGrid: MobileSubgrid
    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    private var subGridType: String = ""
    private lateinit var tKSubGridFields: TKSubGridFields
    private var fromAdd = false
    private var fromEdit = false
    private var tkAddFormFragment: TKAddFormFragment? = null
    private var tkEditFormFragment: TKEditFormFragment? = null
    private var isReadOnly: String? = null
    private var mFormID: String? = null

    /** Display settings of the linked module's view fields, for the cells of a Linked subgrid. */
    private var aViewList: ArrayList<MobileViewListField>? = null

    /** Rows as they were when their edit began, by "<id column>=<id>". */
    private val mOldValues = HashMap<String, LinkedHashMap<String, String>>()

    /** Stored rows the user deleted (the holders add them). */
    val mDeletedItemList = ArrayList<LinkedHashMap<String, String>>()

    private val mMediaFieldName = LinkedHashSet<FileType>()

    /** The focus catcher of the row last opened for editing. */
    var mEditFocus: EditText? = null

    /** The sequence number the last added row got. */
    var autoSequenceNo = 0

    constructor(
        mContext: Context,
        subGridFields: ArrayList<MobileSubgridField>,
        mDBHelper: TKDbHelper,
        mModule: Module,
        mType: String,
        businessId: String?,
        mFragmentManager: TKFragmentManager,
        subGrid: MobileSubgrid,
        filterFieldsList: LinkedHashSet<Utility.SpanPosition>?,
        notCreatList: LinkedHashSet<Utility.NotCreate>?,
        subGridType: String,
        rows: List<Map<out String?, String?>>,
        mFragmentList: ArrayList<Fragment>,
        tKSubGridFields: TKSubGridFields,
        fromAdd: Boolean,
        fromEdit: Boolean,
        tkAddFormFragment: TKAddFormFragment?,
        tkEditFormFragment: TKEditFormFragment?,
        isReadOnly: String?,
        mFormID: String?,
        rvSubgridProgressView: ProgressBar,
        rvSubgrid: RecyclerView
    ) : this() {
        this.mContext = mContext
        this.subGridFields = subGridFields
        this.mDBHelper = mDBHelper
        this.mModule = mModule
        this.mType = mType
        this.businessId = businessId
        this.mFragmentManager = mFragmentManager
        this.subGrid = subGrid
        this.filterFieldsList = filterFieldsList
        this.notCreatList = notCreatList
        this.subGridType = subGridType
        this.tKSubGridFields = tKSubGridFields
        this.fromAdd = fromAdd
        this.fromEdit = fromEdit
        this.tkAddFormFragment = tkAddFormFragment
        this.tkEditFormFragment = tkEditFormFragment
        this.isReadOnly = isReadOnly
        this.mFormID = mFormID
        for (aRow in rows) {
            val aItem = LinkedHashMap<String, String>()
            for ((aKey, aValue) in aRow) if (aKey != null) aItem[aKey] = aValue ?: ""
            data.add(aItem)
        }
        autoSequenceNo = data.size
        if (subGridType == Utility.SubGridType.Linked.name) {
            val aTabs = mDBHelper.getMobileViewTab("MobileViewTab", subGrid.LinkedModuleViewID)
            val aLists = if (aTabs.isNotEmpty()) mDBHelper.getMobileViewList("MobileViewList", aTabs[0].mobileViewTabID) else ArrayList()
            if (aLists.isNotEmpty()) aViewList = mDBHelper.getMobileViewListField("MobileViewListField", aLists[0].mobileViewListID)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<Any> {
        val aView = LayoutInflater.from(mContext).inflate(R.layout.inflate_subgrid_row, parent, false)
        return ViewHolder<Any>(
            aView, subGridFields, mContext, mDBHelper, mModule, mType, mFragmentManager, subGrid, filterFieldsList,
            notCreatList, subGridType, subGridFields, data, this, tKSubGridFields, fromAdd, fromEdit, aViewList,
            tkAddFormFragment, tkEditFormFragment, isReadOnly, mMediaFieldName, mFormID, mEditFocus, mDeletedItemList,
            tkEditFormFragment, businessId
        )
    }

    override fun onBindViewHolder(holder: ViewHolder<Any>, position: Int) {
        // The serial number a row shows is its place in the list.
        if (subGrid.IsShowSerialNo == "1") data[position][CommonValues.AUTO_COUNT_NUMBER] = (position + 1).toString()
        super.onBindViewHolder(holder, position)
    }

    /**
     * Adds a row the form has just created: Cancel drops such a row instead of restoring it. With
     * row reordering on, a row that has a blank sequence number gets the next one.
     */
    override fun add(item: LinkedHashMap<String, String>) {
        item[CommonValues.SUBGRID_NEW_RECORD] = "1"
        if (subGrid.IsEnableRowReOrder == "1") {
            autoSequenceNo += 1
            if (item.containsKey(CommonValues.AUTOSEQUENCE_NO) && item[CommonValues.AUTOSEQUENCE_NO].isNullOrBlank()) {
                item[CommonValues.AUTOSEQUENCE_NO] = autoSequenceNo.toString()
            }
        }
        if (subGridType == Utility.SubGridType.Independent.name) {
            DBCommonValues.independentSubgridItemCount = DBCommonValues.independentSubgridItemCount + 1
        }
        super.add(item)
    }

    /** The rows to store: the adapter's own row maps, so changes to them reach the adapter. */
    val storedData: ArrayList<LinkedHashMap<String, String>>?
        @JvmName("storedDataList") get() = ArrayList(data)

    fun getStoredData(): ArrayList<LinkedHashMap<String, String>>? = storedData

    /** The media fields the rows have shown so far. */
    val mediaFieldName: Set<FileType>
        @JvmName("mediaFieldNameSet") get() = mMediaFieldName

    fun getMediaFieldName(): Set<FileType> = mediaFieldName

    /** Keeps a copy of the row as it is before its edit, for getOldValue. */
    fun saveOldValue(key: String, row: LinkedHashMap<String, String>) {
        mOldValues[key + "=" + row[key]] = LinkedHashMap(row)
    }

    /** A copy of the row whose column key held id when its edit began, or null if none was kept. */
    fun getOldValue(key: String, id: String?): LinkedHashMap<String, String>? =
        mOldValues[key + "=" + id]?.let { LinkedHashMap(it) }

    /** Numbers the rows' sequence 1..n in list order after a row has moved, and redraws them. */
    fun reorderItemsonDrag() {
        for (i in data.indices) {
            if (data[i].containsKey(CommonValues.AUTOSEQUENCE_NO)) data[i][CommonValues.AUTOSEQUENCE_NO] = (i + 1).toString()
        }
        notifyDataSetChanged()
    }

    /**
     * Marks the row at position as refilled by a lookup into fieldInternalName (isUserConference:
     * the value is a user picture URL) and redraws it; the holder then shows the row's values and
     * drops the marks. A position outside the rows falls back to the row the lookup started from.
     */
    fun setLookUpSelected(position: Int, fieldInternalName: String, local: TKSubGridFields.SubGridLookUpLocal, isUserConference: Boolean = false) {
        val aPosition = if (position in data.indices) position else data.indexOfFirst { it == local.itemValue }
        if (aPosition < 0) return
        val aRow = data[aPosition]
        aRow["isLookUpDataPassed"] = "1"
        aRow["isLookFiledName"] = fieldInternalName
        if (isUserConference) aRow[CommonValues.USER_TABLE_NAME_key] = "1"
        notifyItemChanged(aPosition)
    }
}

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

// View holder for one subgrid row: wires the row's views, helpers and security role together.
class ViewHolder<T> :  GestureViewHolder<LinkedHashMap<String, String>>, CommonValues, FieldLookupListener {

    /**
     *Declared Variable
     */
    val view: View
    val mobileSubgridFieldLists:ArrayList<MobileSubgridField>?
    val mContext: Context
    val mDBHelper: TKDbHelper
    val mModule: Module
    val mType: String
    var gridLayout: GridLayout?= null
    val mFragmentManager: TKFragmentManager


    val subGrid: MobileSubgrid
    val filterFieldsList: LinkedHashSet<Utility.SpanPosition>?
    val notCreatList: LinkedHashSet<Utility.NotCreate>?
    val subGridType: String

    val subGridCustomizeForLocal: ArrayList<MobileSubgridField>
    var subGridItemList:List<LinkedHashMap<String, String>>
    val tkSubGridAdapter: TKSubGridAdapter

    val tKSubGridFields: TKSubGridFields

    val fromAdd: Boolean
    val fromEdit: Boolean
    val aViewList : ArrayList<MobileViewListField>?
    val tkAddFormFragment : TKAddFormFragment?
    val tkEditFormFragment : TKEditFormFragment?
    val isReadOnly: String?

    var mMediaFieldName : Set<FileType>
    var aEditFocus: EditText?=null
    /**
     * Rows removed from the subgrid, kept in a list the caller passes in.
     */
    val mDeletedItemList: ArrayList<LinkedHashMap<String, String>>
    val mEditBack: onEditBack?
    val businessId: String?

    var aFormID: String? = ""
    /**
     * An empty string means no trigger builder has been found.
     */
    var mActionbuilderID: String = ""
    /**
     * Stays empty unless a trigger builder ID was found.
     */
    var mFilterID: String = ""
    var mFilterHashmap: HashMap<String, CommonSaveValue> = HashMap()
    var mActionColorCode: String = ""


    /**
     * Built on first access only, using the context stored in the constructor.
     */
    private val aTKSecurityRole: TKSecurityRole by lazy {
        TKSecurityRole(mContext)
    }

    // Layout
    var llDynamicParent: LinearLayout? = null
    var imgTask: ImageView? = null
    var imgEdit: ImageView? = null
    var imgDelete: ImageView? = null
    var imgDone: ImageView? = null
    var imgCancel: ImageView? = null
    var llBgLayout: LinearLayout? = null

    var mFilterFunction: TKFilterFunction
    var tvCount: AppCompatTextView?=null
    private var editFocus: EditText? = null

    var mActionBuilder: TKActionBuilder
    var mActionBilderSaveValue: ArrayList<ActionBuilderSaveValue>?= null

    var mScreenSize = 0

    var aSecurityRoleForMobileSubgrid: SecurityRoleForMobileSubgrid? =null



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
        subGridItemList: List<LinkedHashMap<String, String>>,
        tkSubGridAdapter: TKSubGridAdapter,
        tKSubGridFields: TKSubGridFields,
        fromAdd: Boolean,
        fromEdit: Boolean,
        aViewList: ArrayList<MobileViewListField>?,
        tkAddFormFragment: TKAddFormFragment?,
        tkEditFormFragment: TKEditFormFragment?,
        isReadOnly: String?,
        mMediaFieldName: Set<FileType>,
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


        setAType(this.mType)

        /**
         *LAYOUT ASSIGN
         */

        llDynamicParent = view.findViewById<LinearLayout>(R.id.llDynamicParent)

        // Each findViewById result may be null if the row layout lacks that ID, which is why these
        // fields are nullable.
        gridLayout = view.findViewById<GridLayout>(R.id.gridLayout)
        imgTask = view.findViewById<ImageView>(R.id.imgTask)
        imgEdit = view.findViewById<ImageView>(R.id.imgEdit)
        imgDelete = view.findViewById<ImageView>(R.id.ivDelete)
        imgDone = view.findViewById<ImageView>(R.id.imgDone)
        imgCancel = view.findViewById<ImageView>(R.id.img_cancel)
        // mFilterFunction and mActionBuilder are non-null vars with no initializer, so the
        // constructor must assign them.
        mFilterFunction = TKFilterFunction(mContext)

        llBgLayout = view.findViewById<LinearLayout>(R.id.llBgLayout)
        editFocus = view.findViewById<EditText>(R.id.tvSubgrid_edit_focus)

        tvCount = view.findViewById<AppCompatTextView>(R.id.tv_Count)

        mActionBuilder = TKActionBuilder(mContext)

        // Starts empty on every new holder, so saved action-builder values never carry over from
        // another row.
        mActionBilderSaveValue = ArrayList<ActionBuilderSaveValue>()

        // This holder registers itself as the field lookup listener and hands both form fragments
        // to the shared field helper, so lookups raised there report back to this row.
        this.tKSubGridFields.setFieldLookupListener(this)
        this.tKSubGridFields.tkAddFormFragmentInstant = this.tkAddFormFragment
        this.tKSubGridFields.tkEditFormFragmentInstant = this.tkEditFormFragment
        // Despite its name, mScreenSize holds the device height in whatever unit getDeviceHeight
        // returns.
        mScreenSize = TKHelper().getDeviceHeight(mContext)

        aFormID = mFromID
        val parent_id =  this .subGrid.parentFieldID
        // Null parent field or form IDs are sent as empty strings, and an empty result means no
        // trigger builder applies to this subgrid.
        mActionbuilderID = mDBHelper.checkActionBuilder("TriggerBuilder", parent_id ?: "", mFromID ?: "")
        // The filter is looked up only when a trigger builder was found; otherwise mFilterID stays
        // empty.
        if(mActionbuilderID != "")
            mFilterID = mDBHelper.checkFilterbyID("Filter", mActionbuilderID)

        // The row's own hidden edit-focus view replaces the EditText passed to the constructor, so
        // aEditFocus and editFocus end up pointing at the same view.
        this.aEditFocus = view.findViewById<EditText>(R.id.tvSubgrid_edit_focus)

        // Resolve the security role that applies to this subgrid
        val subgridMediaFieldName =  mDBHelper.getSubgridSecurityRoleArrayList(mobileSubgridID = subGrid.mobileSubgridID ?: "")
        // Null here means no matching security role was resolved for this subgrid.
        aSecurityRoleForMobileSubgrid = TKHelper().checkSubgridSecurityRole(mContext, subgridMediaFieldName)

    }
}

/*
 * Builds the screen for editing a record. onCreateView inflates the form layout, registers a local
 * broadcast receiver for a lookup action, and reads the arguments bundle into the module, tab,
 * record id and type. It then sets the toolbar icons from the back stack depth and creates a
 * TKSubGridFields helper. getBundleValue must run before that helper is built, because the helper
 * takes the module, type, id and fragment list that the bundle fills in. getDataValues copies
 * values from a chosen lookup record into the form fields they are assigned to, and getData wraps
 * selected ids as ListValue items.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.TKAddFormTab
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKSubGridFields

/**
 * Implements the search-query, embedded subgrid refresh, embedded edit and edit-back interfaces,
 * and is also Parcelable.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh,
    Parcelable, ListenerEmbEdit , onEditBack {

    /**
     * Set in onCreateView; getBundleValue and setToolbar look up views in it, so they may only run
     * after inflation.
     */
    lateinit var mView: View
    private var mContext: Context? = null
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    private val mIntentFilter = IntentFilter()
    private var mFormID: String? = null
    private var mFormName: String? = null
    lateinit var mDBHelper: TKDbHelper
    private var mAllowDocument: String? = null
    private var aIsLibrary: String? = null
    private var mModule: Module? = null
    /**
     * Starts empty and is then replaced by the "Fragment" argument; TKSubGridFields receives this
     * list.
     */
    private lateinit var mFragmentList: ArrayList<Fragment>
    /**
     * If getBundleValue throws before assigning this and mPassType, building TKSubGridFields in
     * onCreateView fails because they are still uninitialized.
     */
    private lateinit var mPassId: String
    private lateinit var mPassType: String
    lateinit var mFragmentManager: TKFragmentManager
    private lateinit var mObjectModule: Module
    private var aTabObject: TKAddFormTab? = null
    private var mTaskContext: String? = null
    private var mEntityContext: String? = null
    private val mLogger = Logger.getInstance(this.javaClass.name)
    private var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
    private var mTabPosition = 0
    private var tKSubGridFields: TKSubGridFields? = null
    private var mScreenFrom: String = ""
    private var mModuleID: String = ""
    /**
     * Must be set before getDataValues runs, since that method dereferences it and its SelectedId,
     * internalName and fieldID with !!.
     */
    private var selected_value: LookUpPassData? = null

    /**
     * Loads the Field row for each assignment, reads the lookup record's column values, and keeps
     * those whose key equals a field's internal name. Each kept value is then renamed to the
     * internal name of the field it is assigned to. An empty assignment list returns an empty list
     * without touching the database.
     */
    private fun getDataValues(aLookUpFieldAssignment: ArrayList<FieldLookUpFieldAssignment>): ArrayList<AddFormValue> {

        val aCommonValue = ArrayList<CommonSaveValue>()
        val aSaveValue = ArrayList<AddFormValue>()
        val aFieldList = ArrayList<Field>()
        if (aLookUpFieldAssignment.size != 0) {
            for (i in aLookUpFieldAssignment.indices) {
                aFieldList.add(
                    mDBHelper.getFieldDetails(
                        "Field",
                        aLookUpFieldAssignment[i].moduleFieldID!!
                    )
                )
            }

            var aLookUpModuleData: MutableMap<String, String> = HashMap()

            // Only the first selected id is used; with no selection the map stays empty, so no
            // values are produced.
            if (selected_value!!.SelectedId!!.size > 0) {
                aLookUpModuleData =
                    mDBHelper.getLookUpModuleValues(selected_value!!.internalName!!, selected_value!!.SelectedId!!.get(0))
            }

            // For example, fields named "city" and "zip", against lookup data holding only "city",
            // yield one CommonSaveValue for "city".
            for (j in 0 until aFieldList.size) {
                val aValue = CommonSaveValue()
                for ((k, v) in aLookUpModuleData) {
                    if (k == aFieldList[j].internalName) {
                        aValue.internalName = k
                        aValue.value = v
                        aValue.fieldID = aFieldList[j].fieldID
                        aCommonValue.add(aValue)
                    }

                }
            }

            for (i in aCommonValue.indices) {
                val aValue = AddFormValue()
                // Looks up the assignment that links the lookup field to this source field, then
                // takes the internal name of its target field.
                val aField = mDBHelper.getFieldAssginedLookUp("FieldLookUpFieldAssignment",
                    selected_value!!.fieldID!!, aCommonValue[i].fieldID!!
                )
                aValue.internalName = mDBHelper.getFieldDetails("Field",aField.assignToFieldID.toString()
                ).internalName.toString()
                aValue.value = aCommonValue.get(i).value.toString()
                aSaveValue.add(aValue)

            }
        }
        return aSaveValue
    }

    /**
     * Produces one ListValue per id, keeping input order and duplicates, with only listValueID
     * set; an empty list gives an empty result.
     */
    fun getData(selectedId: ArrayList<String>): java.util.ArrayList<ListValue> {

        val data =
            ArrayList<ListValue>()

        for(item in selectedId){
            val clickedItem =
                ListValue()
            clickedItem.listValueID = item
            data.add(clickedItem)
        }

        return data
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated before anything else, since every later step in this method reads views from
        // mView.
        mView = inflater.inflate(R.layout.fragmnet_add_view_form, container, false)
        mContext = activity!!
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext!!)
        // The action is added before registering, so the receiver is subscribed to lookup
        // broadcasts from the start.
        mIntentFilter.addAction("com.pelronix.tkv2.project.action.lookup_full")
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiver, mIntentFilter)
        init(mView)
        getBundleValue()
        setToolbar()

        // Built after getBundleValue so that it receives the module, type, id and fragment list
        // taken from the arguments.
        tKSubGridFields =
            TKSubGridFields(mContext!!, mObjectModule, mPassType, mPassId, mFragmentList)
        tKSubGridFields?.registerSubGridBroadCasteReceiver()

        return mView
    }


    private fun setToolbar() {
        // A back stack count of exactly 1 treats this as the root screen and shows the drawer
        // icon; any other count shows the back arrow instead.
        if (mFragmentManager.mBackStackCount == 1) {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                (activity as TKMainActivity).openDrawer()
            }
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        } else {
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
        }
    }

    private fun getBundleValue() {
        try {
            // A missing arguments bundle makes this throw, and the catch below only prints the
            // stack trace.
            if (this.arguments!!.containsKey("SCREEN")) {
                mScreenFrom = this.arguments!!.getString("SCREEN")!!
            }
            // Read the values passed to this fragment.
            mFragmentList = ArrayList()
            mObjectModule = Module()
            if (this.arguments != null) {
                // The module is required, and its moduleID must be non-null, or the cast or !!
                // throws.
                mObjectModule = this.arguments!!.getSerializable("pass_Module") as Module
                mModuleID = mObjectModule.moduleID!!
                aTabObject = this.arguments!!.getSerializable("Tab") as TKAddFormTab
                mPassId = this.arguments!!.getString("pass_id")!!
                mLogger.i("paass_id", mPassId)
                mPassType = this.arguments!!.getString("type")!!
                if (this.arguments!!.containsKey("IsLibrary"))
                    aIsLibrary = this.arguments!!.getString("IsLibrary") as String
                mTabPosition = this.arguments!!.getInt("Tabpos")
                if (this.arguments!!.getBoolean("ContextMenu", false))
                    mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
                else
                    mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                if (this.arguments!!.containsKey("Task")) {
                    mTaskContext = this.arguments!!.getString("Task") as String
                }
                if (this.arguments!!.containsKey("EntityContext")) {
                    mEntityContext = this.arguments!!.getString("EntityContext") as String
                }
                // Missing form id and name become empty strings rather than null.
                mFormID = this.arguments!!.getString("FormID") ?: ""
                mFormName = this.arguments!!.getString("FormName") ?: ""
                mFragmentList =
                    this.arguments!!.getSerializable("Fragment") as ArrayList<Fragment>
                // If Document Management is allowed then get the data if passed from the caller fragment.
                mAllowDocument = this.arguments!!.getString("Document") ?: ""
                // from_Module is only read when the Document argument equals "AllowDocument";
                // otherwise mModule stays null.
                if (mAllowDocument == "AllowDocument") {
                    mModule = this.arguments!!.getSerializable("from_Module") as Module
                }
            }
            // Runs after every field has been read from the bundle, so taskModule and the
            // background runner see the final values.
            taskModule()
            val asyncTaskRunner = AsyncTaskEditRunner()
            asyncTaskRunner.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Removes the passed module, tab and fragment list from the arguments.
     */
    private fun removeBundle() {
        val bundle = this.arguments
        // With no arguments bundle this does nothing; other keys such as pass_id and type are
        // kept.
        if (bundle != null) {
            bundle.remove("pass_Module")
            bundle.remove("Tab")
            bundle.remove("Fragment")
        }
    }

}

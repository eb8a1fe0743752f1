/*
 * Builds an add-form screen from its fragment arguments, which supply the module, form, tab and
 * the screen it was opened from, and then sets up the toolbar and a local broadcast listener.
 * onCreateView fixes the order of work: it inflates the layout, reads the bundle into the shared
 * fields, adjusts the toolbar, and then builds the subgrid helper from those fields. getDataValues
 * turns a chosen lookup record into AddFormValue entries. It matches the record's column values to
 * the lookup's fields and maps each match to its assigned target field through TKDbHelper.
 */
package com.pelronix.reilcrm.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldLookUpFieldAssignment
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.TKAddFormTab
import com.pelronix.reilcrm.utils.TKSubGridFields

import droidninja.filepicker.fragments.BaseFragment

class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    private var mEntityModule: Module? = null
    private var mEntityContext: String? = null
    private var mTaskModule: Module? = null
    private var mContext: Context? = null
    private var mModuleID = ""
    private var mBusinessID = ""
    /**
     * Set to an empty Module at the start of getBundleValue, so it is initialized even when there
     * are no arguments or reading them fails.
     */
    private lateinit var mObjectModule: Module
    private var mFromModule: Module? = null
    private var mScreenFrom = ""
    lateinit var mView: View
    private var mType = ""
    private var mFormID = ""
    private var mFormName = ""
    private val mIntentFilter = IntentFilter()
    private var mLocalBroadcastManager: LocalBroadcastManager? = null
    lateinit var mDBHelper: TKDbHelper
    private var aIsLibrary: String? = null
    private var mTabObject: TKAddFormTab? = null
    lateinit var mFragmentList: ArrayList<Fragment>
    private var aTaskContext: String? = null
    private var aPassID: String? = null
    private var tKSubGridFields: TKSubGridFields? = null


    private lateinit var mBroadcastReceiver: BroadcastReceiver
    lateinit var mFragmentManager: TKFragmentManager

    /**
     * Stays 0 when the bundle has no "Tabpos" entry, since Bundle.getInt returns 0 for a missing
     * key.
     */
    private var mTabPosition: Int = 0
    /**
     * getDataValues reads its internalName, selectedId and fieldID, and the !! operators there
     * throw if it is null.
     */
    private var selected_value: LookUpPassData? = null




    /**
     * Builds the values to pre-fill from a lookup selection. For example, with assignments for
     * fields A and B and a record holding {A: "x"}, only A matches; its assignment row gives
     * target field T, and the result is one entry (T's internalName, "x", forAssignment = true).
     */
    private fun getDataValues(aLookUpFieldAssignment: java.util.ArrayList<FieldLookUpFieldAssignment>): java.util.ArrayList<AddFormValue> {

        var aFieldList = ArrayList<CommonSaveValue>()
        var mSaveValuesList = ArrayList<AddFormValue>()
        var aLookUpFieldList = ArrayList<Field>()
        var aFieldList2 = ArrayList<CommonSaveValue>()

        // With no assignments the loops are skipped and an empty list is returned.
        if(aLookUpFieldAssignment.size!=0){

            for(i in 0 until aLookUpFieldAssignment.size)
            {
                // A null moduleFieldID makes the let return null, and the !! on the next line then
                // throws.
                var aFieldObject = aLookUpFieldAssignment[i].moduleFieldID?.let { mDBHelper.getFieldDetails("Field", it) }
                aLookUpFieldList.add(aFieldObject!!)
            }

            var mValuesHash = HashMap<String, String>()
            // Only the first selected ID is used to fetch the record. With no selected IDs the
            // hash stays empty, so nothing matches and the result is empty.
            if(selected_value?.selectedId!!.size > 0){
                mValuesHash = mDBHelper.getLookUpModuleValues(selected_value?.internalName!!, selected_value?.selectedId!![0])
            }

            // HashMap keys are unique, so each lookup field adds at most one value, and lookup
            // fields with no column in the record are skipped.
            for(j in 0..aLookUpFieldList.size-1)
            {
                var aFieldObj  = CommonSaveValue()
                for ((key, value) in mValuesHash.entries) {
                    if(key.equals(aLookUpFieldList[j].internalName))
                    {
                        aFieldObj.setInternalName(key)
                        aFieldObj.setValue(value)
                        aFieldObj.setFieldID(aLookUpFieldList[j].fieldID)
                        aFieldList.add(aFieldObj)

                    }
                }

            }

            for(k in 0..aFieldList.size-1)
            {
                var aLookUpObject = AddFormValue()
                var aFieldObject = FieldLookUpFieldAssignment()
                // Finds the assignment row for this lookup field and source field, whose
                // assignToFieldID names the form field that receives the value.
                var aValue = mDBHelper.getFieldAssginedLookUp("FieldLookUpFieldAssignment", selected_value?.fieldID!!, aFieldList[k].fieldID!!)
                var aField = mDBHelper.getFieldDetails("Field", aValue.assignToFieldID.toString())

                aLookUpObject.internalName =  aField.internalName.toString()
                aLookUpObject.value = aFieldList[k].value.toString()
                aLookUpObject.forAssignment = true
                mSaveValuesList.add(aLookUpObject)
            }
        }

         return mSaveValuesList
    }

    /**
     * Wraps each selected ID in a ListValue that has only listValueID set, keeping the input
     * order. An empty list yields an empty result.
     */
    fun getData(selectedId: ArrayList<String>): ArrayList<ListValue> {
        var mValueList = ArrayList<ListValue>()
        for(i in 0..selectedId.size-1)
        {
            var aListValue = ListValue()
            aListValue.listValueID = selectedId[i]
            mValueList.add(aListValue)
        }

        return mValueList
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragmnet_add_view_form, container, false)
        // A detached fragment has no activity, so this throws rather than continuing without a
        // context.
        mContext = activity ?: throw NullPointerException()
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext!!)
        mIntentFilter.addAction("com.pelronix.tkv2.project.action.lookup_full")
        // The receiver is registered with the local broadcast manager only, so it gets broadcasts
        // sent inside this app through that manager.
        mLocalBroadcastManager!!.registerReceiver(mBroadcastReceiver, mIntentFilter)
        // This must run after the inflate, because getBundleValue changes the more icon inside
        // mView.
        getBundleValue()
        init(mView)
        // Runs after getBundleValue and sets the more icon's visibility again, so the toolbar's
        // choice is the one that stays.
        setToolbar()
        // Built only after the bundle is read, because it needs mObjectModule, mType, mBusinessID
        // and mFragmentList.
        tKSubGridFields = TKSubGridFields(mContext!!, mObjectModule, mType, mBusinessID, mFragmentList)
        tKSubGridFields?.registerSubGridBroadCasteReceiver()
        return mView
    }

    private fun setToolbar() {
        // A back stack count of 1 treats this as the top-level screen: it shows the drawer icon,
        // which opens the activity's drawer, in place of a back arrow.
        if (mFragmentManager.mBackStackCount == 1) {

            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (getActivity() as TKMainActivity).openDrawer()
                }
            })



            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).visibility = View.VISIBLE
        } else {
            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).visibility = View.VISIBLE
        }
    }

    /**
     * Copies the arguments into the fields. Any failed cast or missing required key throws, is
     * caught below, and leaves the remaining fields at their earlier values.
     */
    private fun getBundleValue() {
        try {
            mObjectModule = Module()
            if (arguments != null) {
                val bundle = arguments ?: throw NullPointerException()
                mFragmentList = ArrayList()
                // The presence of "SCREEN" selects the fuller argument set, which also carries the
                // source module, business ID and library flag. Without it, only type, form, module
                // and tab are read.
                if (bundle.containsKey("SCREEN")) {
                    mFromModule = bundle.getSerializable("from_Module") as Module
                    mScreenFrom = bundle.getString("SCREEN") as String
                    mBusinessID = bundle.getString("business_ID") as String
                    mType = bundle.getString("type") ?: throw NullPointerException()
                    mObjectModule = bundle.getSerializable("pass_Module") as Module
                    aIsLibrary = bundle.getString("IsLibrary") as String
                    mTabObject = (bundle.getSerializable("Tab") as TKAddFormTab)
                    mTabPosition = bundle.getInt("Tabpos")
                    mFormID = bundle.getString("FormID") ?: throw NullPointerException()
                    mFormName = bundle.getString("FormName") ?: throw NullPointerException()
                } else {
                    mType = bundle.getString("type") ?: throw NullPointerException()
                    mFormID = bundle.getString("FormID") ?: throw NullPointerException()
                    mFormName = bundle.getString("FormName") ?: throw NullPointerException()
                    mObjectModule = bundle.getSerializable("pass_Module") as Module
                    mTabObject = (bundle.getSerializable("Tab") as TKAddFormTab)
                    mTabPosition = bundle.getInt("Tabpos")
                }
                // Task and entity context are optional and independent. When both are present, the
                // entity block's pass_id overwrites the one read for the task.
                if (bundle.containsKey("Task")) {
                    aTaskContext = bundle.getString("Task") as String
                    aPassID = bundle.getString("pass_id") as String
                    mTaskModule = bundle.getSerializable("Task Module") as Module
                }
                if (bundle.containsKey("EntityContext") && bundle.containsKey("pass_id")) {
                    mEntityContext = bundle.getString("EntityContext") as String
                    mEntityModule = bundle.getSerializable("EntityModule") as Module
                    aPassID = bundle.getString("pass_id") as String
                }

                // Replaces the empty list created at the start, so the subgrid helper gets the
                // caller's fragments.
                mFragmentList = bundle.getSerializable("Fragment") as ArrayList<Fragment>
                // Defaults to hidden when "ContextMenu" is absent.
                if (bundle.getBoolean("ContextMenu", false)) {
                    mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
                } else {
                    mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                }

                // A module without an ID throws here, and the catch below only logs it, so
                // mModuleID stays at its previous value.
                mModuleID = mObjectModule.moduleID ?: throw NullPointerException()


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

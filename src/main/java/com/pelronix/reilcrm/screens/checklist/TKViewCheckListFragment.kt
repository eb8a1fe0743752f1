/*
 * Shows the checklist entries stored locally for one record and lets the user open an entry or
 * start a new one. onCreateView inflates the layout and runs init, which sets up the toolbar, the
 * back button, the bundle values and the floating button. The list is loaded in onResume, so it is
 * read again each time the screen comes back to the front. The add button and a row click both
 * build a bundle from the record ID, the record name, the modules and the internal name read in
 * getBundleValues, and hand it to TKFragmentManager to replace the content. A row click also
 * stores the chosen entry ID in a static field on TKCheckListTabController before it navigates.
 */
package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.checklist.TKViewChecklistAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.ChecklistOnItemClickInterface
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntry
import com.google.android.material.floatingactionbutton.FloatingActionButton

class TKViewCheckListFragment : Fragment(),ChecklistOnItemClickInterface.OnItemClickInterfaceChecklistEntry {

    /**
     * These start empty and are replaced by getBundleValues only when the fragment has arguments.
     */
    private var mRecordID = ""
    private var mRecordName = ""
    private var mInternalName = ""
    private var mFormId = ""
    private lateinit var txtRecordTitle: TextView
    private lateinit var mChecklistRC: RecyclerView
    private lateinit var mTKChecklistAdapter: TKViewChecklistAdapter
    private var mChecklistEntry: ArrayList<ChecklistEntry>? = null
    private lateinit var mDbHelperChecklist: TKDbHelperChecklist
    private var mPassModule: Module? = null
    private lateinit var mTVNoCheckListTV: AppCompatTextView
    private var mModule: Module? = null
    lateinit var mObjectModule: Module
    private lateinit var aFabBtn: FloatingActionButton
    lateinit var mView: View
    var mFragmentManager: TKFragmentManager? = null
    /**
     * The value is built lazily on first use, which is in setToolbar after init has set mContext,
     * so the !! on mContext does not fail there.
     */
    val mDbHelper: TKDbHelper by lazy { TKDbHelper(mContext!!) }
    var mContext: Context? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_checklist, container, false)
        init()
        return mView
    }


    /**
     * Method to initialize xml layout and variables
     */
    private fun init() {
        try {
            // mContext and mFragmentManager must be set first, because the database helper, the
            // layout manager and setToolbar all read them.
            mContext = context!!
            mFragmentManager = TKFragmentManager(activity!!)
            mDbHelperChecklist = TKDbHelperChecklist(mContext!!)
            aFabBtn = mView.findViewById(R.id.add_checklist)
            txtRecordTitle = mView.findViewById(R.id.txt_record_title)
            mChecklistRC = mView.findViewById(R.id.rv_checklist)
            mChecklistRC.setHasFixedSize(true)
            mChecklistRC.layoutManager = LinearLayoutManager(mContext!!,LinearLayoutManager.VERTICAL,false)
            mTVNoCheckListTV = mView.findViewById(R.id.no_checklist_data_found)
            // setToolbar, clickListener and getBundleValues must run in this order after the views
            // are found, and getBundleValues must finish before the title is set from mRecordName.
            setToolbar()
            clickListener()
            getBundleValues()
            txtRecordTitle.text = mRecordName

            aFabBtn.show()
            aFabBtn.setOnClickListener {
                val aBundle = Bundle()
                aBundle.putString("SCREEN","1")
                aBundle.putString("business_ID", mRecordID)
                aBundle.putString("pass_record_name", mRecordName)
                aBundle.putSerializable("pass_Module", mObjectModule)
                aBundle.putSerializable("from_Module", mModule)
                aBundle.putString("InternalName",mInternalName)
                aBundle.putString("AssociatedMobileFormID",mFormId)
                // This second put under "pass_Module" replaces the mObjectModule value put above,
                // so the bundle carries mPassModule.
                aBundle.putSerializable("pass_Module", mPassModule)
                mFragmentManager!!.updateContent(
                    TKCheckListFragment(),
                    "TKCheckListFragment",
                    aBundle
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Method to show backButton or drawer icon based on back stack count
     */
    private fun setToolbar() {
        try {
            // If Back stack count is 1 then toolbar will show Drawer Icon
            if (mFragmentManager!!.getMBackStackCount() == 1) {
                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
                mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
                    getString(R.string.checklist)
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                    (activity as TKMainActivity).openDrawer()
                }

            } else {
                // Otherwise toolbar will show BackButton
                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
                mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
                mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
                    getString(R.string.checklist)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This block is outside the try, so an exception thrown here reaches the caller, which is
        // the try in init.
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
        var mHelper = TKHelper()
        // Reading mDbHelper here triggers the lazy creation of TKDbHelper.
        var mDbHelper = mDbHelper
        var mView = mView
        var mFragmentManager= mFragmentManager

        mHelper.setNotificationCountwithNavigation(mDbHelper, mView, mFragmentManager!!)
    }

    /**
     * Method to manage click listeners
     */
    private fun clickListener() {
        try {
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
                // The keyboard is hidden before the pop, while the activity is still the one
                // showing it.
                TKHelper().hideKeyboard(activity!!)
                mFragmentManager!!.onBackPress()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Getting values from bundle
     */
    private fun getBundleValues() {
        try {
            // An empty Module is assigned first so that the lateinit field is always initialized,
            // even when the arguments are null or a read below throws, and the add button's bundle
            // can still read it.
            mObjectModule = Module()
            if (arguments != null) {
                // Each read uses !! or a cast, so a missing key throws, and the catch skips every
                // later read. For example, a missing "InternalName" leaves mPassModule null and
                // mObjectModule as the empty Module.
                mRecordID = arguments!!.getString("business_ID")!!
                mRecordName = arguments!!.getString("pass_record_name")!!
                mModule = arguments!!.getSerializable("from_Module") as Module
                mInternalName = arguments!!.getString("InternalName")!!
                mPassModule = arguments!!.getSerializable("pass_Module") as Module
                mObjectModule = arguments!!.getSerializable("pass_Module") as Module
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Method to get checklistEntries from table using checklist entry details
     */
    private fun getChecklistEntryDeaails() {
        try {
            // If mModule or its ID is null, this throws into the catch, and the list and the
            // empty-state views keep their current visibility.
            val moduleID = mModule!!.getModuleID()
            mChecklistEntry = mDbHelperChecklist.getChecklistEntryDetail(
                "ChecklistEntry",
                moduleID!!,
                mRecordID
            )
            // Set checklist data
            if (mChecklistEntry.isNullOrEmpty()){
                mChecklistRC.visibility = View.GONE
                mTVNoCheckListTV.visibility = View.VISIBLE
            }else {
                mChecklistRC.visibility = View.VISIBLE
                mTVNoCheckListTV.visibility = View.GONE
                // A new adapter is built on each load, so the rows show the current table contents
                // after returning from the entry screens.
                mTKChecklistAdapter = TKViewChecklistAdapter(mContext!!, mChecklistEntry!!,this)
                mChecklistRC.adapter =mTKChecklistAdapter
                mTKChecklistAdapter.notifyDataSetChanged()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onResume() {
        super.onResume()
        try {
            // The load runs here rather than in init so that it repeats on every resume. It
            // catches its own exceptions, so the drawer call below still runs if the load fails.
            getChecklistEntryDeaails()
            (activity as TKMainActivity).setDrawerEnabled(true)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * The adapter calls this with the tapped row's entry, through the listener interface this
     * fragment implements.
     */
    override fun onItemClick(mChecklistEntry: ChecklistEntry) {
        try {
            // The entry ID is stored in a static field before navigation so
            // TKCheckListTabController can read it. A null ID throws at the !!, and then no
            // navigation happens.
            TKCheckListTabController.checklistEntryID = mChecklistEntry.getChecklistEntryID()!!
            val aBundle = Bundle()
            aBundle.putString("SCREEN","1")
            aBundle.putString("business_ID", mRecordID)
            aBundle.putSerializable("pass_Module", mObjectModule)
            aBundle.putSerializable("from_Module", mModule)
            aBundle.putString("InternalName",mInternalName)
            aBundle.putString("AssociatedMobileFormID",mFormId)
            aBundle.putSerializable("pass_Module", mPassModule)
            // The tapped entry's checklist ID, completion flag and completion date are added on
            // top of the record values that the add button also sends.
            aBundle.putSerializable("ChecklistID", mChecklistEntry.getChecklistID())
            aBundle.putSerializable("IScompleted", mChecklistEntry.getIsCompleted())
            aBundle.putSerializable("CompletedOn", mChecklistEntry.getCompletedOn())
            mFragmentManager!!.updateContent(
                TKCheckListTabController(),
                "TKCheckListTabController",
                aBundle
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

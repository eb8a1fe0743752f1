/*
 * Lists the checklists stored in the local database for one module and opens a tab screen for the
 * one the user taps. onCreateView inflates the layout and calls init, which sets up the toolbar
 * and back button and reads the record, module and form values from the fragment arguments. It
 * then queries the checklist rows for that module's ID, filling the RecyclerView or showing an
 * empty-state text. The arguments must be read before the query, because the query needs mModule.
 * A tap reported through the adapter callback passes the same values, plus the chosen checklist
 * ID, to TKCheckListTabController.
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
import com.pelronix.reilcrm.adapter.checklist.TKChecklistAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.ChecklistOnItemClickInterface
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ModuleCheckLists

/**
 * The fragment passes itself to TKChecklistAdapter as the item click listener, so taps on rows
 * arrive in onItemClickModuleChecklist.
 */
class TKCheckListFragment : Fragment(),
    ChecklistOnItemClickInterface.OnItemClickInterfaceModuleChecklist {
    lateinit var mView: View
    var mContext: Context? = null
    var mFragmentManager: TKFragmentManager? = null
    private lateinit var mDBHelperChecklist: TKDbHelperChecklist
    private lateinit var mChecklistRC: RecyclerView
    private lateinit var mTKChecklistAdapter: TKChecklistAdapter
    private var mModuleCheckLists: ArrayList<ModuleCheckLists>? = null
    private lateinit var txtRecordTitle: TextView
    private lateinit var mDBHelper: TKDbHelper
    private var mRecordID = ""
    lateinit var mObjectModule: Module
    private var mRecordName = ""
    private var mModule: Module? = null
    private var mInternalName = ""
    private lateinit var mNochecklistTV: AppCompatTextView
    private var mFormId = ""
    private var mPassModule: Module? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_checklist, container, false)
        init()
        return mView
    }
    /**
     * This helper is separate from mDBHelper and is built on first use. It relies on mContext
     * already being set, which init does before setToolbar reads it for the notification count.
     */
    val mDbHelper: TKDbHelper by lazy {
        TKDbHelper(mContext!!)
    }

    /*
 * UI initialization
 * */
    private fun init() {
        // One try wraps every step, so an exception that escapes a step skips all the steps after
        // it, leaving the list and the title unset.
        try {
            mContext = context!!
            mFragmentManager = TKFragmentManager(activity!!)
            mDBHelper = TKDbHelper(mContext!!)
            mDBHelperChecklist = TKDbHelperChecklist(mContext!!)
            txtRecordTitle = mView.findViewById(R.id.txt_record_title)
            mChecklistRC = mView.findViewById(R.id.rv_checklist)
            mChecklistRC.setHasFixedSize(true)
            mChecklistRC.layoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)
            mNochecklistTV = mView.findViewById(R.id.no_checklist_data_found)
            //setting toolbar
            setToolbar()
            clickListener()
            // Must run before getCheckListDetails and before the title is set, because both read
            // the values this loads.
            getBundleValues()
            getCheckListDetails()
            txtRecordTitle.text = mRecordName
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
* Set toolbar
* */
    private fun setToolbar() {
        try {
            // A back stack count of 1 means this is the root screen, so the drawer icon is shown
            // instead of the back arrow. The search icon is hidden only in the other branch.
            if (mFragmentManager!!.mBackStackCount == 1) {
                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
                mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = getString(R.string.view_checklist)
                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                    (activity as TKMainActivity).openDrawer()

                }
            } else {
                mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
                mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
                mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = getString(R.string.view_checklist)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // These two lines are outside the try above, so a failure here goes up to init's catch and
        // skips clickListener and all loading.
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility = View.VISIBLE
        TKHelper().setNotificationCountwithNavigation(mDbHelper, mView, mFragmentManager!!)
    }
    /*
 * Click listener
 * */
    private fun clickListener() {
        try {
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).setOnClickListener {
                // The keyboard is hidden before the fragment is popped.
                TKHelper().hideKeyboard(activity!!)
                mFragmentManager!!.onBackPress()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
* Gathering bundle values
* */
    private fun getBundleValues() {
        try {
            // A default Module is set first so the lateinit field is initialised even when there
            // are no arguments or reading them fails.
            mObjectModule = Module()
            if (arguments != null) {
                val bundle = requireArguments()
                // Each !! or cast throws on a missing key, and the catch below stops reading
                // there. For example, if "InternalName" is absent, mRecordID, mRecordName and
                // mModule are already set, but mPassModule and mObjectModule stay at their
                // defaults and mFormId stays empty.
                mRecordID = bundle.getString("business_ID")!!
                mRecordName = bundle.getString("pass_record_name")!!
                mModule = bundle.getSerializable("from_Module") as Module
                mInternalName = bundle.getString("InternalName")!!
                mPassModule= bundle.getSerializable("pass_Module") as Module
                // mPassModule and mObjectModule are both read from the same "pass_Module" key.
                mObjectModule = bundle.getSerializable("pass_Module") as Module
                mFormId = bundle.getString("AssociatedMobileFormID")!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
 * fetching check list details from DB
 * */
    private fun getCheckListDetails() {
        try {
            // If mModule is null, the !! throws and is caught, so neither view's visibility is
            // changed from the layout's default.
            mModuleCheckLists = mDBHelperChecklist.getModuleChecklistData(
                "ModuleCheckLists", mModule!!.moduleID
            )
            // A null list and an empty list both lead to the empty-state text.
            if (!mModuleCheckLists.isNullOrEmpty()) {
                mChecklistRC.visibility = View.VISIBLE
                mNochecklistTV.visibility = View.GONE
                // A new adapter is created on every call, with this fragment as its click
                // callback.
                mTKChecklistAdapter = TKChecklistAdapter(mContext!!, mModuleCheckLists!!, this)
                mChecklistRC.adapter = mTKChecklistAdapter
                mTKChecklistAdapter.notifyDataSetChanged()
            } else {
                mChecklistRC.visibility = View.GONE
                mNochecklistTV.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /*
    *  Re-enable the navigation drawer
    * */
    override fun onResume() {
        super.onResume()
        // The cast throws if the fragment is hosted by a different activity, and the catch absorbs
        // it.
        try {
            (activity as TKMainActivity).setDrawerEnabled(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onItemClickModuleChecklist(mModuleChecklist: ModuleCheckLists) {
        try {
            // Resets the static entry ID shared by TKCheckListTabController before that controller
            // is opened.
            TKCheckListTabController.checklistEntryID = ""
            val bundle = Bundle()
            bundle.putString("business_ID", mRecordID)
            bundle.putSerializable("pass_Module", mObjectModule)
            bundle.putSerializable("from_Module", mModule)
            bundle.putString("InternalName", mInternalName)
            bundle.putString("AssociatedMobileFormID", mFormId)
            // Bundle keeps the last value put for a key, so this mPassModule replaces the
            // mObjectModule put under "pass_Module" above.
            bundle.putSerializable("pass_Module", mPassModule)
            bundle.putSerializable("ChecklistID", mModuleChecklist.checklistID)
            bundle.putString("SCREEN", "0")
            // The fragment is swapped in through TKFragmentManager under the tag
            // "TKCheckListTabController", with the bundle as its arguments.
            mFragmentManager!!.updateContent(TKCheckListTabController(), "TKCheckListTabController", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}

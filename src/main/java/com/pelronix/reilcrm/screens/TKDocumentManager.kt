/*
 * Shows the documents stored for one record as a vertical list, with a button that opens the
 * add-form screen for that record. onCreateView inflates the layout and calls init, which finds
 * the views, sets up the toolbar and copies the fragment arguments into fields. Those fields drive
 * both the button's bundle and the database query. The list is rebuilt from the database in
 * onResume, so it is built again each time the fragment becomes active.
 */
package com.pelronix.reilcrm.screens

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
import com.pelronix.reilcrm.adapter.DocumentManagerAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Documents
import com.pelronix.reilcrm.pojo.Module
import com.google.android.material.floatingactionbutton.FloatingActionButton

class TKDocumentManager : Fragment()
{

private lateinit var rvDocManager: RecyclerView
    private var mRecordID: String = ""
    private var mModule: Module? = null
    private var mInternalName: String = ""
    private lateinit var noManagerDataFound: AppCompatTextView
    /**
     * The add button opens TkAddFormTabController, so it is shown and given its listener right
     * after init has found it.
     */
    lateinit var aFabBtn: FloatingActionButton
    private var mPassModule: Module? = null
    private var mFormId: String = ""
    lateinit var mView: View
    var mContext: Context? = null
    var mFragmentManager: TKFragmentManager? = null
    private lateinit var mDBHelper: TKDbHelper
    lateinit var adapter: DocumentManagerAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // Must run before init, because every view lookup in init and setToolbar goes through
        // mView.
        mView = inflater.inflate(R.layout.fragment_document_manager, container, false)
        init()
        aFabBtn.show()
        aFabBtn.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                val mBundle = Bundle()
                mBundle.putString("business_ID", mRecordID)
                mBundle.putSerializable("from_Module", mModule)
                // The screen name goes out under "SCREEN", while getBundleValues reads it in from
                // "InternalName". Whoever builds this fragment's arguments must use the second
                // key.
                mBundle.putString("SCREEN", mInternalName)
                mBundle.putString("type", "2")
                mBundle.putSerializable("pass_Module", mPassModule)
                mBundle.putString("AssociatedMobileFormID", mFormId)
                mBundle.putString("IsLibrary", "1")

                // Relies on init having created mFragmentManager. This is true once onCreateView
                // has returned.
                mFragmentManager!!.updateContent(
                    TkAddFormTabController(),
                    "TkAddFormTabController",
                    mBundle
                )
            }
        })
        return mView
    }

    private fun init()
    {
        // The order matters: mFragmentManager and mDBHelper must exist before setToolbar, which
        // passes both to TKHelper, and getBundleValues runs last.
        mContext = context!!
        mFragmentManager = TKFragmentManager(activity!!)
        mDBHelper = TKDbHelper(mContext!!)
        rvDocManager = mView.findViewById(R.id.rv_doc_manager) as RecyclerView
        rvDocManager.setHasFixedSize(true)
        rvDocManager.layoutManager = LinearLayoutManager(mContext!!, RecyclerView.VERTICAL, false)
        aFabBtn = mView.findViewById(R.id.add_business)
        noManagerDataFound = mView.findViewById(R.id.no_manager_data_found)
        setToolbar()
        getBundleValues()
    }

    private fun setToolbar()
    {
        mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility =
            View.GONE
        // back press navigation
        mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility =
            View.VISIBLE;
        mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility =
            View.GONE;
        mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility =
            View.GONE;
        mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility =
            View.GONE;
        // The title is set in code rather than taken from the layout, so all toolbar text for this
        // screen is defined here.
        mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text =
            "Documents"
        mView.findViewById<RelativeLayout>(R.id.notification_count_layout).visibility =
            View.VISIBLE
        val mHelper = TKHelper()
        mHelper.setNotificationCountwithNavigation(mDBHelper, mView, mFragmentManager!!)
        mView.findViewById<ImageView>(R.id.toolbar_back_icon)
            .setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View?)
                {
                    // Back navigation goes through TKFragmentManager rather than the activity.
                    mFragmentManager!!.onBackPress()
                }
            })

    }

    /**
     * The values are read in a fixed order inside one try. If any value is missing or has the
     * wrong type, the !! or cast throws and the later fields keep their defaults. For example, if
     * "InternalName" is absent, mPassModule stays null and mFormId stays "".
     */
    private fun getBundleValues()
    {
        try
        {
            val arg = arguments
            if (arg != null)
            {
                mRecordID = arg.getString("business_ID")!!
                mModule = arg.getSerializable("from_Module") as Module
                mInternalName = arg.getString("InternalName")!!
                mPassModule = arg.getSerializable("pass_Module") as Module
                mFormId = arg.getString("AssociatedMobileFormID")!!
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    private fun setDocumentList()
    {
        try
        {
            var documents: ArrayList<Documents>?
            val mModuleID = mModule?.moduleID!!
            // A null module or moduleID makes the !! on the line above throw. The catch then
            // handles it, and neither the list nor the empty-state text is changed.
            documents = mDBHelper.getDocumnts(mModuleID, mRecordID, mInternalName)
            // A null result and an empty list are handled the same way: both show the no-data text
            // instead of the RecyclerView.
            if (documents != null && documents.size > 0)
            {
                rvDocManager.visibility = View.VISIBLE
                noManagerDataFound.visibility = View.GONE
               // A new adapter is built on every call, so each refresh replaces the whole list.
               // The adapter receives this fragment plus both modules, which must be non-null
               // here.
               adapter =
                    DocumentManagerAdapter(
                        mContext!!,
                        documents,
                        this,
                        mModule!!,
                        mPassModule!!,
                        mRecordID
                    )
                rvDocManager.adapter = adapter
                adapter.notifyDataSetChanged()
            }
            else
            {
                rvDocManager.visibility = View.GONE
                noManagerDataFound.visibility = View.VISIBLE
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    override fun onResume()
    {
        super.onResume()
        // Reloading here means the list is built both on first display and after any return to
        // this fragment.
        setDocumentList()
    }

    /**
     * Can only be called after onCreateView, because mView and mDBHelper are lateinit and are set
     * there.
     */
    fun setNotificationCount()
    {
        val mHelper = TKHelper()
        mHelper.setNotificationCount(mDBHelper, mView)
    }
}

/*
 * Shows the comments of one checklist entry in a list, lets the user add blank comments and edits
 * their text in memory. onCreateView inflates the layout and then runs three steps in order. init
 * binds the views. getBundleValues reads the record, modules, checklist ID and form ID from the
 * arguments. setCommentsValues loads the rows for that checklist and the entry ID kept on
 * TKCheckListTabController. The order matters: getBundleValues hides the add button that init
 * finds, and the query needs mChecklistID. Added and edited comments only change objects in
 * checkListEntryCommentsList; nothing in this class writes them to the database.
 */
package com.pelronix.reilcrm.screens.checklist

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.checklist.TKChecklistEntryCommentsAdapter
import com.pelronix.reilcrm.helper.TKDbHelperChecklist
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.checklist.ChecklistEntryComments
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

/**
 * Implements Parcelable, but only tabPoistion, mRecordID, mInternalName and mFormId go into the
 * parcel. Views, lists and modules are rebuilt only when onCreateView runs with arguments.
 */
class TKCommentsFragment() : Fragment(), View.OnClickListener, Parcelable, TKChecklistEntryCommentsAdapter.OnActionClickedCommentsListener
{
    var mContext: Context? = null
    private lateinit var rvCommentsList: RecyclerView
    private lateinit var mDBHelperCheckList: TKDbHelperChecklist
    private lateinit var mAddCommentsFB: FloatingActionButton
    lateinit var mView: View
    // The value "1" marks a finished checklist. The add button is then hidden, and the value is
    // also passed to the adapter.
    private var mIsCompleted = ""
    private var mRecordID = ""
    private var mInternalName= ""
    private var mFormId=""
    private var mIsEdit = ""
    private var mChecklistID = ""
    lateinit var mFragmentList: ArrayList<Fragment>
    private lateinit var mNoCommentsDataFound: AppCompatTextView
    // The same list object is handed to the adapter, so added rows and edited text appear without
    // a reload.
    var checkListEntryCommentsList = ArrayList<ChecklistEntryComments>()
    private lateinit var mKChecklistEntryCommentsAdapter: TKChecklistEntryCommentsAdapter
    var viewPager: ViewPager? = null
    // Stays -1 until setViewPagerandPostion stores the pager's position.
    var tabPoistion = -1
    private lateinit var mModule: Module
    private lateinit var mPassModule: Module


    // Reads back the four values writeToParcel writes, in the same order.
    constructor(parcel: Parcel)
            : this()
    {
        tabPoistion = parcel.readInt()
        mRecordID = parcel.readString()!!
        mInternalName = parcel.readString()!!
        mFormId=parcel.readString()!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View?
    {
        mView = inflater.inflate(R.layout.fragment_comments_list, container, false)
        init()
        getBundleValues()
        setCommentsValues()
        return mView
    }

    fun init()
    {
        try
        {
            // context!! throws when the fragment is detached. The catch only logs it, so the
            // lateinit views stay unset and later steps fail into their own catch blocks.
            mContext = context!!
            mDBHelperCheckList = TKDbHelperChecklist(mContext!!)
            rvCommentsList = mView.findViewById(R.id.rv_comments_list)
            rvCommentsList!!.setHasFixedSize(true)
            rvCommentsList.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            mAddCommentsFB = mView.findViewById(R.id.add_comments)
            mAddCommentsFB.setOnClickListener(this)
            mNoCommentsDataFound = mView.findViewById(R.id.no_manager_data_found)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getBundleValues()
    {
        try
        {
            // business_ID, InternalName, ChecklistID and AssociatedMobileFormID must be present.
            // If one is missing, !! throws and every later field keeps its default.
            if (arguments != null)
            {
                mFragmentList = java.util.ArrayList<Fragment>()
                mRecordID = arguments!!.getString("business_ID")!!
                mModule = arguments!!.getSerializable("from_Module") as Module
                mInternalName = arguments!!.getString("InternalName")!!
                mPassModule = arguments!!.getSerializable("pass_Module") as Module
                mChecklistID= arguments!!.getString("ChecklistID")!!
                mFormId=arguments!!.getString("AssociatedMobileFormID")!!
                // IScompleted and SCREEN are optional and keep the empty default when absent.
                if (arguments!!.containsKey("IScompleted")) {
                    mIsCompleted = arguments!!.getString("IScompleted")!!
                }
                if (arguments!!.containsKey("SCREEN"))
                {
                    mIsEdit = arguments!!.getString("SCREEN")!!
                }
                mFragmentList =arguments!!.getSerializable("Fragment") as ArrayList<Fragment>

                // Only the exact string "1" hides the button. Any other value, including empty,
                // leaves adding enabled.
                if (mIsCompleted == "1")
                {
                    mAddCommentsFB.hide()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setCommentsValues()
    {
        try
        {
           // Filters by the checklist ID and the entry ID shared on TKCheckListTabController. An
           // empty entry ID is passed on unchanged.
           checkListEntryCommentsList = mDBHelperCheckList.getChecklistComments("ChecklistEntryComments",mChecklistID, TKCheckListTabController.checklistEntryID,false)
            setCommentsView(checkListEntryCommentsList)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setCommentsView(checkListEntryCommentsList: ArrayList<ChecklistEntryComments>)
    {
        try
        {
            // An empty list hides the RecyclerView and shows the no-data text instead.
            if (!checkListEntryCommentsList.isEmpty() && checkListEntryCommentsList.size > 0)
            {
                rvCommentsList.visibility = View.VISIBLE
                mNoCommentsDataFound.visibility = View.GONE
                // Builds a new adapter over the same list on each call, with this fragment as the
                // text-change listener.
                mKChecklistEntryCommentsAdapter= TKChecklistEntryCommentsAdapter(mContext!!, checkListEntryCommentsList,mIsCompleted,this as TKChecklistEntryCommentsAdapter.OnActionClickedCommentsListener)
                rvCommentsList.adapter=mKChecklistEntryCommentsAdapter
                mKChecklistEntryCommentsAdapter.notifyDataSetChanged()
            } else {
                rvCommentsList!!.visibility = View.GONE
                mNoCommentsDataFound!!.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?)
    {
        try {
            // Only the add button is handled; clicks on any other id do nothing.
            when(v?.id)
            {
                R.id.add_comments ->
                {
                    addCommentsDetails()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addCommentsDetails()
    {
       try{
           // The new comment starts with empty text, IsDeleted "0", an upper-case generated ID and
           // the current UTC time and user. It is appended to the list, and the view is rebuilt so
           // the row shows.
           val checklistEntryCommentsID = TKHelper().createUniqueId().uppercase()
           val checklistEntryComments=ChecklistEntryComments()
           checklistEntryComments.setChecklistEntryCommentsID(checklistEntryCommentsID)
           checklistEntryComments.setChecklistEntryID(TKCheckListTabController.checklistEntryID)
           checklistEntryComments.setChecklistID(mChecklistID)
           checklistEntryComments.setComments("")
           checklistEntryComments.setIsDeleted("0")
           checklistEntryComments.setCreatedOn(TKHelper().getUTCTime())
           checklistEntryComments.setCreatedBy(TKHelper().getCurrentUser())
           checkListEntryCommentsList.add(checklistEntryComments)
           setCommentsView(checkListEntryCommentsList)
       }
       catch (e:Exception)
       {
           e.printStackTrace()
       }
    }

    fun setViewPagerandPostion(viewPager: ViewPager?, tabPoistion: Int)
    {
      try{
          this.viewPager = viewPager
          this.tabPoistion = tabPoistion
      }
      catch (e:Exception)
      {
          e.printStackTrace()
      }
    }

    /**
     * Called by the tab controller when the Comments tab is chosen: keeps the pager and shows the
     * comments held so far.
     */
    fun updateCommentsInfo(viewPager: ViewPager, aContext: Context)
    {
        // mContext is replaced because setCommentsView builds the adapter with it.
        mContext = aContext
        // Stores the pager's current item as the tab position. For example, a pager showing page 2
        // gives tabPoistion 2.
        setViewPagerandPostion(viewPager, viewPager.currentItem)
        setCommentsView(checkListEntryCommentsList)
    }

    companion object CREATOR : Parcelable.Creator<TKCommentsFragment> {
        override fun createFromParcel(parcel: Parcel): TKCommentsFragment {
            return TKCommentsFragment(parcel)
        }

        override fun newArray(size: Int): Array<TKCommentsFragment?> {
            return arrayOfNulls(size)
        }
    }

    // The write order must match the Parcel constructor, which reads an int followed by three
    // strings.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        try {
            parcel.writeInt(tabPoistion)
            parcel.writeString(mRecordID)
            parcel.writeString(mInternalName)
            parcel.writeString(mFormId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Returns 0 because the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    override fun onTextChangeEditText(
        childPos: Int,
        objCls: ChecklistEntryComments,
        newString: String,
        aEdit: TextInputEditText
    )
    {
      try{
          // Changes the shared list object in place and marks it with IsLocal "1". The list is not
          // reloaded, so the edit stays visible.
          objCls.setComments(newString)
          objCls.setIsLocal("1")
      }
      catch (e:Exception)
      {
          e.printStackTrace()
      }

    }


}

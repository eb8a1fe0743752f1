package com.pelronix.reilcrm.screens

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.activity.TKMainActivity
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.webservice.CommonValues
import java.util.ArrayList
import java.util.HashMap

/**
 * Lists the records of one mobile view tab of a module, grouped when the view defines groups, and
 * opens the edit form when a row is tapped.
 */
class TKDynamicLookupList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {

    lateinit var mPassObject: Module
    private var passTabId: String? = null
    private var mobileViewListList = ArrayList<MobileViewList>()
    private var mobileViewListGroupList = ArrayList<MobileViewListGroup>()

    private var mModuleName: String? = null

    private var mSearchBool: Boolean = false

    lateinit var mView: View

    lateinit var mMobileViewTab: MobileViewTab

    lateinit var mFragmentManager: TKFragmentManager


    private fun setToolbar() {

        // A back-stack count of 1 means this screen is the root, so it shows the drawer icon.
        // Deeper entries show the back icon and always hide search.
        if (mFragmentManager.getMBackStackCount() == 1) {

            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.GONE

            if (mMobileViewTab.isFilterVisible == "1") {
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.VISIBLE
            } else {
                mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            }

            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE

            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).setOnClickListener {
                (activity as TKMainActivity).openDrawer()
            }

            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE
            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = mModuleName

        } else {
            mView.findViewById<ImageView>(R.id.toolbar_nav_icon).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.toolbar_back_icon).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE

            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE

            mView.findViewById<ImageView>(R.id.common_nav_more_img).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.common_nav_save_img).visibility = View.GONE

            mView.findViewById<TextView>(R.id.toolbar_nav_header_txt).text = mModuleName
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the list is rebuilt from the database each time the screen
        // comes back, for example after the edit form closes.
        getViewListByTab(passTabId, mPassObject,false)

        if (mSearchBool) {
            searchOption(mSearchBool, true)
        }

        (activity as TKMainActivity).setDrawerEnabled(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.action_save)
        if (item != null) {
            item.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * With aBool false the filter bar is always hidden. With isDefault false it is always shown.
     * Otherwise the tab settings decide: when isFilterVisible is "1", the bar shows unless
     * isFilterPinned is "0". When it is not "1", the current visibility is left as it is.
     */
    fun searchOption(aBool: Boolean, isDefault: Boolean) {

        val isFilterPinned = mMobileViewTab.isFilterPinned
        val isFilterVisible = mMobileViewTab.isFilterVisible

        if (aBool) {

            if (isDefault) {

                if (isFilterVisible == "1") {

                    if (isFilterPinned == "0") {
                        mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.GONE

                    } else {
                        mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.VISIBLE
                    }
                }

            } else {
                mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.VISIBLE
            }

        } else {

            mView.findViewById<RelativeLayout>(R.id.rl_filter).visibility = View.GONE
        }
    }

    /**
     * Opens the edit form for the tapped record, passing the module, the record id and the current
     * tab.
     */
    override fun childList(aBusiness: HashMap<String, String>, aPos: Int) {

        try {
            val bundle = Bundle()
            bundle.putString("type", "1")

            bundle.putSerializable("pass_Module", mPassObject)
            // The id key is the module's internal name plus "ID", so "Lead" gives "LeadID".
            // getValue throws when that key is absent, and the catch then logs the error and skips
            // navigation.
            bundle.putString("pass_id", aBusiness.getValue(mPassObject.internalName + "ID"))
            bundle.putString("Pass_tab", passTabId)

            mFragmentManager.updateContent(
                    TkEditFormTabController(),
                    "TkEditFormTabController",
                    bundle
            )
        } catch (e: Exception) {

            Log.e("error", e.toString())
        }

    }

    fun onResumeFragment() {
        getMContext()
    }

    private fun getViewListByTab(mobileViewTabID: String?, moduleObj: Module, isSearch: Boolean) {

        try {
            val subGridViewFieldsList = ArrayList<Any>()
            val subGridViewFields: ArrayList<SubgridView>

            mobileViewListList.clear()
            subGridViewFieldsList.clear()

            mobileViewListList = getMDBHelper().getMobileViewList("MobileViewList", mobileViewTabID)

            subGridViewFields = getMDBHelper().getSubGridViewFields(mobileViewListList[0])

            if (subGridViewFields.size > 0) {
                Log.e("Print", "subgrid true")
            } else {
                Log.e("Print", "subgrid false")
            }
            getsortbyField(mobileViewListList[0])
            getOrderbyField(mobileViewListList[0])

            if (mobileViewListList.size > 0) {

                mobileViewListGroupList = getMDBHelper().getMobileViewGroupList(mobileViewListList[0].mobileViewListID, "MobileViewListGroup")

                // When the view defines groups, rows are loaded per group. Otherwise one flat
                // query runs, with a null internal name passed as "".
                if (mobileViewListGroupList.size > 0) {

                    getMobileViewGroup(mobileViewListGroupList, moduleObj, isSearch, subGridViewFields)
                } else {
                    getData(moduleObj.internalName ?: "", isSearch, subGridViewFields)
                }
            }

            setupRecyclerView(subGridViewFields)

        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

}

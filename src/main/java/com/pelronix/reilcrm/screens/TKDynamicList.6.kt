package com.pelronix.reilcrm.screens

import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.TKDynamicExpandListAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.webservice.CommonValues
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class TKDynamicList : Fragment(), CommonValues, TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {

    lateinit var mView: View

    lateinit var mPassObject: com.pelronix.reilcrm.pojo.Module

    private var mBusinessList: ExpandableListView? = null
    private var mExpandListAdapter: TKDynamicExpandListAdapter? = null
    private var mobileViewListList: ArrayList<MobileViewList> = ArrayList()
    private var mobileViewListGroupList: ArrayList<MobileViewListGroup> = ArrayList()
    internal var dynamicGroupList: ArrayList<HashMap<String, String>> = ArrayList()
    internal var dynamicSubList: LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> = LinkedHashMap()
    private var mSearchBool: Boolean = false
    private lateinit var mActionBuilder: TKActionBuilder
    private lateinit var mFilterFunction: TKFilterFunction
    private var mActionbuilderID: String = ""
    private var mFilterID: String = ""
    private var aFromSubGRid = false
    private var passTabId: String? = null
    private var sortaDisplayType: Field? = null
    private var orderbyFiledType: Field? = null
    private var sortDisplayFieldName: String? = null
    private var orderbyFieldName: String? = null
    private var sortASC: String? = null
    private var sortField: String? = null
    private var aTaskContext: String? = null
    private var mEntityContext: String? = null
    var mContactList: RecyclerView? = null
    lateinit var mMobileView: MobileView




    /**
     * Requires mobileViewListList and mobileViewListGroupList to be non-empty, since get(0) on an
     * empty list throws IndexOutOfBoundsException.
     */
    private fun setDynamicListAdapter(isSortorSearchAction: Boolean) {

        /** For Checking Hidden data in List */
        var currentUserType = TKHelper().currentUserType
            // Every user type except this one has its sub-lists passed through the hidden-data
            // check. The comparison ignores case.
            if (!currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {
            // The key is the module's internal name plus "ID", so an internal name "Lead" gives
            // "LeadID".
            var internalNameID = mPassObject!!.internalName + "ID"
            dynamicSubList = mFilterFunction!!.checkHiddenDataFromGroup(
                mMobileView.associatedMobileFormID,
                dynamicSubList,
                internalNameID,
                mFilterFunction,
                mPassObject!!.internalName!!,
                mActionBuilder!!
            )
        }


        // The lookup is keyed on the first list's tab ID and the view ID. A null ID is passed as
        // an empty string.
        mActionbuilderID = mDBHelper!!.checkActionBuilder("TriggerBuilder", mobileViewListList.get(0).mobileViewTabID ?: "", mMobileView.mobileViewID ?: "")


        if (!mActionbuilderID.equals("")) {
            mFilterID = mDBHelper!!.checkFilterbyIDOnely("Filter", mActionbuilderID)
        }
        // The colour view and filter condition run before the adapter is built, so the adapter
        // receives the lists as they stand afterwards.
        if (!mFilterID.equals("")) {
            GetActionColorView()
            CheckFilterCondtion_ExpandListView()
        }
        // The count flag is true only when isShowCount is exactly "1". A null isShowCount throws.
        mExpandListAdapter = TKDynamicExpandListAdapter(
            activity!!,
            mPassObject!!,
            dynamicGroupList,
            dynamicSubList,
            this,
            mobileViewListList.get(0).mobileViewListID,
            mMobileView,
            passTabId,
            mobileViewListList.get(0),
            mobileViewListGroupList.get(0).isShowCount!!.equals("1"),
            mEntityContext,
            aTaskContext,
            this@TKDynamicList as onFormUpdatedAndEditListener,
            null,
            aFromSubGRid
        )
        // The expandable list replaces the RecyclerView. Either view may be null and is then
        // skipped.
        mBusinessList?.visibility = View.VISIBLE
        mContactList?.visibility = View.GONE
        mBusinessList?.setAdapter(mExpandListAdapter)

        // With no groups, the empty-state message is shown, the filter bar is hidden and
        // mSearchBool is reset.
        if (dynamicGroupList == null || dynamicGroupList!!.isEmpty()) {
            var onetxt = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
            if (onetxt != null) {
                onetxt.setText(TKHelper().showText(mPassObject!!.moduleName!!))
            }
            val app = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
            app?.visibility = View.VISIBLE

            val rl = mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)
            rl?.visibility = View.VISIBLE


            // The search icon stays visible only after a sort or search, so the query can still be
            // changed.
            if (isSortorSearchAction) {
                TKDynamicTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img)!!.visibility = View.VISIBLE
            } else {
                TKDynamicTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img)!!.visibility = View.GONE
            }
            mView.findViewById<RelativeLayout>(R.id.rl_filter)!!.visibility = View.GONE
            mSearchBool = false
        } else {
            var onetxt = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
            if (onetxt != null) {
                onetxt.setText(TKHelper().showText(mPassObject!!.moduleName!!))
            }
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
            mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.GONE
            // Groups can exist with no child rows, and the empty-state message is shown then as
            // well.
            if (dynamicSubList == null || dynamicSubList!!.isEmpty()) {
                var onetxt = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                if (onetxt != null) {
                    onetxt.setText(TKHelper().showText(mPassObject!!.moduleName!!))
                }
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.VISIBLE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.VISIBLE
            } else {
                var onetxt = mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)
                if (onetxt != null) {
                    onetxt.setText(TKHelper().showText(mPassObject!!.moduleName!!))
                }
                mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
                mView.findViewById<RelativeLayout>(R.id.no_Contact_data_found_layout)?.visibility = View.GONE
            }
        }

    }


        /**
         * Call this after the adapter is set, because it reads groupCount. Groups are expanded
         * only when isCollapsed is "0". Any other value leaves them as the list shows them.
         */
        private fun setGroupCollapse(mobileViewListGroupList: ArrayList<MobileViewListGroup>) {

        if (mobileViewListGroupList.get(0).isCollapsed!!.equals("0")) {
            val groupCount = mExpandListAdapter!!.groupCount
            for (i in 0 until groupCount) {
                mBusinessList?.expandGroup(i)
            }
        }
    }



    /**
     * Only the first MobileViewListField is used. An empty result keeps the earlier sort values.
     */
    private fun getSortbyField() {
        val mobileViewListField = mDBHelper.getMobileViewListField("MobileViewListField",
            mobileViewListList.get(0).mobileViewListID!!
        )
        if (mobileViewListField.size > 0) {

            sortField = mobileViewListField.get(0).fieldID.toString()
            // toString() turns a null sortByAsc into the text "null".
            sortASC = mobileViewListList.get(0).sortByAsc.toString()

            if (!sortField.equals("00000000-0000-0000-0000-000000000000")) {
                sortaDisplayType = mDBHelper.getFieldDetails("Field", sortField)
                sortDisplayFieldName = sortaDisplayType?.internalName ?: ""
            }
        }
    }

    private fun getOrderbyField(mobileViewList: MobileViewList) {
        // This is reset on every call. orderbyFieldName is overwritten only when the lookup
        // returns an internal name, and otherwise keeps its earlier value.
        orderbyFiledType = Field()
        if (!mobileViewList.sortByFieldID.equals("00000000-0000-0000-0000-000000000000")) {
            orderbyFiledType = mDBHelper.getViewFieldDetails("Field",mobileViewList.sortByFieldID.toString())
            if (orderbyFiledType?.internalName != null)
                orderbyFieldName = if (orderbyFiledType != null) orderbyFiledType!!.internalName!! else orderbyFiledType?.internalName!!
        }
    }
}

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
import com.pelronix.reilcrm.adapter.TKLookupExpandListAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.LookUpPassData
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewListGroup
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.SubListArray
import com.pelronix.reilcrm.pojo.view.SubgridView
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.webservice.CommonValues

class TKDynamicLookupList : Fragment(), CommonValues,
        TKDynamicExpandListAdapter.ChildListener, onFormUpdatedAndEditListener {
    lateinit var mView: View

    lateinit var mMobileView: MobileView

    lateinit var aField: Field

    var mContactList: RecyclerView? = null
    private var mAdapterGroupItemExpand: TKLookupExpandListAdapter? = null
    private var mBusinessList: ExpandableListView? = null
    private var mobileViewListList: ArrayList<MobileViewList> = ArrayList()
    private var mobileViewListGroupList: ArrayList<MobileViewListGroup> = ArrayList()
    private var mSearchBool: Boolean = false
    private var dynamicGroupList: ArrayList<HashMap<String, String>> = ArrayList()
    private var dynamicSubList: LinkedHashMap<String, ArrayList<SubListArray>> = LinkedHashMap()
    lateinit var mPassObject: Module
    private var sortField: String? = null
    private var sortDisplayFieldName: String? = null
    private var orderbyFieldName: String? = null
    private var sortASC: String? = null
    private var IsMultiSelect: String? = null
    private var orderbyFiledType: Field? = null
    private var sortaDisplayType: Field? = null
    private lateinit var mGroupByInternalName: String
    private lateinit var mFilterFunction: TKFilterFunction
    private lateinit var mActionBuilder: TKActionBuilder
    private var passTabId: String? = null
    private var selected_value: LookUpPassData? = null
    private var isFromSubGrid = false
    private var subGridLookUpLocalData: TKSubGridFields.SubGridLookUpLocal? = null
    private var mGlobalSubchild: ArrayList<SubListArray> = ArrayList()
    private var mSubFilter: String = ""


    private fun subChildDateTime(aFiledType: Field, moduleObj: Module, aSubgridFieldList: ArrayList<SubgridView>) {
        // Both fieldSubTypeID and fieldTypeID must be non-null, or this throws before the loop
        // runs.
        val subtype = getMDBHelper().getFieldSubTypDetails("FieldSubType",aFiledType.fieldSubTypeID!!,aFiledType.fieldTypeID!!)
        for (i in dynamicGroupList.indices) {
            // A null module internal name is passed as an empty string. The group value for
            // mGroupByInternalName must be present.
            val subChilds = getMDBHelper().getModuleSubGroupDetails(moduleObj.internalName
                    ?: "", mGroupByInternalName, dynamicGroupList[i][mGroupByInternalName]!!, sortASC, orderbyFieldName, mSubFilter, aSubgridFieldList = aSubgridFieldList)
            val aListArray = SubListArray()
            aListArray.isCheck = ArrayList()
            aListArray.subChild = ArrayList()

            val  key12 = dynamicGroupList[i][mGroupByInternalName]
            // Only the DateTime, DateOnly and TimeOnly subtypes add an entry; any other subtype
            // leaves dynamicSubList unchanged for this group.
            when(subtype.internalName){
                "DateTime"->{
                    // Assumes aFieldList holds at least one field; an empty list throws
                    // IndexOutOfBoundsException here.
                    val newkey = if (aFieldList[0].fieldFormat.isNullOrEmpty()){
                        // The reformatted value becomes the map key. If two groups convert to the
                        // same string, the later one overwrites the earlier key, and the
                        // LinkedHashMap keeps first-insertion order.
                        TKHelper().convertDateTime(key12.toString(), "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS")
                    }else{
                        TKHelper().convertDateTime(key12.toString(), "yyyy-MM-dd HH:mm:ss.SSS", aFiledType.fieldFormat)
                    }
                    // Adds one unchecked flag for this group, before its rows are attached.
                    aListArray.isCheck?.add(false)
                    aListArray.subChild!!.addAll(subChilds)
                    mGlobalSubchild.add(aListArray)
                    dynamicSubList[newkey] = mGlobalSubchild
                }
                "DateOnly"->{
                    val newkey = if (aFieldList[0].fieldFormat.isNullOrEmpty()){
                        TKHelper().convertDateTime(key12.toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss.SSS")
                    }else{
                        TKHelper().convertDateTime(key12.toString(), "yyyy-MM-dd", aFiledType.fieldFormat)
                    }

                    aListArray.isCheck?.add(false)
                    aListArray.subChild!!.addAll(subChilds)
                    mGlobalSubchild.add(aListArray)
                    dynamicSubList[newkey] = mGlobalSubchild
                }

                "TimeOnly"->{
                    val newkey = if (aFieldList[0].fieldFormat.isNullOrEmpty()){
                        TKHelper().convertDateTime(key12.toString(), "HH:mm", "HH:mm")
                    }else{
                        TKHelper().convertDateTime(key12.toString(), "HH:mm", aFiledType.fieldFormat)
                    }

                    aListArray.isCheck?.add(false)
                    aListArray.subChild!!.addAll(subChilds)
                    mGlobalSubchild.add(aListArray)
                    dynamicSubList[newkey] = mGlobalSubchild
                }
            }
        }
    }

    private var aFieldList: ArrayList<Field> = ArrayList()


    private fun setDynamicListAdapter(isSearch: Boolean) {
        // For every user type except this fixed ID, the hidden-data check replaces dynamicSubList
        // before the adapter is built, so the adapter only receives the filtered map.
        if (!TKHelper().currentUserType.equals("11100000-0000-0000-0000-111000000002", true)) {

            dynamicSubList =
                    mFilterFunction.checkHiddenDataFromLookupGroup(
                            mMobileView.associatedMobileFormID,
                            dynamicSubList,
                            mPassObject.internalName + "ID",
                            mFilterFunction,
                            mPassObject.internalName!!, mActionBuilder)
        }

        // The first elements of mobileViewListList and mobileViewListGroupList must exist, and
        // isShowCount must be non-null, or this throws.
        mAdapterGroupItemExpand =
                TKLookupExpandListAdapter(activity!!,
                        mPassObject,
                        dynamicGroupList,
                        dynamicSubList,
                        this,
                        mobileViewListList[0].mobileViewListID, mMobileView, passTabId, orderbyFieldName, mobileViewListList[0], sortaDisplayType, sortField, mobileViewListGroupList[0].isShowCount?.equals("1")!!, sortDisplayFieldName, this, aField, selected_value, IsMultiSelect, isFromSubGrid, subGridLookUpLocalData)
        mBusinessList?.visibility = View.VISIBLE
        mContactList?.visibility = View.GONE
        // Setting the adapter to the listView
        mBusinessList?.setAdapter(mAdapterGroupItemExpand)




        // In the empty state the no-data text is shown and the filter bar is hidden. The search
        // icon stays visible only when this load came from a search, so a search that matched
        // nothing can still be changed.
        if (dynamicGroupList.isNullOrEmpty()) {
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text = TKHelper().showText(mPassObject.moduleName!!)
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.VISIBLE
            if (isSearch) {
                TKDynamicLookupTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.VISIBLE
            } else {
                TKDynamicLookupTabController.mViews.findViewById<ImageView>(R.id.common_nav_search_img).visibility = View.GONE
            }
            mView.findViewById<RelativeLayout>(R.id.rl_filter)!!.visibility = View.GONE
            // Clears the search flag so the next load is not treated as a search.
            mSearchBool = false
        } else {
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.text = TKHelper().showText(mPassObject.moduleName!!)
            mView.findViewById<AppCompatTextView>(R.id.no_Contact_data_found)?.visibility = View.GONE
        }
    }

    private fun setGroupCollapse(mobileViewListGroupList: ArrayList<MobileViewListGroup>) {
        // Requires setDynamicListAdapter to have run first. Groups are expanded only when
        // isCollapsed is "0"; a null value throws.
        if (mobileViewListGroupList[0].isCollapsed?.equals("0")!!) {
            var i = 0
            val mGroupCount = mAdapterGroupItemExpand!!.groupCount
            while (i < mGroupCount) {
                mBusinessList?.expandGroup(i)
                i++
            }
        }
    }

    private fun getsortbyField(mobileViewList: MobileViewList) {
        // Reads the first entry of mobileViewListList, not the mobileViewList argument. Only the
        // first returned field drives sorting.
        val mFieldList = getMDBHelper().getMobileViewListField("MobileViewListField", mobileViewListList[0].mobileViewListID!!)
        if (mFieldList.size > 0) {
            sortField = mFieldList[0].fieldID.toString()
            sortASC = mobileViewListList[0].sortByAsc.toString()
            if (sortField != "00000000-0000-0000-0000-000000000000") {
                sortaDisplayType = getMDBHelper().getFieldDetails("Field", sortField)
                sortDisplayFieldName = sortaDisplayType?.internalName ?: ""
            }
        }
    }

    private fun getOrderbyField(mobileViewList: MobileViewList) {
        // Reset on every call. orderbyFieldName keeps its previous value when the looked-up field
        // has no internal name.
        orderbyFiledType = Field()
        if (mobileViewList.sortByFieldID != "00000000-0000-0000-0000-000000000000") {
            orderbyFiledType = getMDBHelper().getFieldDetails("Field", mobileViewList.sortByFieldID.toString())
            if (orderbyFiledType?.internalName != null) {
                orderbyFieldName = orderbyFiledType?.internalName ?: ""
            }
        }
    }
}

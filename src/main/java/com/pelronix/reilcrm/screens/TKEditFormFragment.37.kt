/*
 * Loads and edits embedded sub-grids inside a record form, keeping per-sub-grid state in three
 * maps keyed by the sub-grid's internal name: the setup inputs, the adapter with its total views,
 * and the field definitions. getEmbeddedViewList must run first for a sub-grid: it resolves a
 * default filter, fetches the rows and registers both the setup and a fresh adapter entry.
 * addNewRecordInEmb later reads that stored setup to open an add or edit form, and registers this
 * fragment as the form's refresh listener. showSubgridTotal reads the adapter's stored rows and
 * the field list to build column totals, and checkSubgridValue validates every registered sub-grid
 * before saving.
 */
package com.pelronix.reilcrm.screens

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.subgrid.subTotal
import com.pelronix.reilcrm.utils.TKEmbededViewList
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, ListenerEmbEdit,
    onEditBack, EmbeddedSubgridRefresh, Parcelable {

    private lateinit var tkEmbededViewList: TKEmbededViewList
    lateinit var mDBHelper: TKDbHelper
    lateinit var mFragmentManager: TKFragmentManager
    private lateinit var mObjectModule: Module
    /**
     * Must be initialised before the fragment is destroyed, because onDestroy dismisses it
     * unconditionally.
     */
    private lateinit var mgProgressDialog: TKProgressDialog
    /**
     * Passed both to the embedded row query and, as subgridPassId, to the add form.
     */
    private lateinit var mPassId: String
    /**
     * Set only through setViewPagerandPostion.
     */
    private var viewPager: ViewPager?=null
    private var tabPoistion:Int=0
    /**
     * Copied into every entry built by getEmbeddedViewList; if it is null there, showSubgridTotal
     * stops at its non-null assertion, and the exception is caught and logged.
     */
    private var totalAdapter: TKSubGridTotalAdapter? = null

    /**
     * Rebuilt on every showSubgridTotal call, holding one running total per field name.
     */
    private var mSubTotalList: ArrayList<subTotal> = ArrayList()
    /**
     * Overwritten only when a filter is found, so a call that finds none keeps the previous value.
     */
    private var mSubFilter:String?=null

    /**
     * Entries are keyed by internalName or an empty string, so sub-grids without a name overwrite
     * one another.
     */
    private val embSubGridList = HashMap<String, EmbLocalModal>()
    private val tkSubGridList = mutableMapOf<String, Utility.SubLocalList>()
    private val subGridFieldsList = mutableMapOf<String, ArrayList<MobileSubgridField>>()

    private fun getEmbeddedViewList(aLinkedModuleDetail: Module, aMobileViewDetail: MobileView, mobileViewTab: MobileViewTab, aMobileViewListList: ArrayList<MobileViewList>, rvSubgrid: RecyclerView, subGrid: MobileSubgrid, isRefresed: Boolean, aMobileViewTabList: ArrayList<MobileViewTab>, subGridTotalEdit: EditText, viewBg: View, ivSubGridTotal: ImageView) {
        try {
            // Runs first because the query on the next line reads mSubFilter, which this call
            // sets.
            applyDefaultFilter(aMobileViewListList, aLinkedModuleDetail)

            val embeddedViewList = tkEmbededViewList.getEmbeddedViewList(aLinkedModuleDetail, aMobileViewDetail, mobileViewTab, aMobileViewListList, subGrid, mPassId, mObjectModule, mSubFilter)

            val localModal = EmbLocalModal(aLinkedModuleDetail, aMobileViewDetail, mobileViewTab, aMobileViewListList, rvSubgrid, subGrid, isRefresed, aMobileViewTabList, subGridTotalEdit, viewBg, ivSubGridTotal)
            // Stored so that addNewRecordInEmb can rebuild the form arguments for this sub-grid
            // later.
            embSubGridList[subGrid.internalName.orEmpty()] = localModal

            setEmbeddedView(embeddedViewList, aLinkedModuleDetail, aMobileViewListList, aMobileViewDetail, aMobileViewTabList, rvSubgrid, subGrid, isRefresed)
            // Each call replaces any earlier entry for the same name with a new empty adapter.
            // Because every step sits in one try block, a failure above leaves the maps partly
            // filled.
            tkSubGridList[subGrid.internalName.orEmpty()] = Utility.SubLocalList(TKSubGridAdapter(), Utility.SubGridType.Embedded.name, subGrid, rvSubgrid, ArrayList(),"",totalAdapter=totalAdapter,subGridTotalEdit=subGridTotalEdit,viewBG=viewBg,cardTotal=null,ivSubGridTotal=ivSubGridTotal)
        }catch (a_e: Exception){
            a_e.printStackTrace()
        }
    }

    /**
     * The parameter shadows the mObjectModule field and receives the linked module. This needs an
     * attached activity, a non-empty list and a non-null internal name. Only the first view list
     * and only the first matching filter's final query are used.
     */
    private fun applyDefaultFilter(aMobileViewListList: ArrayList<MobileViewList>, mObjectModule: Module) {
        val tkFilterFunction = TKFilterFunction(activity!!)
        val mobileViewList = aMobileViewListList[0]
        val detailQueryList = tkFilterFunction.getFilterViewList(mobileViewList, mObjectModule.internalName!!)
        if (detailQueryList.isNotEmpty()) {
            mSubFilter = detailQueryList[0].aFinalQuery
        }
    }

    fun setViewPagerandPostion(viewPager: ViewPager?,tabPoistion:Int){
        this.viewPager=viewPager
        this.tabPoistion=tabPoistion
    }

    /**
     * Skips fields whose source id equals Utility.defaultKey, ignoring case. Each kept field adds
     * its looked-up internal name, or an empty string, so positions match the kept fields. An
     * exception ends the loop and returns what was collected so far.
     */
    private fun findLinkedSubGridFields(mobileSubgridFieldList: ArrayList<MobileSubgridField>): ArrayList<String> {
        val linkedSubGridFields = ArrayList<String>()
        try {
            val aLSubGridFields = ArrayList(mobileSubgridFieldList.filterNot { it.sourceFieldID.equals(Utility.defaultKey, true) })
            for (field in aLSubGridFields) {
                val internalName = Utility.getField(mDBHelper, field.sourceFieldID!!).internalName ?: ""
                linkedSubGridFields.add(internalName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return linkedSubGridFields
    }

    // True when no sub-grid fails its validation.
    fun checkSubgridValue(mView: View): Boolean {
        val subList = ArrayList<Boolean>()
        return try {
            // Every registered sub-grid is checked with the flag set to true, and no check stops
            // the others from running.
            tkSubGridList.keys.forEach { subGridInternalName ->
                subList.add(getSubGridValues(subGridInternalName, true))
            }

            val commonNavSaveImg = mView.findViewById<ImageView>(R.id.common_nav_save_img)
            // Re-enabled whatever the results are, but an exception in the loop above skips this
            // line. With no registered sub-grids the method returns true.
            commonNavSaveImg.isEnabled = true

            val falseList = subList.filter { !it }
            falseList.isEmpty()

        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mgProgressDialog.dismiss()
    }

    fun checkSubgridIsLocalValue(aValue: String): Boolean {
        return try {
            // Any exception thrown by the lookup is reported as false.
            getSubGridIsLocalValues(aValue)

        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun addNewRecordInEmb(subLocalList: MobileSubgrid?,aEmbSubgridEdit: Utility.EmbSubgridEdit) {
        var recordId =""
        try {
            val subGridName =  subLocalList?.internalName ?: ""

            // Does nothing until at least one embedded sub-grid has been registered. An unknown
            // name leaves aEmbLocalModal null, so the bundle then carries null values.
            if (embSubGridList.size > 0) {

                var aEmbLocalModal: EmbLocalModal? = null

                if (embSubGridList.containsKey(subGridName)) {
                    aEmbLocalModal = embSubGridList[subGridName]
                }

                val b = Bundle()
                b.putSerializable("pass_Module", aEmbLocalModal?.aLinkedModuleDetail)
                b.putString("type", "1")
                b.putString("AssociatedMobileFormID", aEmbLocalModal?.aMobileViewDetail?.associatedMobileFormID)
                b.putString("AssociatedTabletFormID", aEmbLocalModal?.aMobileViewDetail?.associatedTabletFormID)
                // Reading the first tab of an empty list throws, which is caught, and no
                // navigation happens.
                b.putString("Pass_tab", aEmbLocalModal?.aMobileViewTabList?.get(0)?.mobileViewTabID ?: "")

                // When editing an existing row, take its record id from the linked module's ID column
                if (aEmbSubgridEdit.isFromEmbEdit && aEmbSubgridEdit.aContact.size > 0 && aEmbSubgridEdit.subGrid!=null) {
                    // The key is the module's internal name with "ID" appended, for example
                    // "Contact" becomes "ContactID". When no such key exists, recordId stays empty
                    // and the form opens as a new record.
                    val internalName = mDBHelper.getModule("Module", aEmbSubgridEdit.subGrid!!.linkedModuleID.toString()).internalName + "ID"
                    if (aEmbSubgridEdit.aContact.containsKey(internalName)) {
                        val fieldValue = aEmbSubgridEdit.aContact[internalName]
                        recordId = fieldValue ?: ""
                    }
                }
                b.putString("subGridName", subGridName)
                val embFrag = TkAddFormTabController()
                // Lets the opened form call back into this fragment so the sub-grid can be
                // refreshed after saving.
                embFrag.embeddedSubgridRefreshListener = this
                embFrag.subgridPassId =mPassId
                embFrag.subgridRecordId=recordId
                embFrag.embSubgdData=subLocalList
                embFrag.fromData = aEmbSubgridEdit
                mFragmentManager.updateContent(embFrag, "TkAddFormTabController", b)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Sums each total-enabled field over all stored rows of the sub-grid and shows the totals.
    fun showSubgridTotal(subGrid: MobileSubgrid?) {


        try {
            if (subGrid != null) {

                // Returns early when the sub-grid is not registered, when it has no adapter, or
                // when none of its fields enables a total. A missing field-list entry throws at
                // the assertion below, and the outer catch logs it.
                if (!tkSubGridList.containsKey(subGrid.internalName)) {
                    return
                }
                val subLocalList = tkSubGridList[subGrid.internalName]
                val tkSubGridAdapter = subLocalList?.tKSubGridAdapter ?: return
                val aLSubGrid = subGridFieldsList[subGrid.internalName]!!
                val aSubGridField = ArrayList(aLSubGrid.filter { it.showTotalView })
                if (aSubGridField.size <= 0) {
                    return
                }
                mSubTotalList = ArrayList()
                val aLSubGridFields = subGridFieldsList[subGrid.internalName]
                var aLFields: ArrayList<Field>? = null
                if (aLSubGridFields!=null&& aLSubGridFields.size > 0) {
                    aLFields = ArrayList<Field>()
                    val aFilteredSubGridField = ArrayList(aLSubGridFields.filter { it.showTotalView })
                    if (aFilteredSubGridField.size > 0) {
                        for (item in aFilteredSubGridField) {
                            // Loads the full Field for each total-enabled column, because the sums
                            // are matched on its internalName and grouped by its fieldName.
                            val aMobileSubGridFoeEachFrom = mDBHelper.getFieldDetails("Field", item.fieldID ?: "")
                            aLFields.add(aMobileSubGridFoeEachFrom)
                        }
                    }
                }
                // Totals come from the adapter's stored rows, not from what is currently
                // displayed.
                val aSubGridFieldsList = tkSubGridAdapter.storedData!!
                if (aSubGridFieldsList.size > 0) {
                    for (i in aSubGridFieldsList.indices) {
                        val itemHashMap = aSubGridFieldsList[i]
                        if (aLFields!!.size > 0) {
                            for (j in aLFields.indices) {
                                val aSubTotal = subTotal()
                                // A row that lacks this field adds nothing to its total.
                                if (itemHashMap.containsKey(aLFields[j].internalName)) {
                                    var fValue: Double
                                    try {
                                        try {
                                            // A value that is not numeric counts as 0.0. For
                                            // example, values "10", "5.5" and "x" give a total of
                                            // 15.5.
                                            fValue = itemHashMap[aLFields[j].internalName]!!.toDouble()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            fValue = 0.0
                                        }
                                        val fSubType = mDBHelper.getFieldSubTypDetails("FieldSubType", aLFields[j].fieldSubTypeID ?: "", aLFields[j].fieldTypeID ?: "")
                                        aSubTotal.aFieldValue = fValue
                                        aSubTotal.aFieldName = aLFields[j].fieldName!!
                                        aSubTotal.aField = aLFields[j]
                                        aSubTotal.aFieldSubType = fSubType
                                        // The first value for a field name creates a new entry;
                                        // later values are added to that existing entry instead of
                                        // appending another, so each name appears once.
                                        if (mSubTotalList.size > 0) {
                                            val arrayFiltered = ArrayList(mSubTotalList.filter { it.aFieldName == aLFields[j].fieldName })
                                            val aSubTotals = ArrayList(mSubTotalList.filter { it.aFieldName == aLFields[j].fieldName })
                                            for (itemSubList in aSubTotals) {
                                                itemSubList.aFieldValue = itemSubList.aFieldValue + fValue
                                            }
                                            if (arrayFiltered.isEmpty()) {
                                                mSubTotalList.add(aSubTotal)
                                            }
                                        } else {
                                            mSubTotalList.add(aSubTotal)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                            }
                        }
                    }
                }

                // The totals are pushed before visibility is decided, so the list is updated even
                // when the grid turns out to be empty.
                val mAdapter = (subLocalList.totalAdapter)!!
                mAdapter.update(mSubTotalList)

                // Visibility follows the adapter's item count, not the stored row count. cardTotal
                // is null for entries created in getEmbeddedViewList, so the safe calls skip it
                // there.
                if (tkSubGridAdapter.itemCount == 0) {
                    subLocalList.viewBG?.visibility = View.GONE
                    subLocalList.cardTotal?.visibility = View.GONE
                    subLocalList.ivSubGridTotal.visibility=View.GONE
                    return
                }else{
                    subLocalList.ivSubGridTotal.visibility=View.VISIBLE
                }
                subLocalList.cardTotal?.visibility = View.VISIBLE


            }

        } catch (a_e: Exception) {
            a_e.printStackTrace()
        }
    }
}

package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.utils.WrapContentLinearLayoutManager
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import droidninja.filepicker.fragments.BaseFragment

/**
 * Builds the list for each subgrid on a form and keeps its state in tkSubGridList, keyed by the
 * subgrid's internal name. setSubGridView creates an adapter and view bundle for each subgrid and
 * records it there. addExpandListener and viewBGVisible later read those entries to decide which
 * views to show. The fragment passes itself to every adapter as the listener and refresh target.
 */
class TKAddFormFragment : BaseFragment(), Parcelable,
        ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Both helpers are lateinit, so setSubGridView checks isInitialized and skips building a
     * subgrid while either one is unset.
     */
    lateinit var mDBHelper: TKDbHelper
    lateinit var mFragmentManager: TKFragmentManager
    /**
     * Its internalName is used to build the parent foreign-key column "<internalName>ID" and is
     * passed to setSubgridUpdateDetails.
     */
    private lateinit var mObjectModule: Module
    lateinit var mFragmentList: ArrayList<Fragment>
    /**
     * Must be non-null before setSubGridView builds any adapter, because it is passed with !!.
     */
    private var tKSubGridFields: TKSubGridFields? = null
    /**
     * Field lists keyed by subgrid internal name; a subgrid with no entry gets an empty field
     * list.
     */
    private val subGridFieldsList: MutableMap<String, ArrayList<MobileSubgridField>> = HashMap()
    /**
     * When this is set and isFromEmbEdit is true, setSubGridView loads saved rows from the
     * database instead of starting with an empty list.
     */
    private var mEmbEditData: Utility.EmbSubgridEdit? = null
    /**
     * mType and mBusinessID reach the adapter only on the new-form path; the edit path passes ""
     * and embSbgPassedID instead.
     */
    private var mType: String = ""
    private var mBusinessID: String = ""
    private var mFormID: String = ""
    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    /**
     * For each subgrid internal name, the row IDs read from the database, appended by
     * updateUniqueID.
     */
    private var uniqueIDs: MutableMap<String, ArrayList<String>> = HashMap()
    /**
     * Value matched against the parent ID column when saved subgrid rows are queried on the edit
     * path.
     */
    private var embSbgRecordID: String? = null
    private var embSbgPassedID: String? = null
    /**
     * A LinkedHashMap, so entries keep the order in which subgrids were registered; registering
     * the same internal name again replaces the earlier entry.
     */
    private var tkSubGridList: MutableMap<String, Utility.SubLocalList> = LinkedHashMap()
    private var totalAdapter: TKSubGridTotalAdapter? = null

    /**
     * Wires the plus and minus icons of one subgrid. Plus expands the list and decides whether the
     * add icon appears. Minus collapses everything.
     */
    private fun addExpandListener(ivSubGridPlus: ImageView, ivSubGridMinus: ImageView,
                                  recyclerView: RecyclerView?, ivSubGridAdd: ImageView,
                                  viewBg: View, subGrid: MobileSubgrid, cardTotal: CardView,
                                  ivSubGridTotal: ImageView, aSubGridFields: ArrayList<MobileSubgridField>,
                                  tkSubGridList: MutableMap<String, Utility.SubLocalList>, aFiledSubType: FieldSubType) {
        try {
            // Sets the starting state before any click. The total card is considered only if at
            // least one field has showTotalView set.
            viewBGVisible(viewBg, cardTotal, subGrid, aSubGridFields.filter { it.showTotalView }.size > 0, ivSubGridTotal)
            ivSubGridPlus.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ivSubGridPlus.visibility = View.GONE
                    ivSubGridMinus.visibility = View.VISIBLE
                    recyclerView?.visibility = View.VISIBLE
                    viewBg.visibility = View.VISIBLE
                    // The role is read again on every expand, so a changed role takes effect the
                    // next time the list is opened.
                    val mobileSubgriSecurityRole = TKHelper().getMobileSubgriSecurityRole(mContext, subGrid)

                    // The first matching branch wins. First: the given user type with isAdd "1".
                    // Next: an Independent subgrid, where both the subgrid's and the role's isAdd
                    // must be "1" (a null role makes that comparison false). Next: any Linked
                    // subgrid, or an Embedded one with isAdd "1". Anything else hides the icon.
                    if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", true) && subGrid.isAdd == "1") {
                        ivSubGridAdd.visibility = View.VISIBLE
                    } else if (subGrid.isAdd == "1" && mobileSubgriSecurityRole?.isAdd.equals("1") && aFiledSubType.internalName.equals(Utility.SubGridType.Independent.name, true)) {
                        ivSubGridAdd.visibility = View.VISIBLE
                    } else if (aFiledSubType.internalName.equals(Utility.SubGridType.Linked.name, true) || (aFiledSubType.internalName.equals(Utility.SubGridType.Embedded.name, true) && subGrid.isAdd == "1")) {
                        ivSubGridAdd.visibility = View.VISIBLE
                    } else {
                        ivSubGridAdd.visibility = View.GONE
                    }

                    // Applied after the chain above, so a linked-module subgrid never shows the
                    // add icon, whatever the earlier branch decided.
                    if (subGrid.isLinkedModule == "1") {
                        ivSubGridAdd.visibility = View.GONE
                    }

                    // Checked again after expanding, because rows may have been added since the
                    // listener was wired.
                    viewBGVisible(viewBg, cardTotal, subGrid, aSubGridFields.filter { it.showTotalView }.size > 0, ivSubGridTotal)
                }
            })
            // Collapsing hides the background, total card and total icon no matter how many rows
            // exist.
            ivSubGridMinus.setOnClickListener {
                ivSubGridMinus.visibility = View.GONE
                ivSubGridPlus.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                viewBg.visibility = View.GONE
                ivSubGridAdd.visibility = View.GONE
                cardTotal.visibility = View.GONE
                ivSubGridTotal.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Looks up the entry registered for this subgrid. With no adapter, the background and total
     * card are hidden. With at least one row, the background is shown, and the total card and icon
     * are shown too when isNeedTotal is true. With zero rows, both are hidden. If no entry
     * matches, no view changes.
     */
    private fun viewBGVisible(viewBg: View, cardTotal: CardView, subGrid: MobileSubgrid, isNeedTotal: Boolean, ivSubGridTotal: ImageView) {
        try {
            // Keys are unique, so at most one iteration matches.
            for (key in tkSubGridList.keys) {
                if (key == subGrid.internalName) {
                    val localList = tkSubGridList[key]
                    // Covers both a missing entry and an entry whose adapter is null.
                    if (localList?.tKSubGridAdapter == null) {
                        viewBg.visibility = View.GONE
                        cardTotal.visibility = View.GONE
                        break
                    }

                    // For example, an adapter holding 3 rows shows the background, and with
                    // isNeedTotal also the total card and icon.
                    if (localList.tKSubGridAdapter!!.itemCount > 0) {
                        viewBg.visibility = View.VISIBLE
                        if (isNeedTotal) {
                            cardTotal.visibility = View.VISIBLE
                            ivSubGridTotal.visibility = View.VISIBLE
                        }
                    } else {
                        viewBg.visibility = View.GONE
                        cardTotal.visibility = View.GONE
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Registers one subgrid in tkSubGridList. Only Independent and Linked types are registered;
     * other types, or a missing helper, context or field source, leave no entry. Any exception is
     * printed and the subgrid stays unregistered.
     */
    private fun setSubGridView(mContext: Context?, rvSubgrid: RecyclerView, subGridFieldsList: Map<String, ArrayList<MobileSubgridField>>, subGrid: MobileSubgrid, subGridType: String, cardTotal: CardView, tvSubgridTotaledit: EditText, viewBg: View, ivSubGridTotal: ImageView, rvSubgridProgressView: ProgressBar) {
        try {
            // Runs only when the flag is "1" and both the subgrid field ID and the core field ID
            // are non-empty.
            if (subGrid.isUpdateCorefield == "1" && (subGrid.subgridFieldID != "" && subGrid.coreFieldID != "")) {
                setSubgridUpdateDetails(mObjectModule.internalName, subGrid)
            }

            // Edit path: rows come from the database instead of an empty list.
            if (mEmbEditData != null && mEmbEditData!!.isFromEmbEdit) {
                if (this::mDBHelper.isInitialized && this::mFragmentManager.isInitialized && (mContext != null && subGrid != null) && tKSubGridFields != null &&
                        (subGridType == Utility.SubGridType.Independent.name || subGridType == Utility.SubGridType.Linked.name)) {
                    var subGridFields: ArrayList<MobileSubgridField> = arrayListOf()
                    if (subGridFieldsList.containsKey(subGrid.internalName)) {
                        subGridFields = subGridFieldsList[subGrid.internalName]!!
                        // Only the edit path makes the total card visible at setup.
                        if (subGridFields.filter { it.showTotalView }.size > 0)
                            cardTotal.visibility = View.VISIBLE
                    }
                    filterSpans(subGridFields, subGrid)

                    // A null linked module ID falls back to "0" before the module lookup.
                    val recordID = subGrid.linkedModuleID ?: "0"
                    val module = mDBHelper.getModule("Module", recordID)
                    // Keeps local rows and server rows that are not deleted
                    val arrayList = mDBHelper.getTableValuesBasedColumnValue(subGrid.internalName!!, "${mObjectModule.internalName}ID", embSbgRecordID, subGrid.isShowCommonItems ?: "", subGridType == Utility.SubGridType.Linked.name, module.internalName ?: "", subGrid).filter { it[Utility.isLocal].equals("1") || (it[Utility.isLocal].isNullOrEmpty() && it["IsDeleted"].equals("0")) } as ArrayList<LinkedHashMap<String?, String?>>

                    // A row is handled only if it has the subgrid's own ID column. For subgrid
                    // "Items" that column is "ItemsID": its value is recorded in uniqueIDs and
                    // copied into the row's uniqueKey. Rows without that column get neither.
                    arrayList.forEach {
                        if (it.containsKey("${subGrid.internalName}ID")) {
                            updateUniqueID(subGrid.internalName ?: "", it["${subGrid.internalName}ID"] ?: "")
                            it[Utility.uniqueKey] = it["${subGrid.internalName}ID"] ?: ""
                        }
                    }
                    // Unlike the new-form path, this adapter receives "" as the type,
                    // embSbgPassedID as the business value, and the pre-loaded rows.
                    val mSubGridAdapter = TKSubGridAdapter(mContext, subGridFields, mDBHelper, mObjectModule, "", embSbgPassedID, mFragmentManager, subGrid, filterFieldsList, notCreatList, subGridType, arrayList, mFragmentList, tKSubGridFields!!, false, true, this,
                            null, "0", mFormID, rvSubgridProgressView, rvSubgrid)
                    rvSubgrid.layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
                    // Drag and drop is set up only when at least one saved row was loaded.
                    if (arrayList.size > 0) setDragandDropEnable(rvSubgrid, mSubGridAdapter)
                    val fieldsDonotNeedCheck = Utility.setFieldsDonotNeedCheck(notCreatList, subGridFields, mDBHelper)
                    var linkInternalName = ""
                    var linkModuleViewID = ""
                    // Linked subgrids store the linked module's internal name and view ID;
                    // Independent ones keep both empty.
                    if (subGridType == Utility.SubGridType.Linked.name) {
                        val recordID = subGrid.linkedModuleID ?: "0"
                        val module = mDBHelper.getModule("Module", recordID)
                        linkInternalName = module.internalName
                        linkModuleViewID = subGrid.linkedModuleViewID
                    }
                    // A null internal name is stored under the "" key; viewBGVisible finds entries
                    // by the subgrid's internal name.
                    tkSubGridList.put(subGrid.internalName ?: "", Utility.SubLocalList(mSubGridAdapter, subGridType, subGrid, rvSubgrid, fieldsDonotNeedCheck, linkInternalName, linkModuleViewID, totalAdapter, tvSubgridTotaledit, viewBg, cardTotal, ivSubGridTotal))

                }
            } else {
                if (this::mDBHelper.isInitialized && this::mFragmentManager.isInitialized && (mContext != null && subGrid != null) && (mObjectModule != null) && tKSubGridFields != null &&
                        (subGridType == Utility.SubGridType.Independent.name || subGridType == Utility.SubGridType.Linked.name)) {


                    var subGridFields: ArrayList<MobileSubgridField> = arrayListOf()
                    if (subGridFieldsList.containsKey(subGrid.internalName)) {
                        subGridFields = subGridFieldsList[subGrid.internalName]!!
                    }
                    filterSpans(subGridFields, subGrid)
                    // The new-form path starts with no rows and records nothing in uniqueIDs.
                    val arrayList = ArrayList<LinkedHashMap<String?, String?>>()
                    // Receives mType and mBusinessID, with the two boolean flags reversed compared
                    // with the edit path.
                    val mSubGridAdapter = TKSubGridAdapter(mContext, subGridFields, mDBHelper, mObjectModule, mType, mBusinessID, mFragmentManager, subGrid, filterFieldsList, notCreatList, subGridType, arrayList, mFragmentList, tKSubGridFields!!, true, false, this,
                            null, "0", mFormID, rvSubgridProgressView, rvSubgrid)

                    rvSubgrid.layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
                    val fieldsDonotNeedCheck = Utility.setFieldsDonotNeedCheck(notCreatList, subGridFields, mDBHelper)
                    var linkInternalName = ""
                    var linkModuleViewID = ""
                    if (subGridType == Utility.SubGridType.Linked.name) {
                        // The same "0" fallback as on the edit path.
                        var recordID = subGrid.linkedModuleID
                        recordID = recordID ?: "0"
                        val module = mDBHelper.getModule("Module", recordID)
                        linkInternalName = module.internalName
                        linkModuleViewID = subGrid.linkedModuleViewID
                    }
                    // Registered exactly as on the edit path, so the expand logic treats both
                    // paths alike.
                    tkSubGridList.put(subGrid.internalName ?: "", Utility.SubLocalList(mSubGridAdapter, subGridType, subGrid, rvSubgrid, fieldsDonotNeedCheck, linkInternalName, linkModuleViewID, totalAdapter, tvSubgridTotaledit, viewBg, cardTotal, ivSubGridTotal))

                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Appends to the list for internalName, creating it on first use. An empty internalName is
     * ignored. Values are not de-duplicated, so two calls with ("Items", "5") leave ["5", "5"].
     */
    fun updateUniqueID(internalName: String, uniqueID: String) {
        try {
            if (internalName.isNotEmpty()) {
                if (uniqueIDs.containsKey(internalName)) {
                    uniqueIDs[internalName]?.add(uniqueID)
                } else {
                    uniqueIDs[internalName] = arrayListOf(uniqueID)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}

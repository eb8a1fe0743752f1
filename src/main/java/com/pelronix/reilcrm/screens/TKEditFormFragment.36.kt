/*
 * Drives the subgrid parts of an edit form. It works out which grid cells are merged by column or
 * row spans, and it shows or hides a subgrid's list, add button, background and total views on
 * expand and collapse. It also reloads an embedded subgrid by name and inserts new subgrid rows
 * while remembering their IDs. filterSpans fills notCreatList and filterFieldsList from the field
 * layout, the expand listener and viewBGVisible read tkSubGridList, onRefresh reads
 * embSubGridList, and insertRecordinTable feeds uniqueIDs through updateUniqueID. mDBHelper has to
 * be assigned before the span and insert paths run.
 */
package com.pelronix.reilcrm.screens

import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

/**
 * Besides being a Fragment it acts as a listener for search queries, subgrid refreshes and edit
 * callbacks, so other components call into it through those interfaces; onRefresh below answers
 * the refresh callback.
 */
class TKEditFormFragment() : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Lateinit: reading it before assignment throws, which in filterSpans and insertRecordinTable
     * is caught and only printed.
     */
    lateinit var mDBHelper: TKDbHelper
    private var mLoginInfo: LoginResponse.Logins? = null
    /**
     * Per-subgrid state keyed by subgrid internal name; viewBGVisible only reads the entry's
     * adapter and its item count.
     */
    private val tkSubGridList: MutableMap<String, Utility.SubLocalList> = HashMap()
    /**
     * Embedded subgrid views and data keyed by subgrid name, so onRefresh can rebuild a subgrid
     * from its name alone.
     */
    private val embSubGridList = HashMap<String, EmbLocalModal>()
    /**
     * IDs of inserted rows grouped by the name passed to updateUniqueID; each list keeps insertion
     * order and duplicates.
     */
    private var uniqueIDs = mutableMapOf<String, ArrayList<String>>()
    /**
     * Zero-based row and column of cells covered by a span; null until filterSpans gets past its
     * column query, then reset on every call.
     */
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    /**
     * Zero-based origin, length, type and summed width of each span found by filterSpans; null
     * until it first runs.
     */
    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null



    // Collects the column and row spans of the subgrid fields and the cells they cover.
    private fun filterSpans(
        aFieldList: ArrayList<MobileSubgridField>,
        subGrid: MobileSubgrid
    ) {
        try {
            // The column query runs before the two sets are reset, so if it throws the sets keep
            // the previous subgrid's contents.
            val aColumnsList = mDBHelper.getSubGridColumns(subGridID = subGrid.mobileSubgridID!!)
            filterFieldsList = linkedSetOf()
            notCreatList = linkedSetOf()
            if (aFieldList.size > 0) {
                // A null span throws here and the catch leaves both sets empty; a field with both
                // spans above 1 lands in both lists and gets two SpanPosition entries.
                val aFieldListFilterCol = aFieldList.filter { it.columnSpan!!.toInt() > 1 }
                val aFieldListFilterRow = aFieldList.filter { it.rowSpan!!.toInt() > 1 }

                if (aFieldListFilterCol.size > 0) {

                    //region For Column Span
                    for (aFiled in aFieldListFilterCol) {
                        // Width starts with the spanning field's own column and grows by each
                        // covered column that has a field.
                        var aSpanWidth = Utility.columnsWidthSubGridView(
                            aColumnsList, aFiled.columnNo!!
                        )
                        val aSpanList = aFieldList.filter { it.rowNo == aFiled.rowNo }
                            .sortedBy { it.columnNo?.toInt() }
                        // columnSpan is read as the last column covered, not a count: columnNo 2
                        // with columnSpan 4 gives length 3, and the loop visits columns 3 and 4.
                        var aSpanLen = aFiled.columnSpan!!.toInt() - aFiled.columnNo!!.toInt() + 1
                        for (j in aFiled.columnNo!!.toInt() + 1..aFiled.columnSpan!!.toInt()) {
                            // Matches on the column number's text, ignoring case.
                            var aFilterList = aSpanList.filter { it.columnNo.equals(j.toString(),true)}
                            // A covered column with no field in this row adds no width and is not
                            // marked, though the length still counts it.
                            if (aFilterList.size > 0) {
                                val isAdjust = aFilterList[0]
                                aSpanWidth += Utility.columnsWidthSubGridView(
                                    aColumnsList,
                                    isAdjust.columnNo!!
                                )
                                isAdjust?.let {
                                    // Covered cells are stored zero-based, so row 1, column 3
                                    // becomes (0, 2), matching the SpanPosition origin.
                                    notCreatList?.add(
                                        Utility.NotCreate(
                                            it.rowNo!!.toInt() - 1,
                                            it.columnNo!!.toInt() - 1
                                        )
                                    )
                                }
                            }
                        }
                        val aSpanPosition = Utility.SpanPosition(
                            aFiled.rowNo!!.toInt() - 1,
                            aFiled.columnNo!!.toInt() - 1,
                            aLen = aSpanLen,
                            type = Utility.SpanType.Column.name,
                            aSpanWidth
                        )
                        filterFieldsList?.add(aSpanPosition)
                    }
                    //endregion
                }

                if (aFieldListFilterRow.size > 0) {
                    //region For Row Span
                    for (aFiled in aFieldListFilterRow) {
                        var aSpanWidth = Utility.columnsWidthSubGridView(
                            aColumnsList, aFiled.columnNo!!
                        )
                        // Fields in the same column, ordered by row number, so the cells below the
                        // spanning field can be found.
                        val aSpanList = aFieldList.filter { it.columnNo == aFiled.columnNo }
                            .sortedBy { it.rowNo?.toInt() }
                        // rowSpan is read as the last row covered: rowNo 2 with rowSpan 4 visits
                        // rows 3 and 4, and the length becomes 4 - 2 + 1 = 3.
                        var aSpanLen = aFiled.rowSpan!!.toInt()
                        for (j in aFiled.rowNo!!.toInt() + 1..aFiled.rowSpan!!.toInt()) {
                            val aFilterList = aSpanList.filter { it.rowNo.equals(j.toString(),true) }
                            if (aFilterList.size > 0) {
                                val isAdjust = aFilterList[0]
                                // Covered cells share the spanning field's column, so each one
                                // found adds that same column width again.
                                aSpanWidth += Utility.columnsWidthSubGridView(
                                    aColumnsList,
                                    isAdjust.columnNo!!
                                )
                                isAdjust?.let {
                                    notCreatList?.add(
                                        Utility.NotCreate(
                                            it.rowNo!!.toInt() - 1,
                                            it.columnNo!!.toInt() - 1
                                        )
                                    )
                                }
                            }
                        }
                        val aSpanPosition = Utility.SpanPosition(
                            aFiled.rowNo!!.toInt() - 1,
                            aFiled.columnNo!!.toInt() - 1,
                            aLen = (aSpanLen - aFiled.rowNo!!.toInt() + 1),
                            type = Utility.SpanType.Row.name,
                            aSpanWidth
                        )
                        filterFieldsList?.add(aSpanPosition)
                    }
                    //endregion
                }
            }
        } catch (ex: Exception) {
            // Any failure is only printed; the caller gets no signal and the sets keep whatever
            // was added before it.
            ex.printStackTrace()
        }
    }


    /**
     * An empty name does nothing; a name missing from embSubGridList leaves aLCVEmb null, so the
     * first non-null assertion throws and the catch skips the reload.
     */
    override fun onRefresh(subGridName: String) {
        try {
            var aLCVEmb: EmbLocalModal? = null
            if (subGridName.isNotEmpty()) {
                if (embSubGridList.size > 0 && embSubGridList.containsKey(subGridName)) {
                    aLCVEmb = embSubGridList[subGridName]
                }
                // The background is shown before the list is rebuilt with the stored recycler
                // view, tab and total views.
                aLCVEmb?.viewBg?.isVisible = true
                getEmbeddedViewList(
                    aLCVEmb?.aLinkedModuleDetail!!,
                    aLCVEmb.aMobileViewDetail!!,
                    aLCVEmb.mobileViewTab!!,
                    aLCVEmb.aMobileViewListList,
                    aLCVEmb.rvSubgrid!!,
                    aLCVEmb.subGrid!!,
                    true,
                    aLCVEmb.aMobileViewTabList,
                    aLCVEmb.editTotalEdt,
                    aLCVEmb.viewBg,
                    aLCVEmb.ivSubGridTotal
                )

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Sets the background and total state at once, then wires the plus icon to expand the subgrid
     * and the minus icon to collapse it.
     */
    private fun addExpandListener(
        ivSubGridPlus: ImageView,
        ivSubGridMinus: ImageView,
        rvSubgrid: RecyclerView?,
        ivSubGridAdd: ImageView,
        viewBg: View,
        subGrid: MobileSubgrid,
        cardTotal: CardView,
        ivSubGridTotal: ImageView,
        subGridField: ArrayList<MobileSubgridField>,
        tkSubGridList: MutableMap<String, Utility.SubLocalList>,
        aField: MobileFormField,
        aSubType: FieldSubType
    ) {
        try {
            // isNeedTotal is true when at least one subgrid field has showTotalView set.
            viewBGVisible(
                viewBg, cardTotal, subGrid, subGridField.filter
                { it.showTotalView }.size > 0, ivSubGridTotal
            )
            // Expanding picks the add button in order: the user-type rule, then an Independent
            // subgrid allowed by both subgrid and role, then any Linked subgrid or an Embedded one
            // with isAdd "1"; a Linked subgrid with isAdd "0" on an editable field that is not a
            // linked module still shows it.
            ivSubGridPlus.setOnClickListener {
                ivSubGridPlus.visibility = View.GONE
                ivSubGridMinus.visibility = View.VISIBLE
                rvSubgrid?.visibility = View.VISIBLE

                // Role-based security for this subgrid; only the Independent rule reads its isAdd.
                val aSecurity =
                    TKHelper().getMobileSubgriSecurityRole(mContext, subGrid)
                // This user type sees the add button whenever the subgrid allows adding
                if (TKHelper().currentUserType.equals(
                        "11100000-0000-0000-0000-111000000002",
                        true
                    ) && subGrid.isAdd == "1"
                ) {
                    ivSubGridAdd.isVisible = true
                } else if (subGrid.isAdd == "1" && aSecurity?.isAdd == "1" &&
                    aSubType.internalName.equals(
                        Utility.SubGridType.Independent.name,
                        true
                    )
                ) {
                    ivSubGridAdd.isVisible = true
                } else if (
                    aSubType.internalName.equals(Utility.SubGridType.Linked.name, true)
                    || (aSubType.internalName.equals(Utility.SubGridType.Embedded.name, true)
                            && subGrid.isAdd == "1")
                ) {
                    ivSubGridAdd.isVisible = true
                } else {
                    ivSubGridAdd.isVisible = false
                }
                // Applied after the type rules, so a read-only field or a linked-module subgrid
                // always hides the add button, even for the user type above.
                if (aField.isReadOnly == "1") {
                    ivSubGridAdd.isVisible = false
                } else if (subGrid.isLinkedModule == "1") {
                    ivSubGridAdd.isVisible = false
                }
                // Rerun on every expand so the background and total follow the adapter's current
                // item count.
                viewBGVisible(
                    viewBg, cardTotal, subGrid, subGridField.filter
                    { it.showTotalView }.size > 0, ivSubGridTotal
                )
            }

            ivSubGridMinus.setOnClickListener {
                ivSubGridMinus.visibility = View.GONE
                ivSubGridPlus.visibility = View.VISIBLE
                // Collapsing ignores the subgrid and role rules: the add button comes back for any
                // editable field, even one whose expanded state hid it.
                if (aField.isReadOnly ==
                    "1"
                ) {
                    ivSubGridAdd.visibility = View.GONE
                } else {
                    ivSubGridAdd.visibility = View.VISIBLE
                }
                rvSubgrid?.visibility = View.GONE
                // Background, total icon and total card are all hidden, unlike viewBGVisible,
                // which leaves the icon alone when the list is empty.
                viewBg.isVisible = false
                ivSubGridTotal.isVisible = false
                cardTotal.isVisible = false
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Finds the subgrid's entry in tkSubGridList by internal name; with no entry no view changes.
     */
    private fun viewBGVisible(
        viewBg: View,
        cardTotal: CardView,
        subGrid: MobileSubgrid,
        isNeedTotal: Boolean,
        ivSubGridTotal: ImageView
    ) {
        try {
            for (key in tkSubGridList.keys) {
                if (key == subGrid.internalName) {
                    // No adapter yet hides the background and total card; break ends the scan
                    // because map keys are unique.
                    if (tkSubGridList[key]?.tKSubGridAdapter == null) {
                        viewBg.isVisible = false
                        cardTotal.isVisible = false
                        break
                    }

                    if (tkSubGridList[key]?.tKSubGridAdapter!!.itemCount > 0) {
                        viewBg.isVisible = true
                        // With rows but no total fields, the total card keeps its current
                        // visibility.
                        if (isNeedTotal) {
                            cardTotal.isVisible = true
                            ivSubGridTotal.isVisible = true
                        }
                    } else {
                        // The total icon keeps its current visibility here.
                        viewBg.isVisible = false
                        cardTotal.isVisible = false
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * An empty name is ignored; a repeated ID is appended again rather than merged.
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

    /**
     * it names the subgrid table; the ID returned by the insert is recorded under that name before
     * being returned.
     */
    fun insertRecordinTable(it: String): String {
        return try {
            val aUniqueID = Utility.insertValuesinSubGridTable(mDBHelper, it, mLoginInfo)
            updateUniqueID(it, aUniqueID)
            aUniqueID
        } catch (ex: Exception) {
            // A failed insert records nothing in uniqueIDs and the result is an empty string.
            ex.printStackTrace()
            ""
        }
    }


}

/*
 * Finishes saving the subgrid rows that belong to a parent form record, working on the shared
 * tkSubGridList (live subgrid adapters) and uniqueIDs (record IDs grouped by subgrid internal
 * name). insertRecordinTable adds a subgrid row and records its ID. setFormSavedSuccesfully runs
 * after the parent save: it may audit, creates auto tasks for each stored row, then rewrites
 * locally held rows with UPDATE statements, and links rows whose IDs were collected to the parent
 * ID. For those rows, addingSubgridAttachments turns image and signature values into files and
 * queues MobileLibraries entries in attachmentList. mDBHelper must be assigned, and both maps
 * filled, before these methods are called.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import androidx.viewpager.widget.ViewPager
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKSubGridAuditing
import com.pelronix.reilcrm.utils.TKSubGridAutoTaskCreation
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.utils.Utility.SubGridType
import com.pelronix.reilcrm.utils.Utility.SubLocalList
import droidninja.filepicker.fragments.BaseFragment

/**
 * Acts as a form fragment and also as the subgrid edit listener and refresh target, so the subgrid
 * state it holds is what the save methods later read.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {
    /**
     * lateinit, so reading it before assignment throws; every method here catches that and only
     * prints it.
     */
    lateinit var mDBHelper: TKDbHelper
    /**
     * Nullable, but setFormSavedSuccesfully dereferences it with !! for auto-task creation, so a
     * null context throws there and the outer catch ends the rest of the save.
     */
    private var mContext: Context? = null
    /**
     * Read by the signature conversion in addingSubgridAttachments; the parameter of the same name
     * in setFormSavedSuccesfully shadows it only inside that method.
     */
    private lateinit var mObjectModule: Module
    private var mLoginInfo: LoginResponse.Logins? = null
    private var viewPager: ViewPager? = null
    private var tabPoistion: Int = 0
    /**
     * Passed to every auto-task creation call and stays "" unless assigned elsewhere.
     */
    private var mFormID: String = ""
    /**
     * Each new media file gets one entry appended here; the database row for it is not written by
     * these methods.
     */
    private var attachmentList: ArrayList<MobileLibraries> = ArrayList()

    /**
     * Subgrid state by key; each value carries the subgrid definition, its type name and the
     * adapter whose storedData holds the rows as column-to-value maps.
     */
    private var tkSubGridList: MutableMap<String, SubLocalList> = HashMap()

    /**
     * Maps a subgrid internal name to record IDs; setFormSavedSuccesfully matches them, ignoring
     * case, against each row's internalName + "ID" column.
     */
    private var uniqueIDs: MutableMap<String, ArrayList<String>> = HashMap()

    /**
     * Stores the pager and tab index together; nothing else here changes them.
     */
    fun setViewPagerandPostion(viewPager: ViewPager?, tabPoistion: Int) {
        this.viewPager = viewPager
        this.tabPoistion = tabPoistion
    }

    //#region Save SubGrid Records into a TKSubGrid Table

    fun insertRecordinTable(it: String): String {
        // Any failure, including an unassigned mDBHelper, leads to the "" return below, so callers
        // see failure only as an empty ID.
        try {
            val uniqueID = Utility.insertValuesinSubGridTable(
                mDBHelper,
                it, mLoginInfo
            )
            // The new ID is passed on with the table key before it is returned.
            updateUniqueID(it, uniqueID)
            return uniqueID;
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun setFormSavedSuccesfully(
        isSave: Boolean,
        aUniqueID: String,
        aCommonArrayList: ArrayList<CommonSaveValue>,
        mObjectModule: Module
    ) {
        // One try covers every subgrid, so an exception in one row stops all remaining work and is
        // only printed.
        try {
            // When isSave is false nothing is audited, created or updated.
            if (isSave) {
                var isFormAuditingAllow = false
                // Auditing needs the module flag "1" and at least one field flagged "1" whose
                // fieldType names Independent, Linked or Embedded; find gives null for other
                // names, so those fields never count. Example: fieldType "Embedded" with
                // isFormAuditing "1" turns it on.
                if (mObjectModule.allowAuditing == "1") {
                    for (item in aCommonArrayList) {
                        if (item.isFormAuditing == "1") {
                            val strSubGridType = item.fieldType
                            val xSubGridType =
                                SubGridType.values().find { it.name == strSubGridType }
                            if (xSubGridType == SubGridType.Independent || xSubGridType == SubGridType.Linked || xSubGridType == SubGridType.Embedded) {
                                isFormAuditingAllow = true
                            }
                        }
                    }
                }
                if (isFormAuditingAllow) {
                    // Runs before the cleanup below, so it sees the rows with their display-only
                    // keys still present.
                    TKSubGridAuditing().checkAuditSubGridValues(
                        mObjectModule,
                        tkSubGridList,
                        mContext,
                        aUniqueID
                    )
                }

                if (tkSubGridList.size > 0) {
                    for (key in tkSubGridList.keys) {
                        val tkSubGrid = tkSubGridList.get(key)
                        val storedData = tkSubGrid?.tkSubGridAdapter?.storedData

                        // Subgrids with no adapter data or no rows are skipped entirely.
                        if (tkSubGrid != null && storedData != null && storedData.size > 0) {
                            for (hmapList in storedData) {
                                // A task is created for every stored row, local or not, each with
                                // a new helper instance and the "ADD" mode.
                                TKSubGridAutoTaskCreation(mContext!!)
                                    .createAutoTaskSubGridItem(
                                        mFormID,
                                        hmapList,
                                        tkSubGrid,
                                        aUniqueID,
                                        aCommonArrayList,
                                        mObjectModule,
                                        "ADD"
                                    )
                            }

                            // Gathers rows whose isLocal value is "1"; these are the same map
                            // objects the adapter holds, so the key removals below change the
                            // adapter's data too.
                            val avavavava =
                                arrayListOf<LinkedHashMap<String, String>>()

                            for (avavav in storedData) {
                                if (avavav.get(Utility.isLocal) == "1") {
                                    avavavava.add(avavav)
                                }
                            }

                            if (avavavava.size > 0) {
                                // Runs before the SET list is built, so file paths written into
                                // the row maps by the attachment step are what the UPDATE stores.
                                addingSubgridAttachments(avavavava, tkSubGrid)

                                // These keys are stripped so they do not become columns in the SET
                                // clause.
                                for (linhashhh in avavavava) {
                                    if (linhashhh.containsKey(Utility.isEdited)) {
                                        linhashhh.remove(Utility.isEdited)
                                    }
                                    if (linhashhh.containsKey("SubgridNewRecord")) {
                                        linhashhh.remove("SubgridNewRecord")
                                    }
                                    if (linhashhh.containsKey("AutoCountNumber")) {
                                        linhashhh.remove("AutoCountNumber")
                                    }
                                    if (linhashhh.containsKey("isDoneVisible")) {
                                        linhashhh.remove("isDoneVisible")
                                    }
                                    if (linhashhh.containsKey("SubgridEditIconRecord")) {
                                        linhashhh.remove("SubgridEditIconRecord")
                                    }
                                    if (linhashhh.containsKey("is_HighLight_")) {
                                        linhashhh.remove("is_HighLight_")
                                    }
                                    if (linhashhh.containsKey("_Done_Click")) {
                                        linhashhh.remove("_Done_Click")
                                    }



                                    // Builds col='value', pairs with single quotes doubled.
                                    // Example: O'Neil is written as 'O''Neil'.
                                    var values = StringBuilder()

                                    for (key: String in linhashhh.keys) {
                                        // The uniqueKey column is kept out of the SET list.
                                        if (key != Utility.uniqueKey) {
                                            values.append(key + "='" + linhashhh.get(key)?.replace("'", "''") + "'")
                                            values.append(",")
                                        }
                                    }

                                    // The table is the subgrid internal name and its key column
                                    // adds "ID". Example: "Items" gives column ItemsID.
                                    val tablename = tkSubGrid.subGrid.internalName
                                    val uniqueIdName = tablename + "ID"

                                    // A row without that column gets "", so the WHERE clause
                                    // compares against an empty ID.
                                    val uniqueID = if (linhashhh[uniqueIdName] != null) {
                                        linhashhh[uniqueIdName]
                                    } else {
                                        ""
                                    }

                                    // Every pair, the last included, ends in a comma, which is why
                                    // the list passes through removeLastChar. Example: UPDATE
                                    // Items SET Qty='2' WHERE ItemsID = 'A1'.
                                    val updateQuery =
                                        "UPDATE " + tablename + " SET " +
                                                TKHelper().removeLastChar(values.toString()) +
                                                " WHERE " + uniqueIdName + " = " + "'" + uniqueID?.replace("'", "''") + "'"

                                    mDBHelper.updateForm(updateQuery)
                                }
                            }

                            // Records whose IDs were collected for this subgrid are linked to the saved parent record
                            if (uniqueIDs.containsKey(tkSubGrid.subGrid.internalName)) {
                                // Second pass over the same subgrid, limited to rows whose IDs
                                // were collected in uniqueIDs.
                                val subgridUUID =
                                    uniqueIDs.get(
                                        tkSubGrid.subGrid.internalName
                                    )

                                if (subgridUUID != null && subgridUUID.size > 0) {

                                    if (storedData.size > 0) {
                                        val tableUUIDKey =
                                            tkSubGrid.subGrid.internalName + "ID"
                                        val dummy = arrayListOf<LinkedHashMap<String, String>>()



                                        // For each collected ID, every row with a matching ID
                                        // column joins dummy; a repeated ID adds the same row
                                        // again, and a row can also already have been updated in
                                        // the local pass.
                                        for (dd in subgridUUID) {
                                            val rr: ArrayList<LinkedHashMap<String, String>> =
                                                arrayListOf<LinkedHashMap<String, String>>()

                                            for (value in storedData) {
                                                // A row without the ID column yields null, and the
                                                // nullable equals gives false, so it is skipped.
                                                if (value.get(tableUUIDKey).equals(dd, true)) {
                                                    rr.add(value)
                                                }
                                            }
                                            if (rr.size > 0) {
                                                dummy.addAll(rr)
                                            }
                                        }

                                        if (dummy.size > 0) {

                                            // Attachments are handled for these rows as well,
                                            // again before their SET lists are built.
                                            addingSubgridAttachments(dummy, tkSubGrid)

                                            for (linhashhh in dummy) {
                                                if (linhashhh.containsKey(Utility.isEdited)) {
                                                    linhashhh.remove(Utility.isEdited)
                                                }
                                                if (linhashhh.containsKey("SubgridNewRecord")) {
                                                    linhashhh.remove("SubgridNewRecord")
                                                }
                                                if (linhashhh.containsKey("AutoCountNumber")) {
                                                    linhashhh.remove("AutoCountNumber")
                                                }
                                                if (linhashhh.containsKey("isDoneVisible")) {
                                                    linhashhh.remove("isDoneVisible")
                                                }
                                                if (linhashhh.containsKey("SubgridEditIconRecord")) {
                                                    linhashhh.remove("SubgridEditIconRecord")
                                                }
                                                if (linhashhh.containsKey("is_HighLight_")) {
                                                    linhashhh.remove("is_HighLight_")
                                                }
                                                if (linhashhh.containsKey("_Done_Click")) {
                                                    linhashhh.remove("_Done_Click")
                                                }

                                                var values = StringBuilder()

                                                for (key: String in linhashhh.keys) {
                                                    if (key != Utility.uniqueKey) {
                                                        values.append(
                                                            key + "='" + linhashhh.get(key)?.replace("'", "''") + "'"
                                                        )
                                                        values.append(",")
                                                    }
                                                }


                                                // Unlike the first pass, these rows are marked local
                                                // and given the parent key.
                                                values.append(
                                                    Utility.isLocal + "=1"
                                                ).append(",")


                                                // The link column is the parent module's internal
                                                // name plus "ID", looked up by parentModuleID ("" if
                                                // absent). Example: parent "Orders" and aUniqueID
                                                // "X1" give OrdersID='X1'.
                                                values.append(
                                                    mDBHelper.getModule(
                                                        "Module",
                                                        tkSubGrid.subGrid.parentModuleID ?: ""
                                                    ).internalName + "ID" + "='" + aUniqueID.replace("'", "''") + "'"
                                                ).append(",")


                                                val tablename = tkSubGrid.subGrid.internalName
                                                val uniqueIdName = tablename + "ID"

                                                val uniqueID = if (linhashhh[uniqueIdName] != null) {
                                                    linhashhh[uniqueIdName]
                                                } else {
                                                    ""
                                                }

                                                val updateQuery =
                                                    "UPDATE " + tablename + " SET " +
                                                            TKHelper().removeLastChar(
                                                                values.toString()
                                                            ) +
                                                            " WHERE " + uniqueIdName + " = " + "'" + uniqueID?.replace("'", "''") + "'"

                                                mDBHelper.updateForm(updateQuery)

                                            }


                                        }
                                    }

                                }
                            }

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Adding attachments for subgrid items
    fun addingSubgridAttachments(
        aChangedValues: List<LinkedHashMap<String, String>>,
        aTKSubgrid: SubLocalList
    ) {
        try {
            // A subgrid with no media fields returns at once and leaves the rows unchanged.
            if (aTKSubgrid.tkSubGridAdapter.mediaFieldName.size > 0) {
                for (value in aChangedValues) {
                    val keys = value.keys
                    for (mt in aTKSubgrid.tkSubGridAdapter.mediaFieldName) {
                        // Only media fields present as keys in the row are handled.
                        if (keys.contains(mt.fieldName)) {
                            val strImg = value.get(mt.fieldName)
                            var newFilePath = ""
                            when (mt.fileType) {

                                "Image" -> {
                                    // Every string contains "", so this branch depends only on the
                                    // value containing "http"; such values keep their text and get
                                    // no new file.
                                    if (value[mt.fieldName]!!.contains("") && value[mt.fieldName]!!.contains(
                                            "http"
                                        )
                                    ) {
                                        newFilePath = ""
                                    } else {
                                        // substringAfterLast returns the whole string when there
                                        // is no dot, so extension is "" only for an empty value or
                                        // one ending in a dot. Example: "/a/b.jpg" gives "jpg".
                                        val extension = value[mt.fieldName]?.substringAfterLast(".")
                                        // A path already containing "<internalName>/" is cleared
                                        // to "" in the row and gets no attachment, so the UPDATE
                                        // writes an empty value for it.
                                        if (value[mt.fieldName]!!.contains(aTKSubgrid.subGrid.internalName + "/")) {
                                            newFilePath = ""
                                            value[mt.fieldName] = ""
                                        } else if (extension == "") {
                                            newFilePath = ""
                                        } else {
                                            // The image is copied under the subgrid internal name
                                            // and the row then holds the new path.
                                            newFilePath = Utility.copyImageandRename(
                                                value[mt.fieldName]!!,
                                                mContext, "",
                                                aTKSubgrid.subGrid.internalName, "", null
                                            )
                                            value[mt.fieldName] = newFilePath
                                        }
                                    }

                                }

                                "Signature" -> {
                                    // Blank values and those containing "storage" or "http" are
                                    // left as they are; any other value is decoded as a bitmap
                                    // string and saved as a file under the fragment module's
                                    // internal name.
                                    if (strImg.isNullOrBlank() || strImg!!.contains("storage") || strImg.contains(
                                            "http"
                                        ) || strImg.contains("https")
                                    ) {
                                        newFilePath = ""
                                    } else {
                                        val signatureBitmap = TKHelper().StringToBitMap(strImg)
                                        newFilePath = Utility.bitmapToFile(
                                            signatureBitmap, mContext, mObjectModule.internalName
                                        )
                                        value[mt.fieldName] = newFilePath
                                    }
                                }

                            }

                            // A fresh upper-case ID is made for every media field, whether or not
                            // an entry follows.
                            val uniqueID = TKHelper().createUniqueId().toUpperCase()


                            val subgridID =
                                value.get(aTKSubgrid.subGrid.internalName + "ID")
                            // Only a newly made file is recorded: library entries for this row's
                            // ID are deleted first, then one entry is built.
                            if (newFilePath.isNotBlank()) {
                                mDBHelper.deleteFileInMobileLibraries(subgridID ?: "", true)

                                val mLibrary = MobileLibraries(
                                    uniqueID,
                                    mDBHelper.getModuleByInternalName(
                                        internalName = aTKSubgrid.subGrid.internalName ?: ""
                                    ).moduleID ?: "",
                                    aTKSubgrid.subGrid.internalName ?: "",
                                    subgridID ?: "",
                                    mt.filedID,
                                    "",
                                    newFilePath,
                                    "0",
                                    true
                                )

                                // Queued in memory only; the database is not written here.
                                attachmentList.add(mLibrary)
                            }




                        }
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls removeRowBasedIsLocal for each key whose subgrid type is Independent or Linked,
     * ignoring case; Embedded and other types are kept, and a null entry fails both checks and is
     * skipped.
     */
    private fun cleaNotSaveSubGridField() {
        try {
            for (key in tkSubGridList.keys) {
                val tkSubGrid = tkSubGridList.get(key)
                if (tkSubGrid?.subGridType.equals(
                        SubGridType.Independent.name,
                        true
                    ) || tkSubGrid?.subGridType.equals(SubGridType.Linked.name, true)
                ) {
                    mDBHelper.removeRowBasedIsLocal(key)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //#endregion


}

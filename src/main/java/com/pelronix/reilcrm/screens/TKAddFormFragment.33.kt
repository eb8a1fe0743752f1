/*
 * Lays out subgrid cells with row and column spans, fills attachment previews for image, document
 * and signature fields, normalises stored field values and registers embedded subgrids.
 * filterSpans reads column widths through mDBHelper and rebuilds filterFieldsList and
 * notCreatList. getEmbeddedViewList first runs applyDefaultFilter so that mSubFilter is set, then
 * hands it to tkEmbededViewList and records the subgrid in embSubGridList and tkSubGridList under
 * its internal name. mDBHelper, tkEmbededViewList and mObjectModule must be initialised before
 * these methods run, and mContext must be non-null for document and signature attachments.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridTotalAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.utils.TKEmbededViewList
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import droidninja.filepicker.fragments.BaseFragment
import java.io.File

class TKAddFormFragment : BaseFragment(), ListenerEmbEdit, Parcelable, EmbeddedSubgridRefresh {
    /**
     * Span start cells, with zero-based row and column indexes; rebuilt from empty on every
     * filterSpans call.
     */
    private var filterFieldsList: LinkedHashSet<Utility.SpanPosition>? = null
    /**
     * Zero-based cells that lie inside another cell's span, so no separate view should be created
     * for them.
     */
    private var notCreatList: LinkedHashSet<Utility.NotCreate>? = null
    /**
     * Query of the first default filter; keeps its previous value when applyDefaultFilter finds no
     * filter.
     */
    private var mSubFilter: String? = null
    private var embSbgRecordID: String? = null

    /**
     * Keyed by subgrid internal name, with a null name mapped to "", so two unnamed subgrids
     * overwrite each other.
     */
    val embSubGridList: HashMap<String, TKEditFormFragment.EmbLocalModal> = HashMap()
    private lateinit var tkEmbededViewList: TKEmbededViewList

    private lateinit var mObjectModule: Module
    private var tkSubGridList: MutableMap<String, Utility.SubLocalList> = HashMap()

    /**
     * The same instance is shared by every SubLocalList built in getEmbeddedViewList.
     */
    private var totalAdapter: TKSubGridTotalAdapter? = null

    private var mContext: Context? = null

    lateinit var mDBHelper: TKDbHelper


    /**
     * Any null or non-numeric span, row or column value throws inside the try, which leaves both
     * lists partly filled. Column example: a field at column 2 with columnSpan 4 gives
     * valueSpannedError 4 - 2 + 1 = 3. The loop visits columns 3 and 4 of the same row, adds their
     * widths and marks them NotCreate(row - 1, 2) and NotCreate(row - 1, 3).
     */
    private fun filterSpans(aFieldList: ArrayList<MobileSubgridField>, subGrid: MobileSubgrid) {
        try {
            var columnsWidth: Float
            val mobileSubgridID = subGrid.mobileSubgridID!!
            val columns = mDBHelper.getSubGridColumns(mobileSubgridID = mobileSubgridID)
            filterFieldsList = linkedSetOf()
            notCreatList = linkedSetOf()
            if (aFieldList.size > 0) {
                // A field spans only when its span value is above 1; a span of 1 is treated as a
                // plain cell.
                val sameColumnList = aFieldList.filter { it.columnSpan!!.toInt() > 1 }
                val sameRowList = aFieldList.filter { it.rowSpan!!.toInt() > 1 }
                if (sameColumnList.isNotEmpty()) {
                    for (filterColumnField in sameColumnList) {
                        columnsWidth = Utility.columnsWidthSubGridView(columns, filterColumnField.columnNo!!)

                        val haveRowNo = aFieldList.filter { it.rowNo == filterColumnField.rowNo }
                            .sortedBy { it.columnNo?.toInt() }
                        val columnSpanNumber = filterColumnField.columnSpan!!.toInt()
                        val columnFieldNumber = filterColumnField.columnNo!!.toInt()
                        // columnSpan is used as the last covered column number, not as a count, so
                        // this is the number of columns from the field up to that column,
                        // inclusive.
                        val valueSpannedError = columnSpanNumber - columnFieldNumber + 1
                        // Columns covered by the span add their width and are not created separately
                        for (i in columnFieldNumber + 1..filterColumnField.columnSpan!!.toInt()) {
                            // Matching compares text with the loop number, so a column stored as
                            // "03" is not found for 3.
                            val filterRowNo = haveRowNo.filter { it.columnNo.equals("$i", true) }
                            if (filterRowNo.isNotEmpty()) {
                                columnsWidth += Utility.columnsWidthSubGridView(columns, filterRowNo[0].columnNo!!)
                                notCreatList?.add(
                                    Utility.NotCreate(
                                        filterRowNo[0].rowNo!!.toInt() - 1,
                                        filterRowNo[0].columnNo!!.toInt() - 1
                                    )
                                )
                            }
                        }
                        filterFieldsList?.add(
                            Utility.SpanPosition(
                                filterColumnField.rowNo!!.toInt() - 1,
                                filterColumnField.columnNo!!.toInt() - 1,
                                valueSpannedError,
                                Utility.SpanType.Column.name,
                                columnsWidth
                            )
                        )
                    }
                }

                if (sameRowList.isNotEmpty()) {
                    for (filterRowField in sameRowList) {
                        // For a row span the covered cells share the field's column, so the width
                        // grows by that same column width once per covered row. Example: rowNo 1
                        // with rowSpan 3 visits rows 2 and 3 and ends with three times the column
                        // width, and a span size of 3.
                        columnsWidth = Utility.columnsWidthSubGridView(columns, filterRowField.columnNo!!)

                        val filterColumnNo = aFieldList.filter { it.columnNo == filterRowField.columnNo }
                            .sortedBy { it.rowNo?.toInt() }
                        var rowSpanNumber = filterRowField.rowSpan!!.toInt()
                        val rowFieldNumber = filterRowField.rowNo!!.toInt()
                        // Rows covered by the span add their width and are not created separately
                        for (i in rowFieldNumber + 1..rowSpanNumber) {
                            val filterRowNo = filterColumnNo.filter { it.rowNo.equals("$i", true) }
                            if (filterRowNo.isNotEmpty()) {
                                columnsWidth += Utility.columnsWidthSubGridView(columns, filterRowNo[0].columnNo!!)
                                notCreatList?.add(
                                    Utility.NotCreate(
                                        filterRowNo[0].rowNo!!.toInt() - 1,
                                        filterRowNo[0].columnNo!!.toInt() - 1
                                    )
                                )
                            }
                        }
                        filterFieldsList?.add(
                            Utility.SpanPosition(
                                filterRowField.rowNo!!.toInt() - 1,
                                filterRowField.columnNo!!.toInt() - 1,
                                filterRowField.rowSpan!!.toInt() - filterRowField.rowNo!!.toInt() + 1,
                                Utility.SpanType.Row.name,
                                columnsWidth
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only printed, and callers get whatever spans were collected before the
            // failure.
            e.printStackTrace()
        }
    }

    private fun allowFileAttach(
        fieldID: String, filePaths: String, aUniqueID: String, aTag: FormTag, aBitmap: Bitmap?, mFieldType: String,
        imgAttachedPreview1: ImageView, tvFileName: TextView, ivFileType: ImageView, linAttachmentDetails: LinearLayout,
        imgPlayIcon: ImageView
    ) {
        // The result only controls whether the image detail row is updated. The preview and the
        // tag value are still set when it is false.
        val isAddedImage = setAttachmentList(
            fieldID, filePaths,
            aUniqueID, aTag,
            aBitmap, mFieldType
        )
        if (mFieldType == "Image") {
            if (isAddedImage) {
                val extensionName = File(filePaths).extension
                // An mp4 file in an image field is shown with the video icon and play overlay, and
                // the display-size setting is skipped.
                if (extensionName == "mp4") {
                    imgPlayIcon.visibility = View.VISIBLE
                    ivFileType.setImageResource(R.drawable.ic_doc_vid)
                } else {
                    imgPlayIcon.visibility = View.GONE
                    ivFileType.setImageResource(R.drawable.ic_doc_img)

                    TKHelper().setImageDisplayType(imgAttachedPreview1, aTag.mDisplaySizeType)
                }
                linAttachmentDetails.visibility = View.VISIBLE
                tvFileName.text = File(filePaths).name
            }

            Utility.setImageUpload(File(filePaths), this, imgAttachedPreview1)
            aTag.mValue = filePaths
        } else if (mFieldType == "Document") {
            Utility.setImageUpload(File(filePaths), this, imgAttachedPreview1)
            linAttachmentDetails.visibility = View.VISIBLE
            // mContext!! throws if the fragment has no stored context.
            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))

            TKHelper().setDocumentIcon(imgAttachedPreview1, ivFileType, File(filePaths).extension)
            aTag.mValue = filePaths
            tvFileName.text = File(filePaths).name
        } else if (mFieldType == "Signature") {
            aBitmap?.let { signatureImage ->
                ivFileType.visibility = View.GONE

                Utility.setImageUploadSignature(signatureImage, null, this, imgAttachedPreview1)
                imgAttachedPreview1.setPadding(10, 5, 10, 5)
                // The text value is only the bitmap's toString; the image itself travels in
                // aTag.bitmap.
                aTag.mValue = signatureImage.toString()
                aTag.bitmap = signatureImage
            }

            linAttachmentDetails.visibility = View.VISIBLE
            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
        }
        // The tag is attached to the preview view in every branch, including an unknown field
        // type.
        imgAttachedPreview1.tag = aTag
    }

    /**
     * Returns "" when the key is missing, the value is null or the value is the literal text
     * "null". For Decimal, BigMoney, SmallMoney and Percentage types the value goes through
     * convertDecimalValue with "0" as the second argument, so an empty value is also passed to
     * that conversion.
     */
    fun setColumnValue(aHashMap: HashMap<String, String?>, aInternalName: String?, aType: String): String {

        var fieldValue = ""
        try {
            // A HashMap accepts a null key, so a null aInternalName is looked up normally.
            fieldValue = if (aHashMap.containsKey(aInternalName)) {
                aHashMap[aInternalName] ?: ""
            } else {
                ""
            }

            try {
                if (fieldValue == "null") {
                    fieldValue = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                if (aType == "Decimal" || aType == "BigMoney" || aType == "SmallMoney" || aType == "Percentage") {
                    fieldValue = TKHelper().convertDecimalValue(fieldValue, "0")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return fieldValue
    }

    /**
     * Builds one AddFormValue per map entry, with a null value stored as "". A null or empty map
     * gives an empty list. The order follows HashMap iteration and is not fixed.
     */
    fun fromEmbSubgridValues(aContact: HashMap<String, String>?): ArrayList<AddFormValue> {
        val aValues = ArrayList<AddFormValue>()
        try {
            if (aContact != null) {
                if (aContact.size > 0) {
                    val mapKeySet = aContact.keys
                    for (fieldName in mapKeySet) {
                        val formValue = AddFormValue()
                        formValue.internalName = fieldName
                        formValue.value = aContact[fieldName] ?: ""
                        aValues.add(formValue)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return aValues
    }

    /**
     * The order of steps matters. The default filter sets mSubFilter, the embedded list is fetched
     * with it, the call's arguments are stored in embSubGridList, the view is filled, and finally
     * a tkSubGridList entry is registered with a fresh adapter and an empty list.
     */
    private fun getEmbeddedViewList(
        aLinkedModuleDetail: Module, aMobileViewDetail: MobileView,
        mobileViewTab: MobileViewTab, aMobileViewListList: ArrayList<MobileViewList>,
        mRecyclerView: RecyclerView, aSubGrid: MobileSubgrid, isAddedItem: Boolean,
        subgridList: ArrayList<MobileViewTab>, tvSubgridTotaledit: EditText, viewBg: View, ivSubGridTotal: ImageView
    ) {
        try {
            // The filter is built from mObjectModule, not from aLinkedModuleDetail.
            applyDefaultFilter(aMobileViewListList, mObjectModule)

            val embeddedFilterList = tkEmbededViewList.getEmbeddedViewList(
                aLinkedModuleDetail, aMobileViewDetail, mobileViewTab,
                aMobileViewListList, aSubGrid, embSbgRecordID, mObjectModule, mSubFilter
            )

            // Keeps every argument of this call, including the views, under the subgrid's internal
            // name.
            val embSGModal = TKEditFormFragment.EmbLocalModal(
                aLinkedModuleDetail,
                aMobileViewDetail,
                mobileViewTab,
                aMobileViewListList,
                mRecyclerView,
                aSubGrid,
                isAddedItem,
                subgridList,
                tvSubgridTotaledit,
                viewBg,
                ivSubGridTotal
            )
            embSubGridList[aSubGrid.internalName ?: ""] = embSGModal

            setEmbeddedView(
                embeddedFilterList, aLinkedModuleDetail, aMobileViewListList, aMobileViewDetail,
                subgridList, mRecyclerView, aSubGrid, isAddedItem
            )
            // Registered only after setEmbeddedView returns, so an exception there leaves no entry
            // in tkSubGridList while the embSubGridList entry remains.
            tkSubGridList[aSubGrid.internalName ?: ""] =
                Utility.SubLocalList(
                    TKSubGridAdapter(), Utility.SubGridType.Embedded.name, aSubGrid, mRecyclerView,
                    ArrayList(), "",
                    totalAdapter = totalAdapter,
                    tvSubgridTotaledit = tvSubgridTotaledit,
                    viewBg = viewBg,
                    tvSubgridTotal = null,
                    ivSubGridTotal = ivSubGridTotal
                )
        } catch (e: Exception) {
            // Any failure, including an empty view list in applyDefaultFilter, skips all remaining
            // steps and is only printed.
            e.printStackTrace()
        }
    }

    /**
     * Only the first MobileViewList and the first filter's query are used. An empty list throws,
     * and so does a fragment with no activity, because of activity!!.
     */
    private fun applyDefaultFilter(aMobileViewListList: ArrayList<MobileViewList>, linkedModule: Module) {
        val aFilterViewList = TKFilterFunction(activity!!).getFilterViewList(
            aMobileViewListList[0],
            linkedModule.internalName!!
        )
        if (aFilterViewList.isNotEmpty()) {
            mSubFilter = aFilterViewList[0].aFinalQuery
        }
    }


}

/*
 * Pushes every field view of a dynamically built form layout through setAttachmentView, passing
 * the current field's FormTag, the photo and document path lists and an optional bitmap.
 * setImageUploadPreviewMultiple goes down through sections, parent layouts and both columns of
 * each two-column row. setImageUploadPreviewSingle stops at the direct children of each section's
 * parent layout. Both read myDynamicLAY, so the form must be built into it before either runs.
 */
package com.pelronix.reilcrm.screens

import android.graphics.Bitmap
import android.os.Parcelable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.FormTag

/**
 * Walks the dynamic form layout and hands each field view to the attachment
 * preview setup for image and document uploads.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {

    /**
     * Root of the built form; each direct child is one section. Reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var myDynamicLAY: LinearLayout

    /**
     * The preview methods take parameters with these same names, so inside them the names refer to
     * the arguments, not to these fields.
     */
    private var photoPaths: ArrayList<String>? = null
    private var docPaths: ArrayList<String>? = null

    private fun setImageUploadPreviewMultiple(
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>,
        aBitmap: Bitmap? = null
    ) {
        val dynamicViewCount = myDynamicLAY.childCount

        // A new list is made on each call and shared by every setAttachmentView call in this
        // traversal, so it spans the whole form but is not kept between calls.
        val filePaths: ArrayList<String> = arrayListOf()

        for (dynamicViewNo in 0 until dynamicViewCount) {
            //Child tabs has COL 1 and COL 2
            val dynamicChildView = myDynamicLAY.getChildAt(dynamicViewNo)
            val currentSectionName =
                dynamicChildView.findViewById<TextView>(R.id_2.parent_form_section)
            // The cast throws ClassCastException unless the section title's tag is a FormTag.
            val fieldTagDetailList = currentSectionName.tag as FormTag
            val dynamicParentLayout =
                dynamicChildView!!.findViewById<LinearLayout>(R.id_2.dynamic_parent_layout)
            val dynamicSubChildCount = dynamicParentLayout.childCount
            for (dynamicSubChild in 0 until dynamicSubChildCount) {
                val dynamicSubChildView = dynamicParentLayout.getChildAt(dynamicSubChild)
                // Every parent-layout child must hold this two-column section with both columns,
                // or the childCount reads below fail with a null view.
                val columnView = dynamicSubChildView.findViewById<LinearLayout>(
                    R.id_2.form_two_column_section
                )
                val columnOne = columnView.findViewById<LinearLayout>(
                    R.id_2.form_column_one
                )
                val columnTwo = columnView.findViewById<LinearLayout>(
                    R.id_2.form_column_two
                )
                val colOneCount = columnOne.childCount
                val colTwoCount = columnTwo.childCount
                // Column one is handled before column two, so fields reach setAttachmentView in
                // that order within each row.
                setSubchildValue1(
                    colOneCount,
                    columnOne,
                    currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    filePaths
                )
                setSubchildValue1(
                    colTwoCount,
                    columnTwo,
                    currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    filePaths
                )
            }
        }
    }

    /**
     * Used for either column. It takes the count as a parameter instead of reading it here.
     */
    private fun setSubchildValue1(
        aColOneCount: Int,
        aColumnOne: LinearLayout,
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>,
        aBitmap: Bitmap?,
        filePaths: ArrayList<String>
    ) {
        // With a count of 3, children 0, 1 and 2 are passed on. A count of 0 makes no calls.
        for (colOne in 0 until aColOneCount) {
            val subChildView = aColumnOne.getChildAt(colOne)
            setAttachmentView(
                filePaths, currentFieldTagDetails,
                photoPaths,
                docPaths,
                aBitmap,
                subChildView
            )
        }
    }


    /**
     * Treats each child of a section's parent layout as the field itself, with no column lookup
     * and no FormTag cast on the section title.
     */
    private fun setImageUploadPreviewSingle(
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>,
        aBitmap: Bitmap? = null
    ) {

        val filePaths: ArrayList<String> = arrayListOf()
        //Single looks only for parent layout
        val dynamicViewCount = myDynamicLAY.childCount
        for (dynamicViewNo in 0 until dynamicViewCount) {
            val dynamicChildView = myDynamicLAY.getChildAt(dynamicViewNo)
            val dynamicParentLayout =
                dynamicChildView.findViewById<LinearLayout>(R.id_2.dynamic_parent_layout)
            val bindingColumnCount = dynamicParentLayout.childCount

            // The child count is read once before the loop.
            for (bindingCol in 0 until bindingColumnCount) {
                val bindingColView = dynamicParentLayout.getChildAt(bindingCol)
                setAttachmentView(
                    filePaths, currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    bindingColView
                )
            }
        }
    }

}

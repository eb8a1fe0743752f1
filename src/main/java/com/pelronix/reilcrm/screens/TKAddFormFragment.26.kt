/*
 * Receives results from camera, gallery and file pickers and turns them into attachment previews
 * on a dynamically built form. onActivityResult dispatches on the request code: codes 210 and 211
 * hand their results to a TKSubGridFields instance, while the other codes refresh the fragment's
 * photoPaths or docPaths lists and then walk the form's view tree. The walk goes from myDynamicLAY
 * into each section's dynamic_parent_layout, then either to each row directly or into each row's
 * two columns, and hands every leaf view to setAttachmentView. photoPaths and docPaths are fields
 * kept across results, so a later photo result still carries the last chosen document, and the
 * reverse. myDynamicLAY, currentFieldTagDetails and, for capture results, mediaFile must be
 * assigned before a result arrives.
 */
package com.pelronix.reilcrm.screens

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.utils.Logger
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.google.gson.Gson
import com.vincent.filepicker.filter.entity.NormalFile
import droidninja.filepicker.fragments.BaseFragment
import java.io.File

class TKAddFormFragment : BaseFragment(), Parcelable,
    ListenerEmbEdit, EmbeddedSubgridRefresh {


    /**
     * Root container whose children are form sections. Both preview walks read its current
     * children, so it must be initialized and populated before any file result is handled, or the
     * lateinit access throws and the exception is caught in onActivityResult.
     */
    lateinit var myDynamicLAY: LinearLayout

    private var formType = 0
    /**
     * The field whose attachment is being chosen. Its formType, "1" or "2", picks the
     * single-column or two-column preview walk, and it must be set before a picker is launched
     * because every non-subgrid result reads it.
     */
    private lateinit var currentFieldTagDetails: FormTag
    /**
     * Target for request codes 210 and 211. It is dereferenced with !!, so if it is null the call
     * throws, the catch prints the trace, and nothing else happens.
     */
    private var tKSubGridFields: TKSubGridFields? = null

    /**
     * Codes 257 and 513 read this file's path instead of anything in the Intent, so it must be
     * assigned before the capture starts.
     */
    private lateinit var mediaFile: File

    private val mLogger = Logger()

    /**
     * Latest chosen document and photo paths. Each result replaces only its own list, so a
     * document pick keeps the previously chosen photos in the preview, and a photo pick keeps the
     * previous document.
     */
    private var docPaths = ArrayList<String>()
    private var photoPaths = ArrayList<String>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every branch catches its own exceptions and only prints them. A missing extra, a null
        // formType or an uninitialized lateinit field therefore leaves the form unchanged instead
        // of crashing.
        when (requestCode) {


            /**
             * Capture From Camera Dynamic Subgrid
             * */
            210 -> try {
                when {
                    resultCode == RESULT_OK -> {
                        val updatedFilePaths = ArrayList<String>()
                        tKSubGridFields!!.updateImageToSubgridField(
                            210,
                            updatedFilePaths
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            /**
             * Pick From Gallery Dynamic Subgrid
             * */
            211 -> try {
                when {
                    resultCode == RESULT_OK -> if (data != null) {
                        val updatedFilePaths = ArrayList<String>()
                        // Copies the "SELECTED_PHOTOS" extra. If the key is absent, the !! throws
                        // and the catch leaves the subgrid untouched.
                        updatedFilePaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)
                        tKSubGridFields!!.updateImageToSubgridField(
                            211,
                            updatedFilePaths
                        )
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            233 -> try {

                if (resultCode == RESULT_OK && data != null) {

                    // A fresh list replaces the previous selection instead of appending to it, so
                    // picking twice shows only the second set. docPaths is left as it was.
                    photoPaths = ArrayList()
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)

                    // Values other than "1" and "2" match no branch, and nothing is previewed. A
                    // null formType throws and is caught below.
                    when (currentFieldTagDetails.formType!!) {

                        "1" -> setImageUploadPreviewSingle(
                            currentFieldTagDetails,
                            photoPaths,
                            docPaths
                        )
                        "2" -> setImageUploadPreviewMultiple(
                            currentFieldTagDetails,
                            photoPaths,
                            docPaths
                        )
                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            257 -> try {
                when {
                    resultCode == RESULT_OK -> {
                        photoPaths = ArrayList()
                        val updatedImageFilePaths = ArrayList<String>()
                        // The captured path comes from mediaFile, which is why this branch never
                        // checks data for null.
                        updatedImageFilePaths.add(mediaFile.path)
                        photoPaths.addAll(updatedImageFilePaths)

                        // Serialized only for logging. For example, one capture logs a one-element
                        // JSON array holding the file path.
                        val photoPathJArray = Gson().toJson(photoPaths)
                        mLogger.e("PHOTO_PATHS", photoPathJArray)

                        when (currentFieldTagDetails.formType!!) {
                            "1" -> setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths
                            )
                            "2" -> setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths
                            )
                        }

                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            513 -> try {
                when {
                    resultCode == RESULT_OK -> {

                        // Same handling as 257, without the log: photoPaths becomes exactly the
                        // one mediaFile path.
                        photoPaths = ArrayList()
                        val updatedImageFilePaths = ArrayList<String>()
                        updatedImageFilePaths.add(mediaFile.path)

                        photoPaths.addAll(updatedImageFilePaths)

                        when (currentFieldTagDetails.formType!!) {
                            "1" -> setImageUploadPreviewSingle(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths
                            )
                            "2" -> setImageUploadPreviewMultiple(
                                currentFieldTagDetails,
                                photoPaths,
                                docPaths
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Unlike the other branches, the result check sits outside the try, so a cancelled
            // pick skips the whole block.
            1024 -> if (resultCode == RESULT_OK && data != null) {

                try {
                    docPaths = ArrayList()
                    val updatedDocFilePaths = ArrayList<String>()
                    val filePhotos =
                        data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
                    // Only the first picked file is kept. An empty list throws
                    // IndexOutOfBoundsException and a missing extra fails the !!, and both are
                    // caught below, with docPaths already reset to empty.
                    updatedDocFilePaths.add(filePhotos!![0].path)
                    docPaths.addAll(updatedDocFilePaths)

                    when (currentFieldTagDetails.formType!!) {
                        "1" -> setImageUploadPreviewSingle(
                            currentFieldTagDetails,
                            photoPaths,
                            docPaths
                        )
                        "2" -> setImageUploadPreviewMultiple(
                            currentFieldTagDetails,
                            photoPaths,
                            docPaths
                        )
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }


    /**
     * Sets up the preview of selected images/docs in the two-column sections of the form
     */
    private fun setImageUploadPreviewMultiple(
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>, aBitmap: Bitmap? = null
    ) {

        val formParenChildCnt = myDynamicLAY.childCount

        // One list is shared by every setAttachmentView call in this pass, so whatever those calls
        // add to it accumulates across all sections and columns.
        val filePaths = ArrayList<String>()
        for (i in 0 until formParenChildCnt) {

            val child = myDynamicLAY.getChildAt(i)

            val mParentFormSection = child.findViewById<TextView>(R.id.parent_form_section)
            // Every section header must carry a FormTag as its tag. Any other tag, including null,
            // makes this cast throw, which ends the walk in the caller's catch.
            val formTag = mParentFormSection.tag as FormTag

            val mDynamicParentLayout =
                child.findViewById<View>(R.id.dynamic_parent_layout) as LinearLayout
            val subChildCnt = mDynamicParentLayout.childCount

            // Worked example: 2 sections, each with 3 rows whose columns hold 2 and 1 views, give
            // 2 × 3 × (2 + 1) = 18 setAttachmentView calls.
            for (j in 0 until subChildCnt) {

                val subChild = mDynamicParentLayout.getChildAt(j)

                // Every row must contain these column ids. A missing id gives null, and the
                // non-null cast throws.
                val formSection = subChild.findViewById<View>(R.id.form_two_column_section)
                val mFormTwoColumnSection = formSection as LinearLayout
                val mFormColumn1 =
                    mFormTwoColumnSection.findViewById<View>(R.id.form_column_one) as LinearLayout
                val mFormColumn2 =
                    mFormTwoColumnSection.findViewById<View>(R.id.form_column_two) as LinearLayout

                val columnCnt1 = mFormColumn1.childCount
                val columnCnt2 = mFormColumn2.childCount

                setSubchildValue1(
                    columnCnt1,
                    mFormColumn1,
                    currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    filePaths
                )
                // The second column goes through the same helper, so within each row column one's
                // views are visited before column two's.
                setSubchildValue1(
                    columnCnt2,
                    mFormColumn2,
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
     * Visits the first aColOneCount children of a single column and serves both columns. The
     * caller passes that column's childCount, so every child is visited.
     */
    private fun setSubchildValue1(
        aColOneCount: Int, aColumnOne: LinearLayout, currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>, docPaths: ArrayList<String>,
        aBitmap: Bitmap?, filePaths: ArrayList<String>
    ) {

        var subChild: View
        for (i in 0 until aColOneCount) {
            subChild = aColumnOne.getChildAt(i)
            this.setAttachmentView(
                filePaths,
                currentFieldTagDetails,
                photoPaths,
                docPaths,
                aBitmap,
                subChild
            )
        }

    }

    /**
     * Sets up the preview of selected images/docs in the single-column sections of the form
     */
    private fun setImageUploadPreviewSingle(
        currentFieldTagDetails: FormTag,
        photoPaths: ArrayList<String>,
        docPaths: ArrayList<String>, aBitmap: Bitmap? = null
    ) {

        // Uses the same shared filePaths list as the two-column walk, but each row goes to
        // setAttachmentView whole, with no section-tag or column lookup.
        val filePaths = ArrayList<String>()
        val formParenChildCnt = myDynamicLAY.childCount
        for (i in 0 until formParenChildCnt) {

            val child = myDynamicLAY.getChildAt(i)
            val mDynamicParentLayout =
                child.findViewById<View>(R.id.dynamic_parent_layout) as LinearLayout
            val subChildCnt = mDynamicParentLayout.childCount

            for (j in 0 until subChildCnt) {
                // The row view itself is the leaf here, so 2 sections of 3 rows give 6 calls.
                val subChild = mDynamicParentLayout.getChildAt(j)
                this.setAttachmentView(
                    filePaths,
                    currentFieldTagDetails,
                    photoPaths,
                    docPaths,
                    aBitmap,
                    subChild
                )
            }

        }

    }

}

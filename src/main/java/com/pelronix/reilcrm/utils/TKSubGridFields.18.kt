package com.pelronix.reilcrm.utils

import android.content.Context
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.subgrid.FieldLookupListener
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.screens.TKAddFormFragment
import com.pelronix.reilcrm.screens.TKEditFormFragment
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField
import java.io.File

class TKSubGridFields: CommonValues {

    private var mContext: Context? = null
    private var subGridFieldsList: MutableMap<String, java.util.ArrayList<MobileSubgridField>>? = null
    var mActionColorCode: String = ""
    var mFragment: Fragment? = null
    var mFieldLookupListener: FieldLookupListener? = null

    fun allowFileAttach(fieldID: String?,
                        filePaths: String,
                        aUniqueID: String,
                        aTag: FormTag,
                        aBitmap: Bitmap?,
                        mFieldType: String,
                        imgAttachedPreview1: ImageView,
                        tvFileName: TextView,
                        ivFileType: ImageView,
                        linAttachmentDetails: LinearLayout,
                        imgPlayIcon : ImageView,
                        itemValue: HashMap<String, String>) {
        // Each field type writes a different set of itemValue keys; only the Image and signed
        // Signature paths stamp ModifiedOn and ModifiedBy.
        if (mFieldType == "Image") {
            val type = File(filePaths).extension
            // The extension check is case-sensitive, so "MP4" takes the image path.
            if (type == "mp4") {
                imgPlayIcon.visibility = View.VISIBLE
                ivFileType.setImageResource(R.drawable.ic_doc_vid)
            } else {
                TKHelper().setImageDisplayType(imgAttachedPreview1, aTag.mDisplaySizeType)
                imgPlayIcon.visibility = View.GONE
                ivFileType.setImageResource(R.drawable.ic_doc_img)
            }
            linAttachmentDetails.visibility = View.VISIBLE
            tvFileName.text = File(filePaths).name
            // With no form fragment set, a new detached Fragment is passed instead.
            Utility.setImageUpload(File(filePaths), mFragment ?: Fragment(), imgAttachedPreview1)
            aTag.mValue = filePaths
            var fName = aTag.internalName

            // The field's own key is only overwritten if the row already holds it; no new key is
            // added.
            if(itemValue.containsKey(fName)){
                itemValue.put(fName ?: "",aTag.mValue!!)
            }
            val strsavedDate: String = TKHelper().getUTCTime()
            val aLocal = TKPrefs.getObject<LoginResponse.Logins>("Login_object", LoginResponse.Logins::class.java)
            // Throws if no "Login_object" login has been saved or it has no userID.
            var userID = aLocal?.userID!!
            itemValue.put(Utility.isEdited,"1")
            itemValue.put("ModifiedOn",strsavedDate)
            itemValue.put("ModifiedBy",userID)
        } else if (mFieldType == "Document") {
            Utility.setImageUpload(File(filePaths), mFragment ?: Fragment(), imgAttachedPreview1)
            linAttachmentDetails.visibility = View.VISIBLE
            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.border_line)
            tvFileName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
            TKHelper().setDocumentIcon(imgAttachedPreview1, ivFileType, File(filePaths).extension)
            aTag.mValue = filePaths
            tvFileName.text = File(filePaths).name
            itemValue.put(Utility.isEdited,"1")
        } else if (mFieldType == "Signature") {
            // With a null bitmap, nothing is stored and only the layout below is shown.
            if (aBitmap != null) {
                ivFileType.visibility = View.GONE
                Utility.setImageUploadSignature(aBitmap, null, null, imgAttachedPreview1, mFragment ?: Fragment())
                imgAttachedPreview1.setPadding(10, 5, 10, 5)
                // mValue keeps aBitmap.toString(), while the row map gets the
                // TKHelper().BitMapToString result.
                aTag.mValue = aBitmap.toString()
                aTag.setBitmap(aBitmap)
                var fName = aTag.internalName
                if(itemValue.containsKey(fName)){
                    itemValue.put(fName ?: "",TKHelper().BitMapToString(aBitmap))
                }
                val strsavedDate: String = TKHelper().getUTCTime()
                val aLocal = TKPrefs.getObject<LoginResponse.Logins>("Login_object", LoginResponse.Logins::class.java)
                var userID = aLocal?.userID!!
                itemValue.put(Utility.isEdited,"1")
                itemValue.put("ModifiedOn",strsavedDate)
                itemValue.put("ModifiedBy",userID)
            }

            // Runs for a Signature field even when aBitmap is null.
            linAttachmentDetails.visibility = View.VISIBLE
            linAttachmentDetails.background = ContextCompat.getDrawable(mContext!!, R.drawable.md_transparent)
        }
        // isLocal is set to "1" only when the row already has that key.
        if(itemValue.containsKey(Utility.isLocal)){
            itemValue.put(Utility.isLocal,"1")
        }
        // Set for every field type, even when no branch above matched.
        imgAttachedPreview1.tag = aTag
    }

    fun setSubgridFieldsList(subGridFieldsList: MutableMap<String, java.util.ArrayList<MobileSubgridField>>) {
        this.subGridFieldsList = subGridFieldsList
    }


    fun setLookUpLocalData(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        tkSubGridFields: TKSubGridFields,
        mobileSubgrid: MobileSubgrid?,
        uniQueID: String?,
        tkSubGridAdapter: TKSubGridAdapter,
        adapterPosition: Int,
        subGridFields: ArrayList<MobileSubgridField>,
        subGridType: String?,
        isMultiselect: String?,
        itemValue: java.util.HashMap<String, String>,
    ): SubGridLookUpLocal {
       return SubGridLookUpLocal(aSpinnerLAY,
           aSpinnerEDT,
           tkSubGridFields,
           mobileSubgrid,
           uniQueID,
           tkSubGridAdapter,
           adapterPosition,
           subGridFields,
           subGridType, isMultiselect, itemValue)
    }

    fun setActionColorCode(aActionColorCode: String) {
        this.mActionColorCode = aActionColorCode
    }

    fun setFieldLookupListener(aFieldLookupListener: FieldLookupListener) {
        this.mFieldLookupListener = aFieldLookupListener
    }

    /**
     * A null argument keeps the current fragment; the add and edit setters share mFragment, so the
     * last non-null call wins.
     */
    fun setTkAddFormFragmentInstant(tkAddFormFragment: TKAddFormFragment?) {
        if (tkAddFormFragment != null) {
            this.mFragment = tkAddFormFragment
        }
    }

    fun setTkEditFormFragmentInstant(tkEditFormFragment: TKEditFormFragment?) {
        if (tkEditFormFragment != null) {
            this.mFragment = tkEditFormFragment
        }
    }

    // Appends " (symbol)" to the hint, drawn in the gray font colour.
    private fun addSymbolHint(textInputLayout: TextInputLayout, aSymbolText: String) {
        var stringBuilder: SpannableStringBuilder = SpannableStringBuilder()
        stringBuilder.append(textInputLayout.hint)
        // Kotlin evaluates arguments left to right, so the start is the length before the append
        // and the end is the length after it. Only " (symbol)" gets the gray span.
        stringBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(textInputLayout.context, R.color.gray_font)), stringBuilder.length,
            stringBuilder.append(" (").append(aSymbolText).append(")")
                .length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textInputLayout.hint = SpannedString(stringBuilder)
    }

    fun imageLabelCreation(aFiledType: Field,
                           aImageLabelText: AppCompatTextView,
                           aImageLabelImage: AppCompatImageView,
                           aSubGrid: MobileSubgrid) {
        try {
            aImageLabelText.text = aFiledType.fieldName ?: ""
            var filePath = aFiledType.htmlTextDescription ?: ""

            // isBlank already covers the empty case. Glide is given the empty path, so the view
            // ends on ic_no_image.
            if (filePath.isEmpty() or filePath.isBlank()) {
                Glide.with(mContext!!)
                    .load(filePath)
                    .fitCenter()
                    .placeholder(R.drawable.ic_no_image)
                    .error(R.drawable.ic_no_image)
                    .into(aImageLabelImage)

            } else {
                // A non-empty path without an "http" prefix loads nothing, and the view keeps its
                // previous image.
                if (filePath.startsWith("http", ignoreCase = true)) {

                    // The file name is the text after the last '/', so a URL ending in
                    // "/a/logo.png" gives "logo.png".
                    val index = filePath.lastIndexOf('/');
                    val t = index + 1;
                    val fileName = filePath.substring(t);
                    val fileType = TKHelper().getFileType(fileName)
                    // Non-image files leave the image view unchanged.
                    if (fileType.equals("image",true) ) {
                        val mPath = TKHelper().getPathFromHttpUrl(aSubGrid.internalName.orEmpty(), fileName, mContext!!)
                        // An empty or blank local path means no copy is stored for this subgrid,
                        // and ic_no_image is shown.
                        if (mPath.equals("") || mPath.isEmpty() || mPath.isBlank()) {
                            Glide.with(mContext!!)
                                .load(R.drawable.ic_no_image)
                                .fitCenter()
                                .into(aImageLabelImage)
                        } else {
                            aImageLabelImage.scaleType = ImageView.ScaleType.FIT_CENTER
                            aImageLabelImage.adjustViewBounds = true

                            Glide.with(mContext!!).load(File(mPath)).placeholder(R.drawable.ic_no_image)
                                .error(R.drawable.ic_no_image).into(aImageLabelImage)
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Errors are printed and swallowed, and the label text set above stays.
            e.printStackTrace()
        }
    }

}

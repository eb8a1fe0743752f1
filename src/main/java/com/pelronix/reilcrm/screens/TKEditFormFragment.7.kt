/*
 * Fills in the views of one form field of a CRM record screen from that field's metadata
 * (MobileFormField, Field and FieldSubType) and the record's stored values. It covers indicator
 * badges, read-only labels shown as WebViews or TextViews, image labels and auto-increment inputs.
 * Most helpers build a FormTag from the same metadata and attach it to the view's tag, then set
 * text or content and visibility. Shared state is mContext and mObjectModule, which must be set
 * before the helpers run, and the two hide flags. Each helper other than autoIncrementCreation
 * catches and prints any exception, so a failure leaves its views partly set.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Parcelable
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.ScrollWebView
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.HashMap

/**
 * Besides being a Fragment, the class implements search-query, embedded-subgrid refresh,
 * embedded-edit and edit-back callbacks, and Parcelable.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener, EmbeddedSubgridRefresh,
    Parcelable,
    ListenerEmbEdit, onEditBack {

    /**
     * The helpers dereference this with !!, so it must be non-null before they run; otherwise the
     * NullPointerException is caught and printed and the view keeps its current content.
     */
    private var mContext: Context? = null
    /**
     * Read only by imageLabelCreation, which passes its internalName (or an empty string) to
     * resolve a stored file path; reading it before assignment throws and falls into that method's
     * catch.
     */
    private lateinit var mObjectModule: Module

    /**
     * These two flags decide whether fields marked isHiddenField == "1" are set to GONE; when both
     * are false, no field is ever hidden, and no helper here makes a view VISIBLE again.
     */
    private var isHiddenAllField = false
    private var isHiddenOnlySelectedField = false


    /**
     * Shows a disabled, read-only indicator whose text and coloured circle come from the map that
     * TKHelper().GenericInidcator builds out of kPIValue; isLocal matters only when that map is
     * empty.
     */
    private fun setGenericIndicator(
        genericIndicatorEdt: TextInputEditText, genericIndicatorTL: TextInputLayout,
        aMobileFormField: MobileFormField, kPIValue: String, isLocal: String
    ) {
        try {
            genericIndicatorEdt.isEnabled = false
            genericIndicatorTL.hint = aMobileFormField.fieldName ?: ""

            // The map is read by its "Name" and "Color" keys.
            val kpiMap = TKHelper().GenericInidcator(kPIValue)
            // The default circle is drawn first, so it stays in place when the map is empty, has
            // no usable Color, or parsing fails.
            setDefaultColor(genericIndicatorEdt)

            // Example: a map of {Name=High, Color=#ff0000} sets the text to High and replaces the
            // circle with a tinted copy; a map without Name shows N / A.
            if (kpiMap.size > 0) {
                genericIndicatorEdt.setText(if (kpiMap.containsKey("Name")) kpiMap["Name"].toString() else "N / A")
                if (kpiMap.containsKey("Color") && !kpiMap["Color"].isNullOrBlank()) {
                    val unwrappedDrawable =
                        ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)
                    val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable!!)
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse; the catch below then leaves the text already set and the default
                    // circle.
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(kpiMap["Color"]))
                    DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
                    genericIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        wrappedDrawable,
                        null
                    )
                }
            }
            else
            {
                // An empty map gives N / A only when isLocal is blank; otherwise the text already
                // in the field is kept.
                if (isLocal.isNullOrBlank()) {
                    genericIndicatorEdt.setText("N / A")
                }
            }

            // Both branches apply the same test, so either flag hides the layout and edit text of
            // a field marked "1".
            if (isHiddenAllField) {
                if (aMobileFormField.isHiddenField == "1") {
                    genericIndicatorTL.visibility = View.GONE
                    genericIndicatorEdt.visibility = View.GONE
                }
            } else if (isHiddenOnlySelectedField) {
                if (aMobileFormField.isHiddenField == "1") {
                    genericIndicatorTL.visibility = View.GONE
                    genericIndicatorEdt.visibility = View.GONE
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Draws the ic_white_circle drawable at the end of the text, wrapped and tinted with a fixed
     * colour in SRC_IN mode so the tint replaces the drawable's own colour.
     */
    private fun setDefaultColor(genericIndicatorEdt: TextInputEditText) {
        try {
            val unwrappedDrawable =
                ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)
            val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable!!)
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#bfbfbf"))
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
            genericIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                wrappedDrawable,
                null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Picks the view for a read-only label by sub-type: MultiLineLable uses the WebView container
     * and SingleLineLable uses the TextView. Any other sub-type leaves every visibility as it was.
     */
    private fun nonEditLabelCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aNonEditAutoGrowWebview: WebView,
        aSingleLineLabel: TextView,
        aNonEditWebview: ScrollWebView,
        aRlWebviewLayout: LinearLayout
    ) {
        try {

            if (aFiledSubType.internalName == "MultiLineLable") {
                aSingleLineLabel.visibility = View.GONE
                aRlWebviewLayout.visibility = View.VISIBLE

                // Only "1" selects the auto-grow WebView; any other value, including null, gives
                // the fixed one with a minimum height.
                if (aMobileFormField.isAllowAutoGrow == "1") {
                    aNonEditWebview.visibility = View.GONE
                    aNonEditAutoGrowWebview.visibility = View.VISIBLE
                    nonEditableAutoGrowMultiLinelabelCreation(
                        aMobileFormField, aFiledType, aFiledSubType, aNonEditAutoGrowWebview
                    )
                } else {

                    aNonEditWebview.visibility = View.VISIBLE
                    aNonEditAutoGrowWebview.visibility = View.GONE
                    nonEditableMultiLinelabelCreation(
                        aMobileFormField, aFiledType, aFiledSubType, aNonEditWebview
                    )
                }
            } else if (aFiledSubType.internalName == "SingleLineLable") {
                // Both WebViews are also hidden, so only the single-line TextView shows.
                aRlWebviewLayout.visibility = View.GONE
                aSingleLineLabel.visibility = View.VISIBLE

                aNonEditWebview.visibility = View.GONE
                aNonEditAutoGrowWebview.visibility = View.GONE
                nonEditableSingleLinelabelCreation(
                    aMobileFormField, aFiledType, aFiledSubType, aSingleLineLabel
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Renders the field's HTML description in a WebView sized to its content.
     */
    private fun nonEditableAutoGrowMultiLinelabelCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aNonEditAutoGrowWebview: WebView
    ) {
        try {
            val formTag = FormTag()
            formTag.setFieldName(aMobileFormField.fieldName)
            formTag.setInternalName(aFiledType.internalName)
            formTag.setMFieldType(aFiledSubType.internalName)
            formTag.setCommaSeparate(aFiledType.isCommaSeperated)
            formTag.setMReadOnly(aFiledType.isReadOnly)
            formTag.setFormType(aFiledType.isReadOnly)

            aNonEditAutoGrowWebview.tag = formTag
            // WRAP_CONTENT height lets the view grow with the loaded page instead of scrolling
            // inside a fixed box.
            aNonEditAutoGrowWebview.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            aNonEditAutoGrowWebview.settings.builtInZoomControls = false
            aNonEditAutoGrowWebview.settings.loadWithOverviewMode = false
            aNonEditAutoGrowWebview.settings.useWideViewPort = true
            // Unlike the fixed multi-line label, the description first goes through
            // convertTextToHTML; a null description becomes an empty string.
            val htmlData = TKHelper().convertTextToHTML(aFiledType.htmlTextDescription ?: "")
            aNonEditAutoGrowWebview.loadDataWithBaseURL(
                null,
                htmlData,
                null,
                "text/html; charset=UTF-8",
                null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Fixed-size counterpart of the auto-grow label: the WebView gets a minimum height and a
     * vertical scroll bar, and the raw description is loaded without convertTextToHTML.
     */
    private fun nonEditableMultiLinelabelCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aNonEditWebview: WebView
    ) {
        try {
            val formTag = FormTag()
            formTag.setFieldName(aMobileFormField.fieldName)
            formTag.setInternalName(aFiledType.internalName)
            formTag.setMFieldType(aFiledSubType.internalName)
            formTag.setCommaSeparate(aFiledType.isCommaSeperated)
            formTag.setMReadOnly(aFiledType.isReadOnly)
            formTag.setFormType(aFiledType.isReadOnly)

            aNonEditWebview.tag = formTag
            // The minimum height comes from TKHelper.DpFromPx applied to 120.
            aNonEditWebview.minimumHeight = TKHelper.DpFromPx(mContext!!, 120)
            aNonEditWebview.settings.builtInZoomControls = false
            aNonEditWebview.isVerticalScrollBarEnabled = true
            aNonEditWebview.settings.loadWithOverviewMode = false
            aNonEditWebview.settings.useWideViewPort = true

            aNonEditWebview.loadDataWithBaseURL(
                null, aFiledType.htmlTextDescription ?: "",
                null, "text/html; charset=UTF-8", null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows the description as styled text in a plain TextView.
     */
    private fun nonEditableSingleLinelabelCreation(
        aMobileFormField: MobileFormField,
        aFiledType: Field,
        aFiledSubType: FieldSubType,
        aSingleLineLabel: TextView
    ) {
        try {
            val formTag = FormTag()
            formTag.setFieldName(aMobileFormField.fieldName)
            formTag.setInternalName(aFiledType.internalName)
            formTag.setMFieldType(aFiledSubType.internalName)
            formTag.setCommaSeparate(aFiledType.isCommaSeperated)
            formTag.setMReadOnly(aFiledType.isReadOnly)
            formTag.setFormType(aFiledType.isReadOnly)

            aSingleLineLabel.tag = formTag
            // From API 24 (N) on, HtmlCompat is used with legacy mode; older devices use the
            // single-argument Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                aSingleLineLabel.text = HtmlCompat.fromHtml(
                    aFiledType.htmlTextDescription ?: "",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                aSingleLineLabel.text = Html.fromHtml(aFiledType.htmlTextDescription ?: "")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows an image label: the field name as text and an image whose source is the description.
     */
    private fun imageLabelCreation(
        aFiledType: Field, aMobileFormField: MobileFormField,
        aImageLabelTXT: AppCompatTextView, aImageLabelImage: AppCompatImageView
    ) {
        try {
            aImageLabelTXT.text = aFiledType.fieldName ?: ""
            val imageUrl = aFiledType.htmlTextDescription ?: ""

            if (imageUrl.isNotEmpty() && !imageUrl.isNullOrBlank()) {
                if (imageUrl.startsWith("http", true)) {
                    // The last path segment is the file name, so a URL ending in /photo.jpg gives
                    // format photo.jpg; only names that getFileType classes as image go further.
                    val format = imageUrl.substring(imageUrl.lastIndexOf('/') + 1)
                    if (TKHelper().getFileType(format).equals("image", true)) {

                        // Looks up a locally stored copy of the file for this module and file
                        // name.
                        val persistedFilePath = TKHelper().getPathFromHttpUrl(
                            mObjectModule.internalName ?: "", format, mContext!!
                        )

                        // When a local path is found, the image comes from that file, then the
                        // display type is set from imagePositionID; with no local path, the fixed
                        // no-image drawable is shown.
                        if (persistedFilePath != "" && !persistedFilePath.isNullOrBlank()) {
                            val FilePathChk = File(persistedFilePath)
                            Utility.setImageUpload(FilePathChk, this, aImageLabelImage)
                            TKHelper().setImageDisplayType(
                                aImageLabelImage, aMobileFormField.imagePositionID
                            )
                            // For this one position ID the text gets wrap-content size and a
                            // 15-pixel top and left margin.
                            if (aMobileFormField.imagePositionID == "30000000-0000-0000-0000-300000002001") {
                                val rlTkTextParams = RelativeLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                rlTkTextParams.setMargins(15, 15, 0, 0)
                                aImageLabelTXT.layoutParams = rlTkTextParams
                            }
                        } else {
                            Glide.with(mContext!!).load(R.drawable.ic_no_image).fitCenter()
                                .into(aImageLabelImage)
                        }

                    }
                }

            } else {
                // Reached only when the description is empty or blank; the ic_no_image drawable is
                // set as both placeholder and error image.
                Glide.with(mContext!!).load(imageUrl).fitCenter()
                    .placeholder(R.drawable.ic_no_image)
                    .error(R.drawable.ic_no_image).into(aImageLabelImage)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Sets up a disabled input that shows a record value and cannot be edited. It has no
     * try/catch, so exceptions reach the caller.
     */
    private fun autoIncrementCreation(
        aMobileFormField: MobileFormField, aFiledType: Field, aFiledSubType: FieldSubType,
        aEditText: TextInputEditText, aEditTextInput: TextInputLayout,
        aRecordValues: HashMap<String, String>, aSaveValue: CommonSaveValue
    ) {
        aEditTextInput.hint = aMobileFormField.fieldName
        // Unlike the label helpers, this tag also carries the field ID, length and decimal places,
        // and never calls setFormType.
        val formTag = FormTag()
        formTag.setFieldName(aMobileFormField.fieldName)
        formTag.setInternalName(aFiledType.internalName)
        formTag.setMFieldType(aFiledSubType.internalName)
        formTag.setCommaSeparate(aFiledType.isCommaSeperated)
        formTag.setMReadOnly(aFiledType.isReadOnly)
        formTag.setFieldID(aMobileFormField.fieldID)
        formTag.setFieldLength(aFiledType.fieldLength)
        formTag.setDecimalPlace(aFiledType.decimalPlace)
        aEditText.tag = formTag
        // The stored value is looked up by the field's internalName. The old value on aSaveValue
        // is set only when the key exists; otherwise the text is cleared.
        if (aRecordValues.containsKey(aFiledType.internalName)) {
            aEditText.setText(aRecordValues[aFiledType.internalName])
            aSaveValue.setOldValue(aRecordValues[aFiledType.internalName])
        } else {
            aEditText.setText("")
        }
        aEditText.isEnabled = false
        // Only the edit text is hidden here; aEditTextInput keeps its visibility, unlike in
        // setGenericIndicator, which hides both.
        if (isHiddenAllField) {
            if (aMobileFormField.isHiddenField == "1") {
                aEditText.visibility = View.GONE
            }
        } else if (isHiddenOnlySelectedField) {
            if (aMobileFormField.isHiddenField == "1") {
                aEditText.visibility = View.GONE
            }
        }
    }

}

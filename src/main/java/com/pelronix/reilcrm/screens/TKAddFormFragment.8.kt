/*
 * Builds the read-only and display parts of a dynamic form: image labels, KPI indicator fields,
 * HTML labels and auto-increment fields, each filled from a MobileFormField layout entry and a
 * Field definition. The label path starts at nonEditLabelCreation, which picks single-line,
 * fixed-height or auto-growing rendering by the field subtype and then hands off to the matching
 * builder. The builders that are not image or indicator fields attach a FormTag to their view, so
 * later code can tell which field a view belongs to from the view alone. All builders depend on
 * mContext, and image labels also on mObjectModule, being set before they run. Each builder
 * catches its own exceptions and only prints the stack trace, so one bad field leaves its view
 * partly filled instead of stopping the form.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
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
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.ScrollWebView
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import droidninja.filepicker.fragments.BaseFragment
import java.io.File


/**
 * Fragment that turns form field definitions into configured views; it is also passed as the owner
 * when Utility.setImageUpload loads local images.
 */
class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh
{

    // Dereferenced with !! by the builders, so a null here throws inside their try blocks and the
    // affected view is left unfilled.
    private var mContext: Context? = null
    // Its internalName picks where local copies of remote images are looked up; reading it before
    // assignment throws, and imageLabelCreation's catch absorbs that.
    private lateinit var mObjectModule : Module

    // Sets the label text and fills the image from the field's htmlTextDescription, which holds an
    // image URL here rather than HTML.
    private fun imageLabelCreation(aFiledType: Field, mAddDynamicdata: MobileFormField, imgtxtLabel: AppCompatTextView, appCompatimggrp: AppCompatImageView) {
        try {
            imgtxtLabel.setText(aFiledType.fieldName?:"")
            val defaultValue = aFiledType.htmlTextDescription?:""
            // A blank description still goes through Glide, with ic_no_image set as both
            // placeholder and error image.
            if (defaultValue.isEmpty() || defaultValue.isBlank()){
                Glide.with(mContext!!).load(defaultValue).fitCenter().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(appCompatimggrp)
            } else {
                // Descriptions that are not blank and do not start with http (any case) leave the
                // image view untouched.
                if (defaultValue.startsWith("http", true)) {
                    // Takes everything after the last slash, so a URL ending in "/files/photo.jpg"
                    // gives "photo.jpg".
                    val sFileName = defaultValue.substring(defaultValue.lastIndexOf('/')+1)
                    val checkFileHasImg = TKHelper().getFileType(sFileName)
                    // Non-image file types leave the image view as it was.
                    if(checkFileHasImg.equals("image",true)){
                        // Show the locally stored copy of the remote image, if there is one
                        val strFile =  TKHelper().getPathFromHttpUrl(mObjectModule.internalName?:"",sFileName ,mContext!!)
                        // An empty path means no local copy was found, so the no-image drawable is
                        // shown.
                        if (strFile == "" || strFile.isEmpty() || strFile.isBlank()) {
                            Glide.with(mContext!!).load(R.drawable.ic_no_image).fitCenter().into(appCompatimggrp)
                        } else {
                            val sFile = File(strFile)
                            Utility.setImageUpload(sFile, this, appCompatimggrp)
                            // The display type follows the layout's image position ID, and it is
                            // set after the image load has been started.
                            TKHelper().setImageDisplayType(appCompatimggrp,mAddDynamicdata.getImagePositionID())
                            // For this one position ID the label gets new wrap-content params with
                            // 15-pixel left and top margins, replacing any it had.
                            if(mAddDynamicdata.getImagePositionID().equals("30000000-0000-0000-0000-300000002001")){
                                val layoutParams1 = RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                                )
                                layoutParams1.setMargins(15,15,0,0)
                                imgtxtLabel.layoutParams = layoutParams1
                            }
                        }
                    }
                }
            }
        }  catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Shows a disabled field whose text and colored dot come from the key/value map that
    // TKHelper.GenericInidcator builds from KPIValue.
    private fun setGenericIndicator(genericIndicatorEdt: TextInputEditText, genericIndicatorTL: TextInputLayout, mAddDynamicdata: MobileFormField?, KPIValue: String?) {
        try {
            genericIndicatorEdt.isEnabled = false
            if(mAddDynamicdata!=null){
                genericIndicatorTL.hint = mAddDynamicdata.fieldName?:""
            }
            val mDicoObj = TKHelper().GenericInidcator(KPIValue)
            // The grey dot is set first, so it stays when the map is empty, has no Color or holds
            // a color that fails to parse.
            setDefaultColor(genericIndicatorEdt)
            if (mDicoObj.size > 0) {
                // A missing Name key gives empty text, while a Name key with a null value would
                // show the text "null".
                genericIndicatorEdt.setText(if (mDicoObj.containsKey("Name")) mDicoObj["Name"].toString() else "")
                if (mDicoObj.containsKey("Color") && mDicoObj["Color"]!=null&&!mDicoObj["Color"].isNullOrBlank()) {
                    val updatetwoWheelerInfoWrappedDrawable: Drawable? =
                        ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)
                    var wrapDrawableUpdate: Drawable =
                        DrawableCompat.wrap(updatetwoWheelerInfoWrappedDrawable!!)
                    DrawableCompat.setTint(
                        wrapDrawableUpdate,
                        Color.parseColor(mDicoObj["Color"])
                    )
                    DrawableCompat.setTintMode(wrapDrawableUpdate, PorterDuff.Mode.SRC_IN)
                    genericIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        wrapDrawableUpdate,
                        null
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Puts a grey-tinted white circle at the end of the field; SRC_IN keeps the circle's shape and
    // replaces its color with the tint.
    private fun setDefaultColor(genericIndicatorEdt: TextInputEditText) {
       try {

           val updatetwoWheelerInfoWrappedDrawable: Drawable? =
               ContextCompat.getDrawable(mContext!!, R.drawable.ic_white_circle)

           var wrapDrawableUpdate: Drawable =
               DrawableCompat.wrap(updatetwoWheelerInfoWrappedDrawable!!)
           DrawableCompat.setTint(wrapDrawableUpdate, Color.parseColor("#bfbfbf"))
           DrawableCompat.setTintMode(wrapDrawableUpdate, PorterDuff.Mode.SRC_IN)
           genericIndicatorEdt.setCompoundDrawablesWithIntrinsicBounds(
               null,
               null,
               wrapDrawableUpdate,
               null
           )
       }catch (e:Exception){
           e.printStackTrace()
       }
    }

    // Subtypes other than MultiLineLable and SingleLineLable leave every passed view's visibility
    // as it was.
    private fun nonEditLabelCreation(mAddDynamicdata: MobileFormField, aFiledType: Field, mMultiEditFiledSub: FieldSubType, WebviewAutoRow: WebView, singleLineLabel: TextView, webview_row: ScrollWebView, rlWebviewRow: LinearLayout){
        try {
            WebviewAutoRow.isHorizontalScrollBarEnabled=false
            webview_row.isHorizontalScrollBarEnabled=false
            if (mMultiEditFiledSub.internalName.equals("MultiLineLable")) {
                rlWebviewRow.visibility = View.VISIBLE
                singleLineLabel.visibility = View.GONE
               // Only the exact string "1" chooses the auto-growing WebView; any other value,
               // including null, uses the fixed-height one.
               if(mAddDynamicdata.getIsAllowAutoGrow()=="1"){
                   webview_row.visibility = View.GONE
                   WebviewAutoRow.visibility = View.VISIBLE
                   nonEditableAutoGrowMultiLinelabelCreation(mAddDynamicdata,
                       aFiledType,
                       mMultiEditFiledSub,
                       WebviewAutoRow
                   )
               } else {
                   webview_row.visibility = View.VISIBLE
                   WebviewAutoRow.visibility = View.GONE

                   nonEditableMultiLinelabelCreation(mAddDynamicdata,
                       aFiledType,
                       mMultiEditFiledSub,
                       webview_row
                   )
               }
            } else if (mMultiEditFiledSub.internalName.equals("SingleLineLable")) {
                rlWebviewRow.visibility = View.GONE
                singleLineLabel.visibility = View.VISIBLE
                webview_row.visibility = View.GONE
                WebviewAutoRow.visibility = View.GONE

                nonEditableSingleLinelabelCreation(mAddDynamicdata,
                    aFiledType,
                    mMultiEditFiledSub,
                    singleLineLabel
                )
            }
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Renders a multi-line label in a WebView that grows with its content.
    private fun nonEditableAutoGrowMultiLinelabelCreation(
        mAddDynamicdata: MobileFormField,
        aFiledType: Field,
        mMultiEditFiledSub: FieldSubType,
        WebviewAutoRow: WebView
    )
    {
        try {
            // The tag records the field's names, subtype, comma flag and read-only flag; formType
            // is also filled from isReadOnly.
            val holder = FormTag()
            holder.fieldName = mAddDynamicdata.fieldName
            holder.internalName = aFiledType.internalName
            holder.mFieldType = mMultiEditFiledSub.internalName
            holder.commaSeparate = aFiledType.isCommaSeperated
            holder.mReadOnly = aFiledType.isReadOnly
            holder.formType = aFiledType.isReadOnly
            WebviewAutoRow.tag = holder
            // Wrap-content height is what lets this WebView grow to fit the page, unlike the fixed
            // variant.
            WebviewAutoRow.setLayoutParams(
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
            WebviewAutoRow.getSettings().setBuiltInZoomControls(false)
            WebviewAutoRow.getSettings().setLoadWithOverviewMode(false)
            WebviewAutoRow.getSettings().setUseWideViewPort(true)

            WebviewAutoRow.loadDataWithBaseURL(
                null,
                TKHelper().convertTextToHTML(
                    aFiledType.htmlTextDescription?:""
                ),
                null,
                "text/html; charset=UTF-8",
                null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Renders a multi-line label in a WebView with a minimum height and a vertical scrollbar, so
    // long text scrolls inside the view.
    private fun nonEditableMultiLinelabelCreation(
        mAddDynamicdata: MobileFormField,
        aFiledType: Field,
        mMultiEditFiledSub: FieldSubType,
        webview_row: WebView
    ) {
        try {
            val holder = FormTag()
            holder.fieldName = mAddDynamicdata.fieldName
            holder.internalName = aFiledType.internalName
            holder.mFieldType = mMultiEditFiledSub.internalName
            holder.commaSeparate = aFiledType.isCommaSeperated
            holder.mReadOnly = aFiledType.isReadOnly
            holder.formType = aFiledType.isReadOnly
            webview_row.tag = holder
            // The minimum height is the value TKHelper.DpFromPx returns for 120.
            webview_row.setMinimumHeight(TKHelper.DpFromPx(mContext!!, 120))
            webview_row.getSettings().setBuiltInZoomControls(false)
            webview_row.setVerticalScrollBarEnabled(true)
            webview_row.getSettings().setLoadWithOverviewMode(false)
            webview_row.getSettings().setUseWideViewPort(true)

            // A null base URL and null encoding are passed; the charset is stated in the MIME type
            // instead.
            webview_row.loadDataWithBaseURL(
                null,
                aFiledType.htmlTextDescription?:"",
                null,
                "text/html; charset=UTF-8",
                null
            )


        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    // Shows the description as styled text in a plain TextView, with the same FormTag as the
    // WebView variants.
    private fun nonEditableSingleLinelabelCreation(
        mAddDynamicdata: MobileFormField,
        aFiledType: Field,
        mMultiEditFiledSub: FieldSubType,
        singleLineLabel: TextView
    ) {
        try {
            val holder = FormTag()
            holder.fieldName = mAddDynamicdata.fieldName
            holder.internalName = aFiledType.internalName
            holder.mFieldType = mMultiEditFiledSub.internalName
            holder.commaSeparate = aFiledType.isCommaSeperated
            holder.mReadOnly = aFiledType.isReadOnly

            holder.formType = aFiledType.isReadOnly
            singleLineLabel.tag = holder

            // API 24 and up use HtmlCompat in compact mode; older versions use the single-argument
            // Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                singleLineLabel.setText(
                    HtmlCompat.fromHtml(
                        aFiledType.htmlTextDescription?:"",
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )
            } else {
                singleLineLabel.setText(
                    Html.fromHtml(
                        aFiledType.htmlTextDescription?:""
                    )
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }



    // Shows a disabled text field for an auto-increment value, so the user can see but not edit
    // it.
    private fun autoIncrementCreation(
        mAddDynamicdata: MobileFormField,
        aFiledType: Field,
        mMultiEditFiledSub: FieldSubType,
        editText: TextInputEditText,
        editTextInput: TextInputLayout
    ) {
        try {
            val holder = FormTag()
            holder.fieldName = mAddDynamicdata.fieldName
            holder.internalName = aFiledType.internalName
            holder.mFieldType = mMultiEditFiledSub.internalName
            holder.commaSeparate = aFiledType.isCommaSeperated
            holder.mReadOnly = aFiledType.isReadOnly
            holder.formType = aFiledType.isReadOnly
            editText.tag = holder
            editText.setEnabled(false)
            editTextInput.hint = mAddDynamicdata.fieldName
            // The field's defaultValue goes to setDefaultValue, and only after that is the input
            // layout made visible.
            setDefaultValue(editText, aFiledType.defaultValue)
            editTextInput.visibility = View.VISIBLE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }



}

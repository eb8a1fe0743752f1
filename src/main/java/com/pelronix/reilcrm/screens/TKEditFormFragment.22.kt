/*
 * Copies what the user entered in edit-form widgets into AddFormValue objects, one field per call.
 * Each reader casts a view's tag to FormTag to get the field's internalName and ID, then fills
 * value, textValue and sometimes displayValue from the widget's state. Checkboxes and switches
 * become "1" or "0", radio groups are labelled from database options, and spinner selections have
 * their IDs turned into names through a chain of TKDbHelper lookups. Saving a signature also
 * writes the file path into the attachment lists of every fragment in mFragmentList, so these
 * fields and mDBHelper, mObjectModule and mFilterFunction must be set before any reader runs.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.AddFormValue
import com.pelronix.reilcrm.pojo.FormTag
import com.pelronix.reilcrm.pojo.ListValue
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKFilterFunction
import com.pelronix.reilcrm.utils.Utility
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.ArrayList

/**
 * The private readers below use the lateinit fields, and reading one that was never assigned
 * throws UninitializedPropertyAccessException.
 */
class TKEditFormFragment : Fragment(), SearchView.OnQueryTextListener,
    EmbeddedSubgridRefresh, Parcelable, ListenerEmbEdit, onEditBack {
    lateinit var mDBHelper: TKDbHelper
    private var mContext: Context? = null
    private lateinit var mObjectModule: Module
    private lateinit var mFilterFunction: TKFilterFunction

    /**
     * Attachments whose localFilePath is filled in when a signature with the same
     * mobileFormFieldID is saved, whether by this fragment or by another one in mFragmentList.
     */
    private var attachmentList: ArrayList<MobileLibraries> = ArrayList()
    /**
     * Every element is cast to TKEditFormFragment when a signature is saved, so a fragment of any
     * other type here throws ClassCastException.
     */
    private lateinit var mFragmentList: ArrayList<Fragment>

    /**
     * Leaves aValue untouched when the image view has no tag.
     */
    private fun getImageViewTagValue(aValue: AddFormValue, imgAttachedPreview1: ImageView) {
        if (imgAttachedPreview1.tag != null) {
            val mFormTag = imgAttachedPreview1.tag as FormTag
            aValue.internalName = mFormTag.internalName.toString()
            // Image and Document fields copy the tag's value as it is, with null turned into an
            // empty string for both value and textValue.
            if (mFormTag.mFieldType.equals("Image")
                || mFormTag.mFieldType.equals("Document")
            ) {
                aValue.value = mFormTag.mValue ?: ""
                aValue.textValue = mFormTag.mValue ?: ""
            } else {
                // Only a filled-in value is written back; a signature bitmap is first saved to a file
                if (!mFormTag.mValue.isNullOrEmpty()) {
                    // Of the fields that carry a bitmap, only Signature ones are written to a
                    // file; the others keep their existing mValue.
                    if (mFormTag.bitmap != null) {
                        if (mFormTag.mFieldType == "Signature") {
                            val mfile = Utility.bitmapToFile(
                                mFormTag.bitmap,
                                mContext,
                                mObjectModule.internalName
                            )
                            // The inner loop breaks at the first match, so in each fragment only
                            // the first attachment with this field ID gets the new path.
                            for (parent in 0 until mFragmentList.size) {
                                val mParentFragmetn =
                                    mFragmentList.get(parent) as TKEditFormFragment
                                for (attach in 0 until mParentFragmetn.attachmentList.size) {
                                    if (mFormTag.fieldID == mParentFragmetn.attachmentList.get(
                                            attach
                                        ).mobileFormFieldID
                                    ) {
                                        mParentFragmetn.attachmentList.get(
                                            attach
                                        ).localFilePath = mfile
                                        break
                                    }
                                }
                            }
                            // Only the file name is kept, so a saved path ending in "sig.png"
                            // leaves value and textValue as "sig.png" while the attachment holds
                            // the full path.
                            mFormTag.mValue = File(mfile).name
                        }
                        // The non-null assertion holds because mValue was checked non-empty above
                        // and, for signatures, was just replaced by a file name.
                        aValue.value = mFormTag.mValue!!
                        aValue.textValue = mFormTag.mValue ?: ""
                    } else {
                        aValue.value = mFormTag.mValue!!
                        aValue.textValue = mFormTag.mValue ?: ""
                    }
                }
            }
        }
    }

    /**
     * The checkbox's own state decides the value, while the field name comes from the enclosing
     * layout's tag.
     */
    private fun getCheckBoxTextValue(
        aCheckBoxLayout: LinearLayout, aCheckbox: AppCompatCheckBox, aValue: AddFormValue,
        aChild: Int
    ) {
        val mFormTag = aCheckBoxLayout.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        if (aCheckbox.isChecked) {
            aValue.value = "1"
            aValue.textValue = "1"
        } else {
            aValue.value = "0"
            aValue.textValue = "0"
        }
    }

    private fun getSwitchCompatTextValue(
        aSwitchCompatLayout: LinearLayout,
        aSwitchCompat: SwitchCompat, aValue: AddFormValue, aChild: Int
    ) {
        val mFormTag = aSwitchCompatLayout.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        if (aSwitchCompat.isChecked) {
            aValue.value = "1"
            aValue.textValue = "1"
        } else {
            aValue.value = "0"
            aValue.textValue = "0"
        }
    }

    /**
     * The option labels are loaded by the tag's fieldID, and the non-null assertion throws if that
     * ID is missing.
     */
    private fun getRadioGroupTextValue(
        aRadioGroupLayout: LinearLayout, aRadioGroup: RadioGroup,
        aValue: AddFormValue
    ) {
        val mFormTag = aRadioGroupLayout.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        val count = aRadioGroup.childCount
        val mFieldOption = mDBHelper.getFieldOptions(
            "FieldOption",
            mFormTag.fieldID!!
        )
        // A checked button at index 0 gives "1" with value1, and a checked button at any later
        // index gives "0" with value2. If no button is checked, aValue keeps whatever it held.
        // Children that are not RadioButtons are skipped but still count toward the index.
        for (i in 0 until count) {
            val o = aRadioGroup.getChildAt(i)
            if (o is RadioButton) {
                if (i == 0) {
                    if (o.isChecked) {
                        aValue.value = "1"
                        aValue.textValue = mFieldOption.value1.toString()
                    }
                } else {
                    if (o.isChecked) {
                        aValue.value = "0"
                        aValue.textValue = mFieldOption.value2.toString()
                    }
                }
            }
        }
    }

    /**
     * Multi-select fields read the chosen ListValue list from the layout's tag. Single-select
     * fields accept either a list or any other tag object.
     */
    private fun getSpinnerTextValue(
        aSpinnerEDT: TextInputEditText, aSpinnerLAY: TextInputLayout,
        aValue: AddFormValue, aChild: Int
    ) {
        val mFormTag = aSpinnerEDT.tag as FormTag
        aValue.internalName = mFormTag.internalName.toString()
        if (mFormTag.multiSelect == "1") {
            if (aSpinnerLAY.tag != null) {
                val selectedData = aSpinnerLAY.tag as java.util.ArrayList<ListValue>

                val listValue = StringBuilder()
                val textValue = java.lang.StringBuilder()
                // Each ID and each name is followed by a comma, and both strings then go through
                // removeLastChar.
                for (li in 0 until selectedData.size) {
                    listValue.append(selectedData.get(li).listValueID).append(",")
                    // Resolve the display name: user, then list value, then the looked-up record
                    var recordname = mDBHelper.getAssiginedUserNAme(
                        "User",
                        selectedData.get(li).listValueID!!
                    )
                    if (recordname == "") {
                        recordname = mDBHelper.getFieldListName(
                            "ListValue",
                            selectedData.get(li).listValueID!!
                        )
                    }
                    // The fallback takes the module of the first FieldLookup entry for this field
                    // and asks it for the record's business name.
                    if (recordname == "") {
                        val mList = mDBHelper.getFiledLookupIDList(
                            "FieldLookup",
                            mFormTag.fieldID!!
                        )
                        if (mList.size > 0) {
                            val relatedModule = mDBHelper.getModuleInternalName(
                                "Module",
                                mList.get(0).moduleID.toString()
                            )
                            recordname = mDBHelper.getBusinessName(
                                relatedModule,
                                selectedData.get(li).listValueID!!
                            )
                        }
                    }
                    // A name is appended even when every lookup returned empty, so the nth entry
                    // in textValue still lines up with the nth ID in value.
                    textValue.append(recordname).append(",")
                }

                aValue.value = mFilterFunction.removeLastChar(listValue.toString())
                aValue.textValue = mFilterFunction.removeLastChar(textValue.toString())
                aValue.displayValue = aSpinnerEDT.text.toString()
            } else {
                // With no selection stored on the layout, all three outputs are cleared.
                aValue.value = ""
                aValue.textValue = ""
                aValue.displayValue = ""
            }
        } else {
            // In single-select mode with a null layout tag, aValue is left unchanged.
            if (aSpinnerLAY.tag != null) {
                if (aSpinnerLAY.tag is java.util.ArrayList<*>) {
                    val mList = aSpinnerLAY.tag as ArrayList<ListValue>
                    for ((counter, list) in mList.withIndex()) {
                        // IDs are appended to the current aValue.value rather than replacing it.
                        // Starting from an empty value with IDs 3 and 7, the result is "3,7".
                        aValue.value = aValue.value + list.listValueID
                        if (counter + 1 != mList.size) {
                            aValue.value = aValue.value + ","
                        }
                    }
                    aValue.displayValue = aSpinnerEDT.text.toString()
                    aValue.textValue = aSpinnerEDT.text.toString()
                } else {
                    // A non-list tag is taken as the ID through its toString.
                    aValue.value = aSpinnerLAY.tag.toString()
                    aValue.textValue = aSpinnerEDT.text.toString()
                    aValue.displayValue = aSpinnerEDT.text.toString()
                }
                // Names are resolved in the same order as for multi-select: user, then list value,
                // then the looked-up module record.
                var assignedName = mDBHelper.getAssiginedUserNAme(
                    "User", aValue
                        .value
                )
                if (assignedName == "") assignedName = mDBHelper.getFieldListName(
                    "ListValue", aValue
                        .value
                )
                if (assignedName == "") {
                    // Any exception from the lookup chain is caught here and leaves the name empty
                    // instead of stopping the read.
                    try {
                        val mList = mDBHelper.getFiledLookupIDList(
                            "FieldLookup",
                            mFormTag.fieldID!!
                        )
                        if (mList.size > 0) {
                            val relatedModule = mDBHelper.getModuleInternalName(
                                "Module",
                                mList.get(0).moduleID.toString()
                            )
                            assignedName = mDBHelper.getBusinessName(
                                relatedModule,
                                aValue.value
                            )
                        }
                    } catch (e: Exception) {
                        assignedName = ""
                        e.printStackTrace()
                    }
                }
                // In every single-select case with a tag, both textValue and displayValue end up
                // as the text shown in the field.
                aValue.displayValue = aSpinnerEDT.text.toString()
                aValue.textValue = aSpinnerEDT.text.toString()
            }
        }
    }
}

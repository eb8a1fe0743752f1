package com.pelronix.reilcrm.adapter.subgrid

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.LoginResponse
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.preference.TKPrefs
import com.pelronix.reilcrm.utils.TKSecurityRole
import com.pelronix.reilcrm.utils.TKSubGridFields
import com.pelronix.reilcrm.utils.Utility
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.thesurix.gesturerecycler.GestureViewHolder
import java.io.File

/*
 * Row holder for subgrid items.
 */
class ViewHolder<Any>(val view: View, private val mContext: Context, private val subGrid: MobileSubgrid, private val subGridType: String, private var subGridItemList: MutableList<java.util.LinkedHashMap<String, String>>, val isEditableSourceField: Boolean, private val tKSubGridFields: TKSubGridFields, val listener: FieldLookupListener) : GestureViewHolder<LinkedHashMap<String, String>>(view), CommonValues, FieldLookupListener {
    private var mScreenSize: Int = 0


    val aTKSecurityRole by lazy { TKSecurityRole() }
    fun lookUPSpinnerListener(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        field: Field,
        aFiledSubType: FieldSubType,
        uniQueID: String?
    ) {
        try {

            // If internalName is null, !! throws before either listener is attached, and the catch
            // only prints the error.
            addEditChangeListenerforInput(
                aSpinnerLAY,
                aSpinnerEDT, field, subGrid, aFiledSubType.internalName!!,
                uniQueID
            )
            addEditTouchListenerforToolTip(aSpinnerLAY, aSpinnerEDT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun editListenerAction(
        aFiledSub: Field,
        aFiledSubType: FieldSubType,
        aEditText: TextInputEditText,
        aEditTextInput: TextInputLayout,
        isFromSourceFiled: Boolean,
        tv_Lable_value: AppCompatTextView,
        uniQueID: String,
        subGrid: MobileSubgrid,
        isDecimalPoint: Boolean = false
    ) {
        try {

            tKSubGridFields.editTextCreation(
                aFiledSub,
                aFiledSubType,
                aEditText,
                aEditTextInput,
                "1",
                isFromSourceFiled,
                tv_Lable_value,
                subGrid
            )
            // Listeners are attached only after editTextCreation succeeds. An exception there
            // leaves the field without change or tooltip handling.
            addEditChangeListenerforInput(
                aEditTextInput,
                aEditText, aFiledSub, subGrid, aFiledSubType.internalName!!,
                uniQueID, isDecimalPoint
            )
            addEditTouchListenerforToolTip(aEditTextInput, aEditText)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dropDownList(
        aSpinnerLAY: TextInputLayout,
        aSpinnerEDT: TextInputEditText,
        aFiledSub: Field,
        aFiledSubType: FieldSubType,
        uniQueID: String
    ) {
        try {

            addEditChangeListenerforInput(
                aSpinnerLAY,
                aSpinnerEDT, aFiledSub, subGrid, aFiledSubType.internalName!!,
                uniQueID
            )
            addEditTouchListenerforToolTip(aSpinnerLAY, aSpinnerEDT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateValuesForSubgrid(
        subGridItemList: MutableList<LinkedHashMap<String, String>>,
        tableName: String?,
        key: String?,
        value: String,
        uniQueID: String?,
        previewAdapterPosition: Int? = -1
    ) {
        try {

            if (subGridItemList.size > 0) {
                // A null or blank table name, key or id skips the update. This includes the ""
                // that onFiledLookupUpdate passes for nulls.
                if(!(tableName.isNullOrBlank() || key.isNullOrBlank() || uniQueID.isNullOrBlank())){
                    val tableNameID = "$tableName" + "ID"
                    // A non-null position other than the default -1 wins; otherwise the holder's
                    // own adapterPosition is used. An out-of-range index throws, and the catch
                    // below swallows it, so nothing is written.
                    val position=if (previewAdapterPosition!=null && previewAdapterPosition!=-1)
                        previewAdapterPosition
                    else
                        adapterPosition
                    // The item is a reference into the list, so edits change the shared row in
                    // place.
                    val item = subGridItemList[position]
                    // Writes only when the row's "<tableName>ID" entry matches uniQueID, ignoring
                    // case. For example, tableName "Items" checks item["ItemsID"]. This keeps a
                    // late lookup from landing on a row that has since been rebound.
                    if (item.containsKey(tableNameID)&&item[tableNameID].equals(uniQueID,true)) {
                        // Only keys already in the row are updated. An unknown key is dropped and
                        // never added.
                        if (item.containsKey(key)) {
                            item[key] = value
                            //marking the record as locally edited
                            if (item.containsKey(Utility.isLocal)) {
                                item[Utility.isLocal] = "1"
                                item[Utility.isEdited] = "1"
                            }
                            // Runs after the value and flags are stored. If there is no stored
                            // login, the !! below throws and the catch keeps the new value without
                            // ModifiedOn or ModifiedBy.
                            if (item.containsKey("ModifiedOn") || item.containsKey("ModifiedBy")) {
                                val crruentDateTime: String = TKHelper().getUTCTime()
                                val loginObject: LoginResponse.Logins? = TKPrefs.getObject(
                                    "Login_object",
                                    LoginResponse.Logins::class.java
                                )
                                val UserID = loginObject?.userID!!
                                item["ModifiedOn"] = crruentDateTime
                                item["ModifiedBy"] = UserID
                            }

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateFromLookUp(
        key: String?,
        value: String,
        uniQueID: String?,
        adapterPosition: Int?
    ) {
        try {
            // This adapterPosition is the parameter, not the holder property. Null or -1 falls
            // back to the holder's position.
            updateValuesForSubgrid(
                subGridItemList, subGrid.internalName,
                key, value, uniQueID, adapterPosition
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setViewImage(
        aImageView: ImageView,
        aNormalValue: String?,
        mPassModule: Module,
        mScreenSize: Int
    ) {
        try {
            aImageView.visibility = View.VISIBLE
            // A null or blank value goes to Glide anyway, so the error drawable shows instead of
            // leaving the old image.
            if (aNormalValue.isNullOrBlank()) {
                Glide.with(mContext).load(aNormalValue).fitCenter()
                    .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                    .into(aImageView)
            } else {
                if (aNormalValue.startsWith("http", true)) {
                    val splitList: MutableList<String> = aNormalValue.split("/").toMutableList()
                    // The file name is the text after the last "/". A URL ending in "/" gives an
                    // empty name.
                    val fileName = splitList.last()
                    // Only image file types are loaded. For any other type the view stays visible
                    // with whatever it showed before.
                    if (TKHelper().getFileType(fileName).equals("image", true)) {
                        val sPath: String = TKHelper().getPathFromHttpUrl(
                            mPassModule.internalName!!,
                            fileName,
                            mContext
                        )
                        if (sPath != "" && sPath.isNotEmpty() && sPath.isNotBlank()) {
                            if (File(sPath).exists()) {
                                //here set image full screen
                                val aImageSize = TKHelper().getImageSize(sPath)
                                val aImagewidth = TKHelper().getImagewidth(sPath)
                                if (aImageSize > 2 * aImagewidth) {
                                    var aPerImage = (aImageSize / 100) * 70
                                    val sPXimage = TKHelper.DpFromPx(mContext, aPerImage)
                                    val sSizePhone = TKHelper.DpFromPx(mContext, this.mScreenSize)
                                    if (aImageSize > this.mScreenSize) {
                                        loadViewImage(
                                            sPath,
                                            aImageView,
                                            "0"
                                        )
                                    } else {
                                        loadViewImage(
                                            sPath,
                                            aImageView,
                                            "0"
                                        )
                                    }

                                } else {
                                    if (aImageSize > this.mScreenSize) {
                                        val sSizePhone = TKHelper.DpFromPx(mContext, this.mScreenSize)

                                        loadViewImage(
                                            sPath,
                                            aImageView,
                                            "0"
                                        )
                                    } else {

                                        // Only this branch resets layout params, giving the image
                                        // full width and wrap-content height. Every other branch
                                        // keeps the current params.
                                        aImageView.layoutParams = LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                        )

                                        loadViewImage(
                                            sPath,
                                            aImageView,
                                            "0"
                                        )
                                    }


                                }
                            }
                        } else {
                            Glide.with(mContext).load(R.drawable.ic_no_image).fitCenter()
                                .into(aImageView)
                        }
                    }
                } else {
                    // A value without an "http" prefix is treated as a local file path. A missing
                    // file shows the no-image drawable.
                    if (File(aNormalValue).exists()) {
                        loadViewImage(
                            aNormalValue,
                            aImageView,
                            "0"
                        )
                    } else {
                        Glide.with(mContext).load(R.drawable.ic_no_image).fitCenter()
                            .into(aImageView)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * "1" crops and adjusts bounds, and "2" keeps the current scale type. Anything else fits the
     * image to the center. All callers here pass "0".
     */
    private fun loadViewImage(aPath: String, aImageView: ImageView, aType: String) {
        try {
            if (aType == "1") {
                aImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                aImageView.adjustViewBounds = true
                Glide.with(mContext).load(File(aPath))
                    .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                    .into(aImageView)
            } else if (aType == "2") {
                Glide.with(mContext).load(File(aPath))
                    .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                    .into(aImageView)
            } else {
                aImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(mContext).load(File(aPath))
                    .placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
                    .into(aImageView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dragging needs isEnableRowReOrder to be exactly "1" and an Independent subgrid. The type
     * name is compared ignoring case.
     */
    override fun canDrag(): Boolean =
        subGrid.isEnableRowReOrder == "1" &&
                subGridType.equals(Utility.SubGridType.Independent.name, true)

    /**
     * Rows are never swiped away.
     */
    override fun canSwipe(): Boolean = false

    override fun bind(item: LinkedHashMap<String, String>) {
        creatView(item)
    }

    private fun reOrderItems(
        aSubGridAdapter: TKSubGridAdapter,
        mPosition: Int,
        isLastPosition: Boolean
    ) {
        try {
            // Clears the adapter for the last position. Otherwise it refreshes, but only when rows
            // remain.
            if (isLastPosition) {
                aSubGridAdapter.clearData()
            } else {
                if (subGridItemList.isNotEmpty()) {
                    aSubGridAdapter.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFiledLookupUpdate(
        field: String?,
        lookup: String,
        uniQueID: String?,
        adapterPosition: Int?,
        tKSubGridFields: TKSubGridFields
    ) {
        try {
            // Null field or id becomes "", which updateValuesForSubgrid treats as blank, so the
            // lookup is ignored.
            updateFromLookUp(
                field ?: "",
                lookup,
                uniQueID ?: "",
                adapterPosition
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Fragment that builds an add form one section at a time. For each section it picks the fields for
 * two columns, inflates a two-column row, fills each column through createMultiView and appends
 * the row to a parent layout. mDBHelper and mObjectModule must be initialised and mContext set
 * before a section is built.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.pojo.Module
import com.pelronix.reilcrm.utils.TKSecurityRole
import droidninja.filepicker.fragments.BaseFragment

class TKAddFormFragment : BaseFragment(), Parcelable, ListenerEmbEdit, EmbeddedSubgridRefresh {

    /**
     * Nullable, but callMultiDesign dereferences it with !!, so it must be assigned before any
     * section is built or a NullPointerException is thrown.
     */
    private var mContext: Context? = null

    lateinit var mDBHelper: TKDbHelper

    /**
     * lateinit, so reading its module ID before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mObjectModule: Module

    // Builds the two-column layout for a form section. The fields of each column come
    // from the database for this user type, otherwise from the security role.
    private fun callMultiDesign(parentLayout: LinearLayout, aFormsection: MobileFormSection) {
        val mobileFormFieldColumnOne: ArrayList<MobileFormField>
        val mobileFormFieldColumnTwo: ArrayList<MobileFormField>

        // Case-insensitive match against one fixed user type ID. Only that type reads both columns
        // straight from the MobileFormField table, and every other type gets the lists returned by
        // TKSecurityRole.
        if (TKHelper().getCurrentUserType().equals("11100000-0000-0000-0000-111000000002", ignoreCase = true)) {
            mobileFormFieldColumnOne = mDBHelper.getMobileFormFieldColumnOne("MobileFormField", aFormsection.mobileFormSectionID.toString())
            mobileFormFieldColumnTwo = mDBHelper.getMobileFormFieldColumnTwo("MobileFormField", aFormsection.mobileFormSectionID.toString())
        } else {
            mobileFormFieldColumnOne = TKSecurityRole(mContext!!).setFieldColumnOneSecurityRole(mObjectModule.getModuleID(), aFormsection.mobileFormSectionID.toString())
            mobileFormFieldColumnTwo = TKSecurityRole(mContext!!).setFieldColumnTwoSecurityRole(mObjectModule.getModuleID(), aFormsection.mobileFormSectionID.toString())
        }


        val mInflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Inflated with a null root, so the layout's root params are dropped. mLayoutParams
        // supplies width and height when the row is added below.
        val mDynamicView = mInflater.inflate(R.layout.inflate_add_form_view_new, null)

        val mDynamicFormColumnOne = mDynamicView.findViewById<LinearLayout>(R.id.form_column_one)
        val mDynamicFormColumnTwo = mDynamicView.findViewById<LinearLayout>(R.id.form_column_two)

        // Both columns are filled before the row is attached, so the parent only ever receives a
        // complete row.
        createMultiView(mobileFormFieldColumnOne, mDynamicFormColumnOne, mDynamicView, mLayoutParams)
        createMultiView(mobileFormFieldColumnTwo, mDynamicFormColumnTwo, mDynamicView, mLayoutParams)

        parentLayout.addView(mDynamicView, mLayoutParams)

    }

}

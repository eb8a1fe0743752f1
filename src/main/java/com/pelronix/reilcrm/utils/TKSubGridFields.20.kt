package com.pelronix.reilcrm.utils

import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.webservice.CommonValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgridField

/**
 * Nests SubGridLookUpLocal, whose fields all have defaults, so a lookup can be created empty and
 * filled in later. Its adapterPosition starts at -1, which is never a valid list index.
 */
class TKSubGridFields : CommonValues {
    // Holds the views, adapter and selected values used by a subgrid lookup.
    data class SubGridLookUpLocal(
        var subgridTextInputLayout: TextInputLayout? = null,
        var subgridEditTextLayout: TextInputEditText? = null,
        var tKSubGridFields: TKSubGridFields? = null,
        var mobileSubgrid: MobileSubgrid? = null,
        var uniQueID:String?= "" ,
        var tkSubGridAdapter: TKSubGridAdapter? = null ,
        var adapterPosition:Int=-1,
        var subGridFields: ArrayList<MobileSubgridField> = ArrayList(),
        var subGridType:String?="",
        var multiselect:String?="",
        var itemValue : HashMap<String ,String> ? = hashMapOf())
}

/*
 * Bundles a mobile form field with its field, type and subtype records in one mutable holder whose
 * slots all start null.
 */
package com.zaldetia.teamkonnectv2.pojo.subgrid

import com.pelronix.reilcrm.pojo.Field
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.FieldType
import com.pelronix.reilcrm.pojo.MobileFormField

class SubGridFileds {
    var mobileFormField: MobileFormField? = null
    var field: Field? = null
    var fieldType: FieldType? = null
    var fieldSubType: FieldSubType? = null
}

/*
 * Holds one set of display settings as plain data: font name, colour and size for field titles,
 * field values and IMWALL text, plus field border colours and status and audit fields.
 */
package com.pelronix.reilcrm.pojo.GlobalSettings

import java.io.Serializable

class Globalsetting : Serializable {


    var GlobalSettingsID: String? = null
    var AppFieldTitleFontName: String? = null
    var AppFieldTitleFontColor: String? = null
    var AppFieldTitleFontSize: String? = null
    var AppFieldValueFontName: String? = null
    var AppFieldValueFontColor: String? = null
    var AppFieldValueFontSize: String? = null
    var AppFieldOutlineBorderColour: String? = null
    var AppFieldOutlineBorderFocusColour: String? = null
    var AppIMWALLFontName: String? = null
    var AppIMWALLFontColor: String? = null
    var AppIMWALLFontSize: String? = null
    /**
     * Flags are nullable text like every other field, so reading them as booleans needs
     * conversion.
     */
    var IsDefault: String? = null
    var IsActive: String? = null
    var CreatedOn: String? = null
    var CreatedBy: String? = null
    var ModifiedOn: String? = null
    var ModifiedBy: String? = null
    var IsDeleted: String? = null

}

/*
 * Holds one form section's settings as nullable string properties that all start null, and it has
 * no behaviour of its own. MobileFormTabID is a key string of the same kind that MobileFormTab
 * keeps as its ID. Flags such as IsCollapsed are plain strings, not booleans.
 */
package com.pelronix.reilcrm.pojo

import java.io.Serializable

class MobileFormSection: Serializable {
    var MobileFormSectionID: String? =null
    var MobileFormTabID: String? = null
    var SectionName: String? = null
    var Description: String? = null
    var InternalName:String? = null
    /**
     * ColumnInSection is text, so a numeric use needs parsing first.
     */
    var ColumnInSection: String? = null
    var SortOrder: String? = null
    var ModifiedBy: String? = null
    var ModifiedOn: String? = null
    var IsDeleted: String? = null
    var DeletedBy: String? = null
    var DeletedOn: String? = null
    var CreatedBy: String? = null
    var CreatedOn: String? = null
    var IsCustom: String? = null
    var IsSystem: String? = null
    var IsActive: String? = null
    var IsVisible: String?=null
    var IsCollapsed: String?=null
    var IsHeaderHidden: String?=null
    var FieldFocusID: String?=null
}

/*
 * Holds one form field's placement and flag settings as mutable string properties, with no
 * behaviour of its own. Implementing Serializable lets whole instances go through Java object
 * serialization, since every property is a String. MobileFormSectionID is a key string of the same
 * kind that MobileFormSection keeps as its own ID.
 */
package com.pelronix.reilcrm.pojo

import java.io.Serializable

class MobileFormField: Serializable {
    var MobileFormFieldID: String ?= null
    var MobileFormSectionID: String ?= null
    var FieldID: String ?= null
    var ColumnNo: String ?= null
    var RowNo: String ?= null
    var Section: String ?= null
    var IsRequired: String ?= null
    var IsHiddenField: String ?= null
    var IsReadOnly: String ?= null
    var IsShowLabelText: String ?= null
    var IsAuditRequired: String ?= null
    var ModifiedBy: String ?= null
    var ModifiedOn: String ?= null
    var IsDeleted: String ?= null
    var DeletedBy: String ?= null
    var DeletedOn: String ?= null
    var CreatedBy: String ?= null
    var CreatedOn: String ?= null
    var IsCustom: String ?= null
    var IsSystem: String ?= null
    var IsActive: String ?= null
    var FieldName: String ?= null
    /**
     * IsViewable and IsEditable have non-null types and start as "1", so a new instance holds "1"
     * here until it is set, and Kotlin code cannot assign null.
     */
    var IsViewable: String = "1"
    var IsEditable: String = "1"
    var IsVisible: String ?= null
    var IsAllowManualEntry: String ?= null
    var IsAllowAutoGrow: String ?= null
    /**
     * IsSubgrid is also non-null and starts at "0" instead of null.
     */
    var IsSubgrid: String = "0"
    var ImageLabelRows: String ?= null
    var ImagePositionID: String ?= null
    /**
     * IsOutlineBorder starts at "0" too, but its nullable type still lets null be assigned later.
     */
    var IsOutlineBorder: String? = "0"
    var OutlineBorderColor: String? = null
    var OutlineBorderSize: String? = null

}

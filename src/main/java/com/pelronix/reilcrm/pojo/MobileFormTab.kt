/*
 * Holds one form tab's settings as nullable string properties that all start null, with no
 * behaviour of its own. MobileFormID holds a key string, and SortOrder, being text, must be parsed
 * before any numeric ordering.
 */
package com.pelronix.reilcrm.pojo

import java.io.Serializable

class MobileFormTab:Serializable {
    var MobileFormTabID:String?=null
    var MobileFormID:String?=null
    var TabName:String?=null
    var Description:String?=null
    var InternalName:String?=null
    var SortOrder: String?=null
    var ModifiedBy: String?=null
    var ModifiedOn: String?=null
    var IsDeleted: String?=null
    var DeletedBy: String?=null
    var DeletedOn: String?=null
    var CreatedBy: String?=null
    var CreatedOn: String?=null
    var IsCustom: String?=null
    var IsSystem: String?=null
    var IsActive: String?=null
    var IsVisible:String?=null
}

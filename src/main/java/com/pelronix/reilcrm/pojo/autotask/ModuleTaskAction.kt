/*
 * Links a module to a task action by their ID strings, with audit and deletion fields; every
 * property is nullable text starting as null.
 */
package com.pelronix.reilcrm.pojo.autotask

import java.io.Serializable

class ModuleTaskAction : Serializable {

    var ModuleTaskActionID: String? = null
    var ModuleID: String? = null
    var TaskActionID: String? = null
    var CreatedOn: String? = null
    var CreatedBy: String? = null
    var ModifiedOn: String? = null
    var ModifiedBy: String? = null
    var IsDeleted: String? = null
    var DeletedOn: String? = null
    var DeletedBy: String? = null

}

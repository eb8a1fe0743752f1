/*
 * Describes one task action by ID, name, active flag and sort order, with audit and deletion
 * fields.
 */
package com.pelronix.reilcrm.pojo.autotask

import java.io.Serializable

class TaskActions : Serializable {

    var TaskActionID: String? = null
    var TaskActionName: String? = null
    var IsActive: String? = null
    var CreatedOn: String? = null
    var CreatedBy: String? = null
    var ModifiedOn: String? = null
    var ModifiedBy: String? = null
    var IsDeleted: String? = null
    var DeletedOn: String? = null
    var DeletedBy: String? = null
    /**
     * Kept as text, so a plain string sort would put "10" before "9".
     */
    var SortOrder: String? = null


}

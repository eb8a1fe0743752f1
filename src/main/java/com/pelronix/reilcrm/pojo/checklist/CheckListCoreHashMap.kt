package com.pelronix.reilcrm.pojo.checklist

import java.io.Serializable

/**
 * Both fields start null, so each needs a null check before use.
 */
class CheckListCoreHashMap : Serializable {

    var CheckCoreValue: String? = null
    var CheckEntryCoreID: String? = null

}

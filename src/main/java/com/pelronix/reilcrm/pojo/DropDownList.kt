/*
 * One selectable option with display values and an option ID; isChecked starts false.
 */
package com.pelronix.reilcrm.pojo

import java.io.Serializable

class DropDownList : Serializable {
    var mValue: String? = null
    var Value1: String? = null
    var Value2: String? = null
    var isChecked = false
    var FieldOptionID: String? = null
}

/*
 * Holds a named device with an address, a selection flag and an icon.
 */
package com.pelronix.reilcrm.pojo

import com.pelronix.reilcrm.R
import java.io.Serializable

class Device : Serializable {
    var Name: String? = null
    var Address: String? = null
    /**
     * Defaults to the ic_play_icon drawable resource ID.
     */
    var Icon: Int? = R.drawable.ic_play_icon
    var isSelected : Boolean?= null
}

/*
 * Carries an error message that Kotlin code can read but not reassign.
 */
package com.pelronix.reilcrm.pojo

import java.io.Serializable

class ErrorResponse : Serializable {
    val message: String = ""
}

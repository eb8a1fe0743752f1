/*
 * Function object that strips leading and trailing whitespace, turning " a " into "a".
 */
package com.pelronix.reilcrm.helper

object CommaSeparatedTrimmer:(String)->String{
    override operator fun invoke(it: String): String {
        return it.trim()
    }
}

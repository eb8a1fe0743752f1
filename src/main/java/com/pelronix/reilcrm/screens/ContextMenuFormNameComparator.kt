/*
 * Orders items by formName; both arguments must be ContextMenu objects or the casts throw.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.pojo.ContextMenu

class ContextMenuFormNameComparator<T>:Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        val o1context= o1 as ContextMenu
        val o2context= o2  as ContextMenu
        return compareValues(o1context.formName,o2context.formName)
    }
}

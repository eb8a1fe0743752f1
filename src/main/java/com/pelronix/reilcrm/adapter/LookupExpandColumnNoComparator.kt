/*
 * Sorts items in ascending order of columnNo after casting each to MobileViewListField, so any
 * other type throws.
 */
package com.pelronix.reilcrm.adapter

import com.pelronix.reilcrm.pojo.MobileViewListField
import java.util.Comparator

class LookupExpandColumnNoComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as MobileViewListField).columnNo,(o2 as MobileViewListField).columnNo)
    }
}

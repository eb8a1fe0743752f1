/*
 * Compares elements as nullable strings, nulls first; non-string elements throw
 * ClassCastException.
 */
package com.pelronix.reilcrm.utils

import kotlin.comparisons.compareValues

class TKSubGridAuditingSortedByComparator1<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues(o1 as String?, o2 as String?)
}

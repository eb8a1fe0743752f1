package com.pelronix.reilcrm.adapter.subgrid

import com.pelronix.reilcrm.utils.TKSubGridFields

/**
 * Told by TKSubGridFields when a lookup result gives a value to a field of a subgrid row: the
 * row holder writes it into the row whose id is uniQueID.
 */
interface FieldLookupListener {
    fun onFiledLookupUpdate(field: String?, lookup: String, uniQueID: String?, adapterPosition: Int?, tKSubGridFields: TKSubGridFields)
}

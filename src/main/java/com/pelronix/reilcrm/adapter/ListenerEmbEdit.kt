/*
 * Receives a sub-grid and one row's string map when an editable row is clicked.
 */
package com.pelronix.reilcrm.adapter

import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import java.util.HashMap

interface ListenerEmbEdit {
    fun onEmbEdit(subGrid: MobileSubgrid?, aContact: HashMap<String, String>?)
}

/*
 * Declares one callback, onRefresh, which implementers receive with a subgrid's name.
 */
package com.pelronix.reilcrm.screens

interface EmbeddedSubgridRefresh{
    fun onRefresh(subGridName: String)

}

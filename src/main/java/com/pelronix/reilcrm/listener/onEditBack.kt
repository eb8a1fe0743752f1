package com.pelronix.reilcrm.listener

/**
 * The edit form's back step, called by a subgrid row after it saved or cancelled.
 */
interface onEditBack {
    fun onBack()
}

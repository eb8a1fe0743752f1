package com.pelronix.reilcrm.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * The app's progress dialog: a spinner with a message, shown while the screens load, save or sync.
 */
@Suppress("DEPRECATION")
class TKProgressDialog(context: Context) : ProgressDialog(context)

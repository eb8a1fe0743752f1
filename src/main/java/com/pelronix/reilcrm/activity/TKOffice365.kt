/*
 * Lazily creates and caches one MSAL single-account client application in a process-wide
 * singleton, built from the app's raw auth config resource.
 */
package com.pelronix.reilcrm.activity

import android.content.Context

import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.utils.Logger
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException

object TKOffice365 {
    var mSingleAccountApp: ISingleAccountPublicClientApplication? = null


    /**
     * Returns the cached app. The first call starts asynchronous creation and the listener fills
     * mSingleAccountApp later, so that call returns null and later calls get the instance once it
     * has been created.
     */
    fun initialzeoffice365(
        mContext: Context
    ): ISingleAccountPublicClientApplication? {

        try {
            if (mSingleAccountApp == null) {
                PublicClientApplication.createSingleAccountPublicClientApplication(
                    mContext,
                    R.raw.auth_config_single_account, object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                        override fun onCreated(application: ISingleAccountPublicClientApplication) {
                            mSingleAccountApp = application
                        }

                        override fun onError(exception: MsalException) {
                            // On error the field stays null, so the next call tries again.
                            Logger().d("TKOffice365", exception.toString())
                        }
                    })

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mSingleAccountApp
    }
}

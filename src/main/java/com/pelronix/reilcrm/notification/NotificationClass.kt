package com.pelronix.reilcrm.notification

import android.os.Parcel
import android.os.Parcelable

/**
 * The notification a push opened the app from, passed to TKMainActivity as the "nClass" extra and
 * on to NotificationNavigation. It carries no values of its own.
 */
class NotificationClass() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NotificationClass> {
        override fun createFromParcel(parcel: Parcel): NotificationClass = NotificationClass(parcel)

        override fun newArray(size: Int): Array<NotificationClass?> = arrayOfNulls(size)
    }
}

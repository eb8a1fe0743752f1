/*
 * Exposes the mDBHelper property of one TKAddFormFragment as a mutable Kotlin property reference.
 * The get and set methods read and write that fragment's field, and set throws a
 * ClassCastException for a value that is not a TKDbHelper. The getOwner, name and getSignature
 * methods describe the owning class, the name and the JVM getter.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.helper.TKDbHelper
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class MDBHelperReference(fragment: TKAddFormFragment) :
    MutablePropertyReference0(fragment) {
    override fun get() = (receiver as TKAddFormFragment).mDBHelper
    override val name: String get() = "mDBHelper"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TKAddFormFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMDBHelper()Lcom/pelronix/reilcrm/helper/TKDbHelper;"
    }

    override fun set(value: Any?) {
        (receiver as TKAddFormFragment).mDBHelper = value as TKDbHelper
    }
}

/*
 * Exposes the mFragmentManager property of one TKAddFormFragment as a mutable Kotlin property
 * reference. The get and set methods read and write that fragment's field, and set throws a
 * ClassCastException for a value that is not a TKFragmentManager. The getOwner, name and
 * getSignature methods give reflection the owning class, the property name and the JVM getter
 * signature.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class FragmentManagerReference(fragment: TKAddFormFragment) :
    MutablePropertyReference0(fragment) {
    override fun get() = (receiver as TKAddFormFragment).mFragmentManager
    override val name: String get() = "mFragmentManager"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TKAddFormFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMFragmentManager()Lcom/pelronix/reilcrm/fragmentsmanager/TKFragmentManager;"
    }

    override fun set(value: Any?) {
        (receiver as TKAddFormFragment).mFragmentManager = value as TKFragmentManager
    }
}

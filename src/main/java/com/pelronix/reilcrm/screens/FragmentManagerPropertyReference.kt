/*
 * Exposes the fragment's mFragmentManager as a mutable, bound Kotlin property reference. Get and
 * set cast the bound receiver to TKEditFormFragment and read or write the field directly, while
 * name, owner and signature describe its getter to Kotlin reflection.
 */
package com.pelronix.reilcrm.screens

import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class FragmentManagerPropertyReference(fragment: TKEditFormFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (this.receiver as TKEditFormFragment).mFragmentManager
    }

    override val name: String get() = "mFragmentManager"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TKEditFormFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMFragmentManager()Lcom/pelronix/reilcrm/fragmentsmanager/TKFragmentManager;"
    }

    /**
     * A null value, or one of another type, makes the cast throw.
     */
    override fun set(value: Any?) {
        (this.receiver as TKEditFormFragment).mFragmentManager = value as TKFragmentManager
    }
}

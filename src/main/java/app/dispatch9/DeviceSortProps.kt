/*
 * Holds Kotlin reflection metadata for one mutable delegated property named deviceSort, exposed as
 * a static array.
 */
package app.dispatch9

import kotlin.jvm.internal.MutablePropertyReference0Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

// Reflection metadata for the local delegated property "deviceSort".
object DeviceSortProps {

    /**
     * The array has a single element, so index 0 is its only slot.
     */
    @Suppress("unused")
    @JvmField
    val properties: Array<KProperty<*>> = arrayOf(
        Reflection.mutableProperty0(
            MutablePropertyReference0Impl(DeviceSortProps::class.java, "deviceSort", "<v#0>", 0)
        )
    )
}

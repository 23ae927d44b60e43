/*
 * Holds Kotlin reflection metadata for one mutable delegated property named lastEventTime, exposed
 * as a static array.
 */
package app.dispatch9

import kotlin.jvm.internal.MutablePropertyReference0Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

// Reflection metadata for the local delegated property "lastEventTime".
object LastEventTimeProps {

    /**
     * JvmField makes this a plain static field, and the array has exactly one entry.
     */
    @Suppress("unused")
    @JvmField
    val properties: Array<KProperty<*>> = arrayOf(
        Reflection.mutableProperty0(
            MutablePropertyReference0Impl(LastEventTimeProps::class.java, "lastEventTime", "<v#0>", 0)
        )
    )
}

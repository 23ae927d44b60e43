/*
 * Acts as an observable property delegate for TabsHost, forwarding each change with its old and
 * new values to the TabsHost.b overload whose type matches the kind fixed at construction: Float,
 * String, Int or Boolean.
 */
package app.tabs

import com.swmansion.rnscreens.gamma.tabs.TabsHost
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TabsHostProperty private constructor(
    private val kind: Int,
    private val host: TabsHost,
    initial: Any?
) : ObservableProperty<Any?>(initial) {

    constructor(h: TabsHost, kind: Int) : this(kind, h, null)

    /**
     * The one-argument form is the only one that starts with a non-null value, true for kind 7,
     * which casts without nullability and so expects a Boolean on every change.
     */
    constructor(h: TabsHost) : this(7, h, true)

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        // Kind 0 and every kind outside 0 to 12 both cast their values to Float.
        when (kind) {
            0 -> TabsHost.b(host, oldValue as Float?, newValue as Float?)
            1 -> TabsHost.b(host, oldValue as String?, newValue as String?)
            2 -> TabsHost.b(host, oldValue as String?, newValue as String?)
            3 -> TabsHost.b(host, oldValue as Int?, newValue as Int?)
            4 -> TabsHost.b(host, oldValue as String?, newValue as String?)
            5 -> TabsHost.b(host, oldValue as Int?, newValue as Int?)
            6 -> TabsHost.b(host, oldValue as Int?, newValue as Int?)
            7 -> TabsHost.b(host, oldValue as Boolean, newValue as Boolean)
            8 -> TabsHost.b(host, oldValue as Int?, newValue as Int?)
            9 -> TabsHost.b(host, oldValue as String?, newValue as String?)
            10 -> TabsHost.b(host, oldValue as Int?, newValue as Int?)
            11 -> TabsHost.b(host, oldValue as Int?, newValue as Int?)
            12 -> TabsHost.b(host, oldValue as Int?, newValue as Int?)
            else -> TabsHost.b(host, oldValue as Float?, newValue as Float?)
        }
    }
}

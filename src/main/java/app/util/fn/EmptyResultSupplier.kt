/*
 * A stateless Callback2 singleton whose invoke always returns null.
 */
package app.util.fn

import app.callback.Callback2

object EmptyResultSupplier: Callback2 {
    override fun invoke(): Any? {
        return null
    }
}

/*
 * Exposes two shared single-argument lambdas as static fields. Kind 0 first casts the argument to
 * CancelableCall, so a non-null argument of another type raises ClassCastException, and kind 1
 * first passes it to ViewUtils.assertNull.
 */
package app.util

import app.util3.ViewUtils
import app.async.CancelableCall
import kotlin.jvm.internal.Lambda

class StubFunction(arity: Int, private val kind: Int) : Function1<Any?, Any?>,
    Lambda<Any?>(arity) {

    companion object {
        @JvmField
        val UNREACHABLE_FIRST = StubFunction(1, 0)

        @JvmField
        val UNREACHABLE_SECOND = StubFunction(1, 1)
    }

    // Both variants always throw.
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                p1 as CancelableCall
                throw NullPointerException()
            }
            else -> {
                ViewUtils.assertNull(p1)
                throw NullPointerException()
            }
        }
    }
}

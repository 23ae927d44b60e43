package app.device3

import io.reactivex.functions.Consumer

/**
 * Lets an RxJava subscription hand each result (or error) to a Kotlin callback; [kind] only tells
 * the subscriptions apart.
 */
class ResultConsumer(val kind: Int, val callback: Function1<*, *>) : Consumer<Any?> {
    override fun accept(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        (callback as (Any?) -> Any?).invoke(value)
    }
}

package app.core

import subscriptions.ResultListener
import futures.ResultSink

/** accept of ListenerDispatcher: androidx font-request reply delivery that nothing in the app constructs. */
class ListenerDispatcherLibraryCases(@JvmField val k: Int, @JvmField var t: Any?) : ResultListener {
    /**
     * With the default k of 2, t is null, so accept throws NullPointerException until t is set.
     */
    override fun accept(x: Any?) {
        when (k) {
            // A null result becomes App2State(-3), so the sink always gets a value.
            0 -> (t as ResultSink).deliver((x as App2State?) ?: App2State(-3))
            1 -> {
                val result = x as App2State?
                // Takes the listeners waiting on the key t out of the registry, then notifies them outside the lock
                val p = synchronized(ListenerRegistry.lock) {
                    // If no list is registered for t, accept returns without notifying anyone.
                    val map = ListenerRegistry.map
                    (map[t as String] as ArrayList<ResultListener>?)?.also { map.remove(t as String) } ?: return
                }
                for (ll in p) ll.accept(result)
            }
            else -> ((t as ResultListener?) ?: throw NullPointerException("Listener is not set.")).accept(x)
        }
    }
}

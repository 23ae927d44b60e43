/*
 * Keeps an ordered set of AutoCloseable objects, adding to it under a lock. Once the closed flag
 * is set, new objects are closed immediately instead of being tracked.
 */
package app.util.closeable

class CloseableTracker {

    val lock = CancelableCall()

    val entries = LinkedHashMap<Any, Any>()

    val closeables = LinkedHashSet<AutoCloseable>()

    @Volatile
    var closed: Boolean = false

    companion object {

        /**
         * Null is ignored. An exception from close is rethrown wrapped in a RuntimeException.
         */
        @JvmStatic
        fun closeQuietly(closeable: AutoCloseable?) {
            try {
                closeable?.close()
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }

    fun register(closeable: AutoCloseable) {
        if (this.closed) {
            // Already closed: close the newcomer right away instead of tracking it.
            closeQuietly(closeable)
        } else {
            val lock = this.lock
            // Adds happen under the lock, while closed is read before taking it, which is why the
            // flag is volatile.
            synchronized(lock) {
                this.closeables.add(closeable)
            }
        }
    }
}

package app.net

import androidx.core.util.Pools

/**
 * Thread-safe version of Pools.SimplePool.
 * This subclass wraps every acquire/release call in a monitor (synchronized block),
 * guaranteeing only one thread can call acquire or release at a time.
 */
class SynchronizedSimplePool<T : Any>(maxPoolSize: Int) : Pools.SimplePool<T>(maxPoolSize) {

    /**
     * Both overrides lock this one object, so acquire and release never run at the same time on
     * the pool.
     */
    @JvmField
    val lock = Any()

    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}

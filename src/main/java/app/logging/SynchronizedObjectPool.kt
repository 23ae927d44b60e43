/*
 * Keeps up to 1024 released objects in a fixed array used as a stack, so acquire returns the most
 * recently released one; every method locks the pool instance.
 */
package app.logging

import androidx.core.util.Pools.Pool

class SynchronizedObjectPool : Pool<Any> {

    @JvmField
    var size = 0
    @JvmField
    val pool = arrayOfNulls<Any>(1024)

    @Synchronized
    override fun release(instance: Any): Boolean {
        // When the pool is full, it drops the instance and returns false.
        return if (size == pool.size) {
            false
        } else {
            pool[size++] = instance
            true
        }
    }

    @Synchronized
    override fun acquire(): Any? {
        return if (size == 0) {
            null
        } else {
            pool[--size].also {
                // Clearing the freed slot means the pool no longer holds an object it has handed
                // out.
                pool[size] = null
            }
        }
    }

    // Drops every pooled reference
    @Synchronized
    fun clear() {
        for (i in 0 until size) {
            pool[i] = null
        }
        size = 0
    }
}

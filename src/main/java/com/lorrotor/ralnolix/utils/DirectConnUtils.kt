package com.lorrotor.ralnolix.utils

/**
 * One direct-connection run over BLE devices found in a home scan: devices are queued by did and
 * connected one at a time, each until its history upload or its disconnect reports a result.
 */
class DirectConnUtils {
    private val lock = Any()
    private val queue = ArrayList<String>()
    private var current = ""

    /** True from start until the queue is used up, paused or stopped. */
    var isActive = false
        private set

    /** True while the current device is being connected or read. */
    var dealing = false
        private set

    fun addDevice(did: String) {
        synchronized(lock) {
            if (did != current && !queue.contains(did)) queue.add(did)
        }
    }

    /**
     * Starts the run when devices are waiting and none is running; onStart runs (outside the lock)
     * only when the run starts.
     */
    fun start(onStart: () -> Unit) {
        synchronized(lock) {
            if (isActive || queue.isEmpty()) return
            isActive = true
            current = queue.removeAt(0)
        }
        onStart()
    }

    fun pendingDid(): String = synchronized(lock) { if (dealing) "" else current }

    fun currentDid(): String = synchronized(lock) { current }

    fun beginConnect(did: String) = markConnecting(did)

    fun markConnecting(did: String) {
        synchronized(lock) {
            current = did
            dealing = true
        }
    }

    /**
     * Ends the current device's turn (a negative code is a failed connect) and moves on to the
     * next queued device; the run ends when none is left.
     */
    fun updateResult(code: Int, did: String) {
        synchronized(lock) {
            if (!isActive || did != current) return
            dealing = false
            if (queue.isEmpty()) {
                current = ""
                isActive = false
            } else {
                current = queue.removeAt(0)
            }
        }
    }

    /** The history of did was uploaded (len records); its turn ends with that count. */
    fun onHistoryUploaded(len: Int, did: String) = updateResult(len, did)

    /** Halts the run but keeps the waiting devices, the current one first, for the next start. */
    fun pause() {
        synchronized(lock) {
            if (current.isNotEmpty()) queue.add(0, current)
            current = ""
            dealing = false
            isActive = false
        }
    }

    fun stop() {
        synchronized(lock) {
            queue.clear()
            current = ""
            dealing = false
            isActive = false
        }
    }
}

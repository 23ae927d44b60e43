package app.dispatch4

import app.dispatch2.TaggedDelegate
import app.util2.DeviceUploadQueue
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.service.BleService
import concurrent.Task
import java.util.concurrent.Callable

/**
 * Without a kind: the sensor record upload thread of BleService. Once a second, while the service
 * runs, it asks the upload queue for a device whose history is due and connects it so the history
 * gets read.
 * Kind 28 (Task.submit): runs callable and completes the delegate's task with its result or error.
 */
class CallableRunnable private constructor(
    val kind: Int,
    val service: BleService?,
    val client: RalnolixClient?,
    val delegate: TaggedDelegate?,
    val callable: Callable<*>?,
) : Runnable {
    constructor(service: BleService, client: RalnolixClient) : this(-1, service, client, null, null)

    constructor(kind: Int, delegate: TaggedDelegate, callable: Callable<*>) : this(kind, null, null, delegate, callable)

    val uploadQueue = DeviceUploadQueue()

    override fun run() {
        if (kind == 28) {
            try {
                @Suppress("UNCHECKED_CAST")
                (delegate!!.target as Task<Any?>).trySetResult(callable!!.call())
            } catch (e: Exception) {
                delegate!!.setException(e)
            }
            return
        }
        val service = service!!
        while (!service.stopped) {
            uploadQueue.checkUpload { ready ->
                val did = if (ready) uploadQueue.getPendingDid() else ""
                if (did.isNotEmpty()) {
                    uploadQueue.startUpload(did)
                    service.reconnectDevice(did)
                }
            }
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                return
            }
        }
    }
}

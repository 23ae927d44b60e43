package messaging

import com.lorrotor.ralnolix.api.Business
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * UDP client the add-device and gateway pages send their pairing data with: single datagrams to a
 * host and port, or a burst of frames (each frame's length carries the data) to a broadcast
 * address. Closing it (close, shutdown or the interrupted/closed flag) ends any burst in progress.
 */
class MessageWriter {
    val tag: String = "USPSocketClient"

    @Volatile
    var interrupted = false

    /** The same flag under the name the gateway page sets it by. */
    var closed: Boolean
        get() = interrupted
        set(value) { interrupted = value }

    private val socket = DatagramSocket().apply { broadcast = true }

    /** Sends [data] once to [host]:[port]; a null host or a closed writer sends nothing. */
    fun send(data: ByteArray, host: String?, port: Int) {
        if (interrupted || host == null) return
        socket.send(DatagramPacket(data, data.size, InetAddress.getByName(host), port))
    }

    /**
     * Sends [data] once to the broadcast address on the pairing port; with the server setting given
     * (runs and tests), to that host instead.
     */
    fun write(data: ByteArray) {
        send(data, if (System.getProperty(Business.BASE_URL_PROPERTY) != null) Business.HOST_NAME else BROADCAST_ADDRESS, PAIRING_PORT)
    }

    /**
     * Sends each frame in turn to [address]:[port], [FRAME_INTERVAL_MS] apart, stopping when the
     * writer is closed; an interrupt during the wait ends the burst (InterruptedException).
     */
    fun writeBroadcast(frames: Array<ByteArray?>, address: String, port: Int) {
        for (frame in frames) {
            if (interrupted) return
            if (frame != null) send(frame, address, port)
            Thread.sleep(FRAME_INTERVAL_MS)
        }
    }

    fun close() {
        interrupted = true
        socket.close()
    }

    fun shutdown() = close()

    companion object {
        const val BROADCAST_ADDRESS = "255.255.255.255"

        /** The port the pairing packets go to; the device answers on the port they carry. */
        const val PAIRING_PORT = 18266

        /** The wait between two frames of a burst. */
        const val FRAME_INTERVAL_MS = 8L
    }
}

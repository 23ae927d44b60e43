package app.udp

import android.content.Context
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

/**
 * UDP server the pairing pages listen on for the device's answer. Binding throws when [port] is
 * taken, so callers try the next port. [context] is the app the socket belongs to.
 */
class UdpSocketServer(val context: Context, val port: Int) {
    val tag: String = "UDPSocketServer"

    private val socket = DatagramSocket(port)

    @Volatile
    var closed = false
        private set

    /** Where the last datagram came from (the device's address and port). */
    @Volatile
    var sender: InetSocketAddress? = null
        private set

    /** The next datagram's bytes, or null when none came within [timeoutMs] or the server is closed. */
    fun receive(timeoutMs: Int): ByteArray? {
        if (closed) return null
        val buffer = ByteArray(1024)
        val packet = DatagramPacket(buffer, buffer.size)
        socket.soTimeout = timeoutMs
        return try {
            socket.receive(packet)
            sender = packet.socketAddress as InetSocketAddress
            packet.data.copyOf(packet.length)
        } catch (e: SocketTimeoutException) {
            null
        }
    }

    fun close() {
        closed = true
        socket.close()
    }

    fun shutdown() = close()

    fun stop() = close()
}

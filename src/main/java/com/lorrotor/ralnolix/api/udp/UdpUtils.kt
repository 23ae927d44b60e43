/*
 * Sends a text message as one UDP datagram to port 5995 on a host chosen from the business
 * settings. The work runs on a new thread, so the caller does not wait for the name lookup or the
 * send. Any failure is logged rather than thrown.
 */
package com.lorrotor.ralnolix.api.udp

import com.lorrotor.ralnolix.api.Business
import errors.ExceptionFormatter
import app.util2.Logger2
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

object UdpUtils {
    private val TAG = UdpUtils::class.java.simpleName

    fun sendUdpMessage(msg: String) {
        Thread {
            try {
                var destIp = "203.0.113.1"
                // Platform 1 or 2 takes precedence, so the login country is checked only for other
                // platforms.
                if (Business.platform == 1 || Business.platform == 2) {
                    destIp = "203.0.113.3"
                } else if (Business.loginIso == "CN") {
                    destIp = "203.0.113.2"
                }
                // With the server setting given (runs and tests), the message goes to that host.
                if (System.getProperty(Business.BASE_URL_PROPERTY) != null) destIp = Business.HOST_NAME
                val address: InetAddress = InetAddress.getByName(destIp)
                // A new socket is made for each message and closed in the finally block, even when
                // send throws.
                val socket = DatagramSocket()
                val datas: ByteArray = msg.toByteArray()
                val packet = DatagramPacket(datas, datas.size, address, 5995)
                try {
                    socket.send(packet)
                } finally {
                    socket.close()
                }
                Logger2.logError(TAG, "sendUdpMessage: $destIp --> $msg")
            } catch (e: Exception) {
                Logger2.logError(TAG, "###########sendUdpMessage err###########")
                Logger2.logError(TAG, ExceptionFormatter.format(e))
            }
        }.start()
    }
}

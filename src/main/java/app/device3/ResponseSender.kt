/*
 * Builds a short reply frame and sends it three times through the presenter's message writer, 500
 * ms apart, blocking whichever thread runs it. The writer is created lazily under the presenter's
 * lock, so concurrent senders share one instance. Command 0 sends the UTF-8 payload in a longer
 * frame, and any other command sends two bytes.
 */
package app.device3

import messaging.MessageWriter
import app.util2.Logger2
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class ResponseSender(
    val connection: AddMainDevicePresenter,
    val command: Int,
    val payload: String?,
    val tag: String?,
    val messageId: Int
) : Runnable {
    override fun run() {
        synchronized(connection.lock) {
            if (connection.tcpClient == null) {
                connection.tcpClient = MessageWriter()
            }
        }
        val response: ByteArray
        if (command == 0) {
            Logger2.log(connection.tag as String?, "成功")
            val bytes: ByteArray
            try {
                val charset: Charset = Charset.forName("UTF-8")
                bytes = payload!!.toByteArray(charset)
            } catch (e: UnsupportedEncodingException) {
                throw IllegalArgumentException("the charset is invalid")
            }
            // Layout is marker 34, status 0, one length byte, then the payload. For example, "abc"
            // gives [34, 0, 3, a, b, c]. toByte keeps only the low eight bits of the length.
            response = ByteArray(bytes.size + 3)

            response[0] = 34
            response[1] = 0x0
            response[2] = bytes.size.toByte()
            System.arraycopy(bytes, 0, response, 3, bytes.size)
        } else {
            Logger2.log(connection.tag as String?, "失败")
            response = byteArrayOf(34, 1)
        }
        // 发送三次
        for (i in 0..2) {
            connection.tcpClient?.send(response, tag, messageId)
            Thread.sleep(500)
        }
    }
}

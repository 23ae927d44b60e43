package app.devices

import app.device3.GatewayConnector
import app.pairing.ApResultDataCode
import messaging.MessageWriter
import kotlin.jvm.internal.Ref

/**
 * The gateway page's client thread (kind 3): tells the gateway, over its own access point, the
 * add result [resultCode] with the home and server it is to join. The packet goes three times,
 * 500 ms apart, unless the connector is closed (disconnect); the answer's handler stops the
 * connector's receiving right after asking for this. [result] keeps the code that was sent.
 */
class ConnectorRunnable(
    val client: GatewayConnector,
    val data: Ref.ObjectRef<Any>,
    val resultCode: Int,
    val result: Ref.IntRef,
    val kind: Int,
) : Runnable {
    override fun run() {
        val packet = (data.element as ApResultDataCode).packet
        result.element = resultCode
        try {
            repeat(3) {
                if (client.closed) return
                client.socketClient?.send(packet, client.serverIp, MessageWriter.PAIRING_PORT)
                Thread.sleep(500L)
            }
        } catch (e: InterruptedException) {
            // Stopping the page interrupts the thread; nothing more is sent.
        }
    }
}

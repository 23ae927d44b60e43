package app.tasks

import app.device3.GatewayConnector
import app.pairing.WifiDataCode
import messaging.MessageWriter
import kotlin.jvm.internal.Ref

/**
 * The gateway page's server-side sender (kind 10): sends the Wi-Fi data to the gateway's access
 * point every 500 ms until the connector stops; the gateway answers on the connector's UDP server.
 */
class WorkerRunnable(val kind: Int, val connector: GatewayConnector, val data: Ref.ObjectRef<*>) : Runnable {
    override fun run() {
        val packet = (data.element as WifiDataCode).packet
        try {
            while (!connector.stopped) {
                connector.socketClient?.send(packet, connector.serverIp, MessageWriter.PAIRING_PORT)
                Thread.sleep(500L)
            }
        } catch (e: InterruptedException) {
            // disconnect() interrupts the thread; sending ends.
        }
    }
}

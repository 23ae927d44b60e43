/*
 * Starts the gateway client's socket send on a new thread when subscribed, and stores that thread
 * in the client so that disconnect can interrupt it.
 */
package app.device3

import app.devices.ConnectorRunnable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.Ref.IntRef

class SocketStartOnSubscribe(
    val client: GatewayConnector,
    val data: Ref.ObjectRef<Any>,
    val resultCode: Int,
    val result: IntRef
) : ObservableOnSubscribe<Any> {
    override fun subscribe(observable: ObservableEmitter<Any>) {
        client.clientThread = Thread(ConnectorRunnable(client, data, resultCode, result, 3))
        val thread = client.clientThread
        thread?.start()
    }
}

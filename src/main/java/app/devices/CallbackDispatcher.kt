package app.devices

import app.tasks.WorkerRunnable
import app.device3.GatewayConnector

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import kotlin.jvm.internal.Ref

// kind selects which of the callbacks this instance carries out
class CallbackDispatcher(@JvmField val kind: Int, @JvmField val owner: Any?, @JvmField val argument: Any?) :
    ObservableOnSubscribe<Any> {

    /**
     * Each subscription starts a new thread and overwrites the connector's serverThread with it.
     * Nothing is emitted here.
     */
    override fun subscribe(observableEmitter: ObservableEmitter<Any>) {
        val loader = this.owner as GatewayConnector
        val ref = this.argument as Ref.ObjectRef<*>
        val thread = Thread(WorkerRunnable(10, loader, ref))
        loader.serverThread = thread
        thread.start()
    }
}

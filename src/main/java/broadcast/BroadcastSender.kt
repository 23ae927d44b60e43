package broadcast

import app.device3.AddMainDevicePresenter
import app.device3.SendThread
import app.pairing.BroadcastDataCode
import app.pairing.LanConfigDataCode
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Starts the smart-config send of the add-device page (kind 10): a SendThread that repeats the LAN
 * packet and the broadcast burst through the presenter's UDP writer until the presenter stops it.
 * The thread is kept in presenter.sendThread, which stopSending/stopAll interrupt.
 */
class BroadcastSender(
    private val presenter: AddMainDevicePresenter,
    private val lanConfig: LanConfigDataCode,
    private val broadcast: BroadcastDataCode,
    private val kind: Int
) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        when (kind) {
            10 -> {
                val thread = SendThread(presenter, lanConfig, broadcast)
                presenter.sendThread = thread
                thread.start()
                emitter.onComplete()
            }
            else -> emitter.onError(UnsupportedOperationException("broadcast kind $kind is not written yet"))
        }
    }
}

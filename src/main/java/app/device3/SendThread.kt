/*
 * A background loop that keeps writing the multicast packet and then the broadcast frames through
 * the presenter's writer. It stops once the presenter's stopped flag is true. The broadcast frames
 * go to the presenter's broadcastAddress and broadcastPort.
 */
package app.device3

import app.util2.Logger2
import app.pairing.BroadcastDataCode
import app.pairing.LanConfigDataCode

class SendThread(
    val presenter: AddMainDevicePresenter,
    val multiCastData: LanConfigDataCode,
    val broadCastDate: BroadcastDataCode
) : Thread() {

    /**
     * Setting the flag ends the loop even when the writes never see the interrupt.
     */
    override fun interrupt() {
        super.interrupt()
        presenter.stopped = true
    }

    override fun run() {
        super.run()
        while (!presenter.stopped) {
            try {
                presenter.udpClient?.write(multiCastData.packet)
                // Checking again between the writes skips the broadcast if a stop arrived during
                // the multicast write.
                if (!presenter.stopped) {
                    presenter.udpClient?.writeBroadcast(broadCastDate.frames, presenter.broadcastAddress, presenter.broadcastPort)
                    continue
                }
                break
            } catch (e: InterruptedException) {
                Logger2.logError(presenter.tag as String, "sendData is Interrupted")
                presenter.stopped = true
                return
            }
        }
    }
}

/*
 * Click handler for a device row that acts only while its DeviceBean is in ADD_FAIL. It then
 * passes the row position, the device's errorCode and its connectFlag to the adapter listener's
 * showAddFailure. Every action code takes the same path, and nothing happens when the listener is
 * null or the state is anything other than ADD_FAIL.
 */
package app.ui.adapter

import android.view.View

class DeviceFailClickAction(
    private val owner: DeviceBean,
    private val adapter: AddAutoMainDeviceAdapter,
    private val position: Int,
    private val action: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (action) {
            0 -> {
                if (owner.type == AddAutoState.ADD_FAIL) {
                    val listener = adapter.listener ?: return
                    val errorCode = owner.deviceInfo.errorCode
                    val connectFlag = owner.deviceInfo.connectFlag
                    listener.showAddFailure(position, errorCode, connectFlag)
                }
            }
            else -> {
                if (owner.type == AddAutoState.ADD_FAIL) {
                    val listener = adapter.listener ?: return
                    val errorCode = owner.deviceInfo.errorCode
                    val connectFlag = owner.deviceInfo.connectFlag
                    listener.showAddFailure(position, errorCode, connectFlag)
                }
            }
        }
    }
}

/*
 * Handles touches on the rain-delay checkbox of a port plan screen, reading all state from the
 * TiCoreControllerPortPlanFragment it wraps. While the main device is missing or not enabled, it
 * only consumes events and shows a hint on release. On release with the box unchecked, it opens a
 * RainDelaySelectDialog whose listener gets the fragment and a copy of the port parameters. With
 * the box checked, it resets the rain-delay date, writes the port parameters into a copy of the
 * sub-device and sends that through the fragment's presenter.
 */
package app.controller.callbacks

import android.view.MotionEvent
import android.view.View
import app.device3.DeviceCommandPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import app.dispatch.LambdaDispatch

/**
 * 处理雨天延迟开关触摸事件的 OnTouchListener。
 *
 * 未勾选时弹出雨天延迟选择对话框；已勾选时清除雨天延迟日期，
 * 并把更新后的端口参数下发给设备。
 */
class PortPlanTouchListener(val fragment: TiCoreControllerPortPlanFragment) :
    View.OnTouchListener {

    /**
     * 处理延迟功能触控事件。
     *
     * 设备未启用时提示网关不可用；仅在手指抬起时处理开关状态。
     *
     * @param v 触摸视图
     * @param event 触摸事件
     * @return 始终返回 true
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // 设备可用性验证
        if (fragment.mainDevice == null || fragment.mainDevice!!.enabled == null || fragment.mainDevice!!.enabled != 1) {
            // The whole gesture is consumed while the device is disabled; the toast shows once,
            // on ACTION_UP.
            if (event.action == MotionEvent.ACTION_UP) {
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            }
            return true
        }

        // Only ACTION_UP acts, so a single tap triggers one dialog or one send.
        if (event.action == MotionEvent.ACTION_UP) {
            val cbChecked = fragment.cbDelay.isChecked
            // With no port parameters loaded, the touch is consumed and nothing changes.
            val currentPortParam = fragment.portParam ?: return true
            // Changes go to the value returned by copy(), not to fragment.portParam directly; the
            // dialog listener or the send below carries them on.
            val portParam2 = currentPortParam.copy()

            if (!cbChecked) {
                // 未勾选：显示雨天延迟选择对话框
                val builder = RainDelaySelectDialog.DialogBuilder(fragment.hostContext)
                // LambdaDispatch type 3 receives the fragment and the copied parameters, and the
                // work that follows a choice happens there.
                builder.setListener(LambdaDispatch(3, fragment, portParam2))
                builder.dialog.show()
                return true
            }

            // 已勾选：清除雨天延迟日期并更新子设备端口参数
            portParam2.rainDelayDate = T4Date()
            // Without a sub-device, nothing is sent and the cleared date is dropped.
            val subDevice = fragment.subDevice?.copy()
            if (subDevice != null) {
                // fragment.port chooses which port's parameters in the sub-device are replaced.
                subDevice.setPortParam(portParam2.getParamByPort(), fragment.port)
                AppUtils.vibrate2(fragment.hostContext)

                // 将子设备参数下发给设备
                (fragment.presenter as DeviceCommandPresenter).sendSubDeviceParam(
                    Business.mHome?.hid ?: "",
                    fragment.mainDeviceId,
                    fragment.mainDevice?.iotId ?: "",
                    fragment.address,
                    subDevice.param,
                    null
                )
            }
        }
        // Returning true for every event keeps the view's own touch handling from running, so the
        // checkbox does not toggle from touches here; its state changes elsewhere.
        return true
    }
}

/*
 * Processes the reply to one AP-mode connection attempt for a GatewayConnector, then shuts down
 * that connector's UDP listener. The instance is called as a function. When kind is 0, resp is
 * read as an ApConnectResult, and any other kind reads it as a Throwable. For kind 0, when the
 * presenter still has a view, the result is filtered against the fragment's model codes and
 * recorded in addWifiDevBean. A success then leads to a startSend on the fragment's presenter, and
 * a failure shows a toast and starts an ApConnectRunnable thread. Both branches end by resetting
 * the presenter's stopped, serverThread and udpServer state.
 */
package app.device3

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AddScanDevBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment

import sydaTra.ApConnectRunnable
import app.apconfig.ApConnectResult
import app.support.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import util.Logger
import app.util2.StringKey
import app.util2.AppUtils as ToastUtils

class ApConfigHandler(private val presenter: GatewayConnector, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(resp: Any?) {
        when (kind) {
            0 -> {
                val result = resp as ApConnectResult?
                val iView = presenter.view
                // With no view attached, result handling is skipped, but the teardown below still
                // runs.
                if (iView != null) {
                    // resp must be non-null on this path, because the !! throws on a null
                    // ApConnectResult.
                    val model = result!!.model
                    val iotId = result.iotId
                    // The view must be an AddMainDeviceApFragment, or this cast throws.
                    val BaseMvpFragment = iView as AddMainDeviceApFragment
                    val iFragment: String = BaseMvpFragment.logTag
                    val resultCode = result.resultCode

                    // 需要过滤时，只处理所选产品型号的设备
                    var isSelected = true
                    // With filtering on, the result counts only if some configured model code maps
                    // to a DeviceModel whose model equals the result's model. A null code list
                    // leaves isSelected false. For example, codes [A, B] where B maps to model "X"
                    // select a result whose model is "X".
                    if (BaseMvpFragment.needFilter) {
                        isSelected = false
                        val filterDeviceName = BaseMvpFragment.addDeviceConfig?.allModelCodes
                        if (filterDeviceName != null) {
                            for (id in filterDeviceName) {
                                val deviceModel: DeviceModel? = GlobalModelUtils.findAndBindModelCode(id)
                                // A code with no DeviceModel compares null with model, which
                                // matches only when the result's model is also null.
                                if (deviceModel?.model == model) {
                                    isSelected = true
                                    break
                                }
                            }
                        }
                    }

                    // An unselected result records nothing and falls through to the teardown.
                    if (isSelected) {
                        if (resultCode == 0) {
                            // A resultCode of 0 is the success case. The fragment keeps this iotId
                            // as its target before the scan record is added.
                            BaseMvpFragment.targetIotId = iotId
                            val item = AddScanDevBean(
                                model,
                                iotId,
                                scanSuc = true
                            )
                            BaseMvpFragment.addWifiDevBean.updateAddScanDevs(item)

                            // Without a current home, the success is recorded but no send is
                            // started.
                            val mHome = Business.mHome
                            if (mHome != null) {
                                val deviceList = AppUtils.getDevicesByHid(mHome.hid)
                                Logger.e(iFragment, "deviceList:" + (deviceList?.size ?: 0))
                                var isFind = false
                                var mainDevice: MainDevice? = null
                                if (!deviceList.isNullOrEmpty()) {
                                    // The loop does not break, so if several devices share the
                                    // iotId, the last one wins.
                                    for (mainDevice2 in deviceList) {
                                        if (mainDevice2.iotId == iotId) {
                                            isFind = true
                                            mainDevice = mainDevice2
                                        }
                                    }
                                }

                                Logger.e(iFragment, "exist:$isFind")
                                // A device already in the home sets resultCheckCount to 1 and
                                // sends mode 1 with a display name. A new device sets
                                // resultCheckCount to 0 and sends mode 0 with an empty name.
                                if (isFind) {
                                    BaseMvpFragment.resultCheckCount = 1

                                    // mainDevice is non-null whenever isFind is true, so the
                                    // fallback to model only covers a device with a null name.
                                    val sId = mainDevice?.name ?: model

                                    (BaseMvpFragment.presenter as GatewayConnector)
                                        .startSend(1, mHome.hid, sId)

                                } else {
                                    BaseMvpFragment.resultCheckCount = 0

                                    (BaseMvpFragment.presenter as GatewayConnector)
                                        .startSend(0, mHome.hid, "")
                                }
                            }
                        } else {
                            // A failed result is still recorded, with scanSuc false and the code
                            // kept as errCode.
                            val item = AddScanDevBean(
                                model,
                                iotId,
                                scanSuc = false,
                                errCode = result.resultCode
                            )
                            BaseMvpFragment.addWifiDevBean.updateAddScanDevs(item)

                            // Codes 1 to 3 each show their own localized toast. Any other non-zero
                            // code shows nothing but still gets the record and the thread below.
                            when (resultCode) {
                                1 -> {
                                    Logger.e(iFragment, "foundDevice.result:" + resultCode)

                                    ToastUtils.showToast(LocaleText.getText(StringKey.GATEWAY_AP_ERR_1))
                                }
                                2 -> {
                                    Logger.e(iFragment, "foundDevice.result:" + resultCode)

                                    ToastUtils.showToast(LocaleText.getText(StringKey.GATEWAY_AP_ERR_2))
                                }
                                3 -> {
                                    Logger.e(iFragment, "foundDevice.result:" + resultCode)

                                    ToastUtils.showToast(LocaleText.getText(StringKey.GATEWAY_AP_ERR_3))
                                }
                            }
                            //发送失败给新的副设备
                            Thread(
                                ApConnectRunnable(
                                    BaseMvpFragment,
                                    result,
                                    0
                                )
                            ).start()
                        }
                    }
                }

                // Teardown order is flag first, then interrupt the thread, then stop the socket,
                // then clear both fields. Because the fields are cleared, a later call finds
                // nothing to stop, thanks to the ?. guards.
                presenter.stopped = true
                presenter.serverThread?.interrupt()

                val serverSocket = presenter.udpServer
                serverSocket?.apply {
                    Logger.e(tag, "UDPSocketServer is interrupt")
                    stop()
                }
                presenter.serverThread = null
                presenter.udpServer = null
            }

            else -> {
                // The error path logs the cause and stops the UDP server and thread. A resp
                // that is not a Throwable makes this cast throw.
                val error = resp as Throwable
                val tag = presenter.tag
                Logger.e(tag, "ApConfig error: $error")
                // Same teardown as the kind-0 path, so either outcome leaves the connector with no
                // thread and no server.
                presenter.stopped = true
                presenter.serverThread?.interrupt()
                presenter.udpServer?.stop()
                presenter.serverThread = null
                presenter.udpServer = null
            }
        }

    }
}

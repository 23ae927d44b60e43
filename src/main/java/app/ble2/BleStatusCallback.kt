package app.ble2

import com.aliyun.alink.linksdk.channel.gateway.a.e_2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.service.BleService
import app.util2.Logger2

/**
 * kind chooses the handler and fixes what arg must be: a Throwable for 0, 2 and 3, an Optional for
 * 1, and a Boolean for 4 and the fallback.
 */
class BleStatusCallback(val service: BleService, val kind: Int) : Function1<Any, Unit> {
    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                val tag = service.tag
                val th = arg as Throwable
                // ApiException is logged through a different path than other throwables.
                if (th is ApiException) {
                    e_2.l(th, Logger2, tag)
                } else {
                    e_2.r(th, Logger2, tag)
                }
                return
            }
            1 -> {
                // The response value is not read; only the success is logged.
                val opt = arg as Optional<*>
                Logger2.logError(service.tag, "uploadDeviceState suc")
                return
            }
            2 -> {
                val tag = service.tag
                val error = arg as Throwable
                if (error is ApiException) {
                    e_2.l(error, Logger2, tag)
                } else {
                    e_2.r(error, Logger2, tag)
                }
                return
            }
            3 -> {
                val tag = service.tag
                val error = arg as Throwable
                if (error is ApiException) {
                    e_2.l(error, Logger2, tag)
                } else {
                    e_2.r(error, Logger2, tag)
                }
                return
            }
            4 -> {
                // This branch uses the sensor direct-connection helper, and the fallback branch
                // uses the record helper. Otherwise the two branches are identical.
                val list3 = service.connectingDevices
                val connecting2 = arg as Boolean
                if (connecting2) {
                    // The first connecting device whose did equals the pending did is used.
                    val did3 = Business.sensorDirectConnUtils.pendingDid()
                    var found3: Any? = null
                    for (item3 in list3) {
                        if ((item3 as BleDeviceInfo).did == did3) {
                            found3 = item3
                            break
                        }
                    }
                    val info3 = found3 as BleDeviceInfo?
                    // only a device still waiting gets connected
                    if (info3 != null && info3.connectState == BleDeviceInfo.BleDeviceConnState.WAIT) {
                        // The helper is told about the connect before the service starts it.
                        Business.sensorDirectConnUtils.beginConnect(did3)
                        service.reconnectDevice(info3.did!!)
                    }
                    return
                } else {
                    val directConnUtils = Business.sensorDirectConnUtils
                    // When arg is false and the helper is idle, the saved did is tried instead.
                    if (!directConnUtils.dealing) {
                        val did4 = service.notifier.savedDid()
                        // An empty saved did, or a current device address that is already set,
                        // skips the reconnect.
                        if (did4.length > 0 && service.mCurrentDeviceAddress.isEmpty()) {
                            var found4: Any? = null
                            for (item4 in list3) {
                                if ((item4 as BleDeviceInfo).did == did4) {
                                    found4 = item4
                                    break
                                }
                            }
                            val info4 = found4 as BleDeviceInfo?
                            if (info4 != null && info4.connectState == BleDeviceInfo.BleDeviceConnState.WAIT) {
                                service.reconnectDevice(info4.did!!)
                            }
                            return
                        }
                    }
                }
                return
            }
            else -> {
                val list = service.connectingDevices
                val connecting = arg as Boolean
                if (connecting) {
                    val did = Business.recordDirectConnUtils.pendingDid()
                    var found: Any? = null
                    for (item in list) {
                        if ((item as BleDeviceInfo).did == did) {
                            found = item
                            break
                        }
                    }
                    val info = found as BleDeviceInfo?
                    if (info != null && info.connectState == BleDeviceInfo.BleDeviceConnState.WAIT) {
                        Business.recordDirectConnUtils.beginConnect(did)
                        service.reconnectDevice(info.did!!)
                    }
                    return
                } else {
                    val directConnUtils = Business.recordDirectConnUtils
                    if (!directConnUtils.dealing) {
                        val did2 = service.notifier.savedDid()
                        if (did2.length > 0 && service.mCurrentDeviceAddress.isEmpty()) {
                            var found2: Any? = null
                            for (item2 in list) {
                                if ((item2 as BleDeviceInfo).did == did2) {
                                    found2 = item2
                                    break
                                }
                            }
                            val info2 = found2 as BleDeviceInfo?
                            if (info2 != null && info2.connectState == BleDeviceInfo.BleDeviceConnState.WAIT) {
                                service.reconnectDevice(info2.did!!)
                            }
                            return
                        }
                    }
                }
                return
            }
        }
    }
}

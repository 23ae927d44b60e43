package app.ble2

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDeviceInfo

// Cases of BleStatusCallback.invoke that nothing in the app reaches: the service builds it only with
// kinds 0 to 3 (its request results); kind 4 and the fallback (direct-connection results) are built
// nowhere and read a service member the tree does not hold (mCurrentDeviceAddress). Moved out verbatim.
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

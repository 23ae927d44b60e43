/*
 * Handles the result of one page of a multi-device status request for HomePresenter. Kind 0
 * receives an Optional wrapping a MultipleDeviceStatus list, and any other kind receives a
 * Throwable. Each record becomes a DeviceStatus that is appended to or merged into the shared
 * Business.statusList, and a changed status may re-queue its device in pendingDevices, gated by a
 * per-iotId counter in pendingRequests. The next page, or on failure the same page, is requested
 * only while presenter.lastSyncTime still equals requestTime.
 */
package app.device3

import org.greenrobot.eventbus.EventBus
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.DeviceStatus
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.MultipleDeviceStatus
import com.lorrotor.ralnolix.bean.QueryDeviceStatus
import com.lorrotor.ralnolix.msg.Action

import errors.ExceptionFormatter
import app.util2.Logger2

import java.util.ArrayList

class DeviceStatusCallback(
	private val presenter: HomePresenter,
	private val requestTime: Long,
	private val devices: ArrayList<MainDevice>,
	private val page: Int,
	private val retry: Boolean,
	private val kind: Int,
) : (Any?) -> Unit {
	override fun invoke(value: Any?) {
		when (kind) {
			0 -> {
				// This is an unchecked cast: a value that isn't an Optional, or that holds
				// something other than this list, throws ClassCastException.
				val multipleStatusList = (value as Optional<*>).get() as ArrayList<MultipleDeviceStatus>
				for (multipleDeviceStatus in multipleStatusList) {
					val createStatus = DeviceStatus()
					createStatus.MID = multipleDeviceStatus.mid
					createStatus.iotId = multipleDeviceStatus.iotId

					val querystatus = QueryDeviceStatus()
					querystatus.MID = multipleDeviceStatus.mid
					querystatus.iotId = multipleDeviceStatus.iotId
					querystatus.propVer = multipleDeviceStatus.propVer
					querystatus.subDeviceStatus = multipleDeviceStatus.status

					createStatus.updateValue(querystatus)

					Logger2.logError(presenter.tag as String, "###getStatus###:" + createStatus.toLog())

					// On page 0 this runs for every record, interrupting and dropping entries
					// whose main device is missing or has enabled != 1.
					if (page == 0) {
						for (status in Business.statusList) {
							val mainDevice = Business.getMainDevice(status.MID)
							if (mainDevice != null && mainDevice.enabled == 1) {
								continue
							}
							status.interrupt()
							Business.statusList.remove(status)
						}
					}

					createStatus.MID = multipleDeviceStatus.mid
					createStatus.iotId = multipleDeviceStatus.iotId
					createStatus.softVer = createStatus.softVer
					val now2 = System.currentTimeMillis()
					// The offset is in whole seconds, truncated toward zero, so a timeStamp 1500
					// ms behind the clock gives -1.
					createStatus.timeDiff = (createStatus.timeStamp - now2) / 1000

					var isExist = false
					for (status in Business.statusList) {
						if (status.MID == multipleDeviceStatus.mid) {
							isExist = true
							break
						}
					}
					Logger2.logError(presenter.tag as String, "getDeviceStatus isExist:" + isExist)
					// Entries are keyed by MID: a new MID is appended after checkData(), and an
					// existing one goes through the merge below.
					if (!isExist) {
						Business.addMainDeviceStatus(createStatus.checkData())
					} else {
						for (i in 0 until Business.statusList.size) {
							val status = Business.statusList[i] as DeviceStatus
							val mainDevice = Business.getMainDevice(status.MID)
							// The loop skips entries whose main device has modelCode 0; a match
							// needs the same MID and an incoming iotId equal to the registered
							// main device's iotId.
							if (mainDevice != null && mainDevice.modelCode == 0) {
								continue
							}
							if (createStatus.iotId == mainDevice?.iotId && status.MID == createStatus.MID) {
								// A stored iotId that differs from the incoming one replaces the
								// whole entry instead of merging.
								if (status.iotId != createStatus.iotId) {
									Logger2.logError(
										presenter.tag as String,
										"说明设备被替换 iot改变"
									)
									Business.statusList[i] = createStatus.checkData()
									break
								} else {
									val change = status.updateStatus(createStatus.checkData())
									synchronized(presenter.pendingDevices) {
										var j = 0
										// Every queued device with this MID is removed, and j is
										// not advanced after removeAt so that the element shifted
										// into slot j is checked too.
										while (j < presenter.pendingDevices.size) {
											if (presenter.pendingDevices[j].mid == multipleDeviceStatus.mid) {
												presenter.pendingDevices.removeAt(j)
												continue
											}
											j++
										}
										if (change) {
											// The pendingRequests lock is taken inside the
											// pendingDevices lock, so other code holding both must
											// use the same order to avoid deadlock.
											synchronized(presenter.pendingRequests) {
												// With retry the counter grows on each changed
												// response; otherwise it restarts at 1. Counts 1 to
												// 3 re-queue the device, and a fourth does not.
												if (retry) {
													presenter.pendingRequests[multipleDeviceStatus.iotId] =
														(presenter.pendingRequests[multipleDeviceStatus.iotId] ?: 0) + 1
												} else {
													presenter.pendingRequests[multipleDeviceStatus.iotId] = 1
												}
												if ((presenter.pendingRequests[multipleDeviceStatus.iotId]
														?: 0) <= 3
												) {
													var dev2: MainDevice? = null
													for (candidate in devices) {
														if (candidate.mid == multipleDeviceStatus.mid) {
															dev2 = candidate
															break
														}
													}
													if (dev2 != null) presenter.pendingDevices.add(dev2)
												}
											}
										}
									}
									break
								}
							}
						}
					}

					// This is posted for every record, whether it was added, replaced or merged.
					val msg = GatewayHelper.createEventMsg("AliMqttService")
					msg.action = Action.UPDATE_STATUS_VERSION
					msg.data1 = multipleDeviceStatus.mid
					msg.data2 = multipleDeviceStatus.propVer
					Logger2.logError(presenter.tag as String, "propVer: " + multipleDeviceStatus.propVer)
					EventBus.getDefault().post(msg)
				}
				if (presenter.lastSyncTime == requestTime) {
					presenter.requestStatusPage(devices, page + 1, requestTime, retry)
				}
			}
			else -> {
				val throwable = value as Throwable
				Logger2.logError(
					presenter.tag as String,
					"multipleDeviceStatus Failed : " + ExceptionFormatter.format(throwable)
				)
				// A failure re-requests the same page with the same arguments, but only for the
				// current sync and while logged in.
				if (presenter.lastSyncTime == requestTime && Business.isLogin) {
					presenter.requestStatusPage(devices, page, requestTime, retry)
				}
			}
		}
	}
}

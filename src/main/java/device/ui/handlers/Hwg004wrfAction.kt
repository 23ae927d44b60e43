/*
 * Runs one of the HWG004WRF device screen's UI actions, chosen by the index fixed at construction.
 * The actions are going back, opening the settings, timer or sub-device transfer screens,
 * switching port 1's work mode over HTTP, showing the sub-device dialog, and showing a one-time
 * guide around the sub-devices button. Any other index routes on the Int passed in. Branches read
 * the device mid, sub address and loaded device and panel state from the fragment. The argument is
 * ignored except in that final branch.
 */
package device.ui.handlers

import android.graphics.RectF
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.device3.RequestErrorHandler
import app.dialog.SubDeviceDialog
import guide.GuideBuilder
import guidepage.GuideConfig
import guidepage.GuideTarget
import app.handler.SetDeviceModeHandler
import app.util2.ConsumerAdapter
import app.dispatch4.TaggedDispatcher
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// The index selects which of the fragment's handlers this instance runs.
class Hwg004wrfAction(val fragment: HWG004WRFFragment, val index: Int) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (index) {
            0 -> {
                fragment.requireActivity().onBackPressed()
            }
            // Settings receive the device mid and sub address under the keys MID and addr.
            1 -> {
                val bundle = Bundle()
                bundle.putString("MID", fragment.deviceMid)
                bundle.putInt("addr", fragment.subIndex)
                val settingsFragment = HWG004WRFSettingsFragment()
                settingsFragment.arguments = bundle
                fragment.openFragment(settingsFragment)
            }
            2 -> {
                // Without a loaded main device nothing opens, since the timer needs its iot id;
                // the port is fixed at 1.
                if (fragment.mainDevice != null) {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.deviceMid)
                    bundle.putInt("addr", fragment.subIndex)
                    bundle.putInt("port", 1)
                    bundle.putString("iot_id", fragment.mainDevice!!.iotId)
                    val timerFragment = TimerFragment()
                    timerFragment.setArguments(bundle)
                    fragment.openFragment(timerFragment)
                }
            }
            3 -> {
                // Proceeds only when the main device's enabled flag equals 1 and the main panel
                // reports isTakeOn. Otherwise it shows the gateway-disabled or the device-offline
                // toast.
                if (fragment.mainDevice != null && fragment.mainDevice!!.enabled != null && fragment.mainDevice!!.enabled == 1) {
                    if (fragment.mainPanel != null && fragment.mainPanel!!.isTakeOn) {
                        // Toggle the work mode of port 1
                        val newMode = if (fragment.subPanel != null && fragment.subPanel!!.workMode ==1) 0 else 1
                        val presenter = fragment.presenter
                        val mid = fragment.deviceMid
                        val addr = fragment.subIndex
                        (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                        // Device name and product key come from Business's lookup by mid; if that
                        // finds nothing, org.json's put with null leaves those keys out of the
                        // body.
                        val device = Business.getMainDevice(mid)
                        val json = JSONObject()
                        json.put("deviceName", device?.deviceName)
                        json.put("productKey", device?.productKey)
                        json.put("mid", mid)
                        json.put("addr", addr)
                        json.put("port", 1)
                        json.put("mode", newMode)
                        json.put("duration", 0)
                        json.put("param", "")
                        val body = json.toString()
                            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                        // The request is bound to the view's lifecycle through autodispose.
                        // Success goes to SetDeviceModeHandler with the mid, address and new mode,
                        // and errors go to RequestErrorHandler. The presenter's view must be a
                        // non-null BaseMvpFragment, or the cast on the next line throws.
                        val observable = presenter.ralnolixClient.setDeviceMode(body).configuration()
                        observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                            .subscribe(
                                ConsumerAdapter(21, SetDeviceModeHandler(presenter, mid, addr, newMode)),
                                ConsumerAdapter(22, RequestErrorHandler(presenter, 16))
                            )
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            4 -> {
                // Copies the main device's sub-device list, or starts with an empty one if it is
                // missing, then drops the first entry when present; for example, three entries
                // leave two.
                var list = fragment.mainDevice?.subDevices?.clone() as? ArrayList<SubDevice> ?: ArrayList()
                if (list.size >= 1) {
                    list.removeAt(0)
                }
                // The one-argument dispatcher exposes a SubDeviceDialog target, which gets the mid
                // and a second dispatcher tagged 9 as its host callback. The dialog is then built,
                // refreshed and shown.
                val builder = TaggedDispatcher(fragment)
                val params = builder.target as SubDeviceDialog
                params.mid = fragment.deviceMid
                params.hostCallback = TaggedDispatcher(fragment, 9)
                fragment.dialog = builder.refreshSubDevices()
                fragment.dialog!!.refreshSubDeviceList()
                fragment.dialog?.show()
            }
            5 -> {
                val bundle = Bundle()
                bundle.putString("MID", fragment.deviceMid)
                val transferSubDeviceFragment = TransferSubDeviceFragment()
                transferSubDeviceFragment.arguments = bundle
                fragment.openFragment(transferSubDeviceFragment)
            }
            6 -> {
                // Business.showTransferGuide is set before showing, so the guide appears at most
                // once while that flag stays true.
                if (!Business.showTransferGuide) {
                    Business.showTransferGuide = true
                    var firstLoc = IntArray(2)
                    fragment.btnSubDevices.getLocationOnScreen(firstLoc)
                    // The highlight rectangle extends the button by a third of its size on every
                    // side. For example, a button at (300, 900) sized 90x60 gives left 270, top
                    // 880, right 420 and bottom 980.
                    val left = firstLoc[0] - fragment.btnSubDevices.getWidth().toFloat() / 3
                    val highlightTop = firstLoc[1] - fragment.btnSubDevices.getHeight().toFloat() / 3
                    var rect = RectF(
                        left,
                        highlightTop,
                        firstLoc[0] + fragment.btnSubDevices.getWidth()
                            .toFloat() * 4 / 3,
                        firstLoc[1] + fragment.btnSubDevices.getHeight()
                            .toFloat() * 4 / 3
                    )
                    val activity: FragmentActivity = fragment.requireActivity()
                    val guide = GuideBuilder()
                    val steps = ArrayList<GuideConfig>()
                    guide.steps = steps
                    guide.activity = activity
                    guide.tag = "guide_transfer"
                    guide.isCancelable = true
                    val group = GuideConfig()
                    val items = ArrayList<GuideTarget>()
                    group.targets = items
                    group.hasShadow = true
                    val item = GuideTarget()
                    item.rect = rect
                    item.shape = 1
                    item.radius = 0
                    items.add(item)
                    group.layoutRes = 2131493387
                    group.padding = IntArray(0)
                    group.hasShadow = false
                    // The listener receives the same highlightTop used as the rectangle's top
                    // edge.
                    group.listener = GuideHandler(fragment, highlightTop, 0)
                    steps.add(group)
                    guide.show()
                }
            }
            else -> {
                // Here the argument must be an Int, or the cast throws. A value of 1 opens the
                // transfer screen with the mid, and any other value starts SmartConfigActivity
                // hosting ChooseRealDeviceFragment.
                val index = it as Int
                if (index == 1) {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.deviceMid)
                    val transferSubDeviceFragment = TransferSubDeviceFragment()
                    transferSubDeviceFragment.arguments = bundle
                    fragment.openFragment(transferSubDeviceFragment)
                } else {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.deviceMid)
                    fragment.startActivity(
                        QMUIFragmentActivity.intentOf(
                            fragment.hostContext, SmartConfigActivity::class.java,
                            ChooseRealDeviceFragment::class.java, bundle
                        )
                    )
                }
            }
        }

    }

}

package app.plan

import android.view.View
import android.os.Bundle
import app.ui.adapter.PlanListItemHolder
import app.ui.adapter.PlanListAdapter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import kotlin.jvm.internal.Ref

// Case of ActionHandler.invoke that nothing in the app reaches: kind 4 is built only by PlanListAdapter,
// which is built nowhere and rests on app.callbacks.PlanTouchCallback, which the tree does not hold.
// Moved out verbatim.
            4 -> {
                val b1 = first as PlanListAdapter
                val r5 = second as PlanListItemHolder
                val b2 = third as PlanBeanNew
                it as View
                val portPlanCallback = b1.touchListener
                if (portPlanCallback != null) {
                    val pos = r5.bindingAdapterPosition
                    val fragment = portPlanCallback.target
                    val mHome = Business.mHome
                    // Editing requires home owner == 1 or rightCode == 1. Anyone else, or a
                    // missing home, is ignored without feedback.
                    if (mHome?.owner != 1) {
                        val mHome2 = Business.mHome ?: return Unit
                        val rightCode = mHome2.rightCode
                        if (rightCode != 1) {
                            return Unit
                        }
                    }
                    val mainDevice = fragment.mainDevice
                    // The gateway must be enabled (enabled == 1); otherwise only a toast is shown.
                    if (mainDevice != null && mainDevice.enabled == 1) {
                        val subDevice = fragment.subDevice
                        // This is true only for a BLE sub-device with softVer of at least 30, e.g.
                        // 30 gives true and 29 gives false. A null softVer counts as -1.
                        val isNewSoftVer = if (subDevice != null && Business.isBleDevice(subDevice.pcode, subDevice.modelCode)) {
                            val softVer = subDevice.softVer
                            (if (softVer != null) softVer.toInt() else -1) >= 30
                        } else {
                            false
                        }
                        val bundle = Bundle()
                        bundle.putString("MID", fragment.mainDeviceId)
                        bundle.putInt("addr", fragment.addr)
                        bundle.putInt("port", fragment.port)
                        bundle.putString("iot_id", fragment.iotId)
                        bundle.putInt("planIndex", pos)
                        // The fragment-wide hasNewSoftVer and this sub-device's own version check
                        // are passed as separate flags.
                        bundle.putString("data", PlanBeanNew.getParamByPlan(b2, fragment.hasNewSoftVer, isNewSoftVer))
                        val blePlanFragment = BlePlanSettingsFragment()
                        blePlanFragment.setArguments(bundle)
                        fragment.openFragment(blePlanFragment)
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            }

/*
 * Routes a tap on a plan, timer or alarm list entry to the screen that edits it. The adapter
 * passed in as holder supplies the item listener, whose fragment is the launching host. Most
 * branches first look up the entry's gateway by MID, require it to be enabled and require the
 * home's owner or rightCode flag to equal 1. Each branch then either starts RnActivity with a
 * "PlanDetails" route bundle, or pushes a native settings fragment through startFragment with the
 * entry's fields and a serialized "data" string. The choice between the two depends on the
 * gateway's modelCode and, for plans, the sub-device's pcode and panel model.
 */
package app.plan

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanMW
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

/**
 * Click handler for a plan list entry; [type] tells which kind of bean [item] holds
 * (0 plan, 1 MW plan, 2 multi-zone plan, 3 timer, otherwise alarm).
 */
class PlanClickListener(
    val holder: plans.PlanAdapter,
    val popup: ViewHolder,
    val item: Any?,
    val type: Int,
) : (View) -> Unit {

    /**
     * Each branch needs an item listener first. Without one the click does nothing.
     */
    override fun invoke(it: View) {
        // Each branch casts item to the bean type that matches type, so a type/item mismatch fails
        // at the cast rather than being ignored.
        when (type) {
            0 -> {
                val listener = holder.itemListener ?: return
                val pbn = item as PlanBeanNew
                val planFragment = listener.fragment
                // An unknown MID ends the click silently, with no toast.
                val mainDevice: MainDevice? = Business.getMainDevice(pbn.MID)
                if (mainDevice == null) {
                    return
                }
                // Only enabled equal to exactly 1 counts as enabled; null or any other value shows
                // the gateway-disabled hint and stops.
                if (mainDevice.enabled == null || mainDevice.enabled!! != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                // only the home owner or a member with right code 1 may edit plans
                if ((Business.mHome == null || Business.mHome!!.owner == null || Business.mHome!!.owner!! != 1) && (Business.mHome == null || Business.mHome!!.rightCode == null || Business.mHome!!.rightCode!! != 1)) {
                    return
                }
                // These five gateway models edit their plans in RnActivity, keyed only by the
                // gateway MID and the plan index, so no sub-device lookup happens for them.
                if (mainDevice.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode || mainDevice.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode || mainDevice.modelCode == ProductModels.thermostatHtv124Lt.modelCode || mainDevice.modelCode == ProductModels.thermostatHtp149W.modelCode || mainDevice.modelCode == ProductModels.thermostatHtp159W.modelCode) {
                    val bundle = Bundle()
                    bundle.putString("MID", mainDevice.mid)
                    PlanFragment.DEFAULT_VALUE
                    // The route parameters travel as a nested Bundle under "routeParams", next to
                    // the route name, inside the single "data" extra.
                    bundle.putString("routeName", "PlanDetails")
                    val routeParams = Bundle()
                    routeParams.putInt("index", pbn.planIndex)
                    bundle.putBundle("routeParams", routeParams)
                    val intent = Intent(planFragment.hostContext, RnActivity::class.java)
                    intent.putExtra("data", bundle)
                    planFragment.hostContext.startActivity(intent)
                    return
                }
                // The sub-device is found by gateway MID plus bus address, and may be null.
                val subDevice: SubDevice? = Business.getSubDevice(pbn.MID, pbn.addr)
                // The three nested ifs together mean: if pcode matches none of HTV124B, HTV210B,
                // HTV103Frf, HTV203Frf, HTV0540Frf, HTV0542Frf or HTP115Frf, the native BLE plan
                // screen opens. A null sub-device or null pcode also takes this path.
                if (subDevice?.pcode == null || subDevice.pcode!! != ProductModels.thermostatHtv124B.pCode) {
                    if (subDevice?.pcode == null || subDevice.pcode!! != ProductModels.thermostatHtv210B.pCode) {
                        if ((subDevice?.pcode == null || subDevice.pcode!! != ProductModels.thermostatHtv103Frf.pCode) && (subDevice?.pcode == null || subDevice.pcode!! != ProductModels.thermostatHtv203Frf.pCode) && (subDevice?.pcode == null || subDevice.pcode!! != ProductModels.thermostatHtv0540Frf.pCode) && (subDevice?.pcode == null || subDevice.pcode!! != ProductModels.thermostatHtv0542Frf.pCode) && (subDevice?.pcode == null || subDevice.pcode!! != ProductModels.panelHtp115Frf.pCode)) {
                            val bundle4 = Bundle()
                            bundle4.putString("MID", pbn.MID)
                            bundle4.putInt("addr", pbn.addr)
                            bundle4.putInt("port", pbn.port)
                            bundle4.putString("iot_id", pbn.iotId)
                            bundle4.putInt("planIndex", pbn.planIndex)
                            // softVersion stays true for every model except HTV103Frf, which
                            // passes the plan serializer a version flag.
                            var softVersion = true
                            if (subDevice != null && subDevice.modelCode == ProductModels.thermostatHtv103Frf.modelCode) {
                                // A missing softVer counts as -1. For example, softVer 12 gives
                                // true because 12 > 9, and softVer 8 or a missing value gives
                                // false.
                                softVersion = (subDevice.softVer?.toInt() ?: -1) > 9
                            }
                            // This two-argument serializer call is only used on this path; the
                            // native path further down also passes isVersion.
                            bundle4.putString("data", PlanBeanNew.getParamByPlan(pbn, softVersion))
                            val blePlanSettingsFragment = BlePlanSettingsFragment()
                            blePlanSettingsFragment.arguments = bundle4
                            planFragment.startFragment(blePlanSettingsFragment)
                            return
                        }
                    }
                }
                // the listed sub-device types open the native plan screen only for matching panels
                val model = GlobalModelCache.findAndBindModelCode(subDevice!!.modelCode)
                // Past the pcode filter, subDevice is non-null. The RnActivity route is taken
                // unless the panel is HTV0535Frf, or unless the sub-device is an HTV103Frf on an
                // HTV113FrfV4 panel. A null model gives a null panelId, which is passed to
                // isModelCode as is.
                if (!ViewHelpers.isModelCode(ProductModels.thermostatHtv0535Frf, if (model == null) null else model.panelId) && (subDevice.pcode != ProductModels.thermostatHtv103Frf.pCode || !ViewHelpers.isModelCode(ProductModels.thermostatHtv113FrfV4, if (model == null) null else model.panelId))) {
                    val bundle2 = Bundle()
                    // Unlike the gateway-level route, this bundle identifies the target by the
                    // sub-device's getRnId for the port and adds pCode, which is force-unwrapped.
                    bundle2.putString("id", subDevice.getRnId(pbn.port))
                    bundle2.putInt("port", pbn.port)
                    bundle2.putInt("pCode", subDevice.pcode!!)
                    bundle2.putString("routeName", "PlanDetails")
                    val routeParams2 = Bundle()
                    routeParams2.putInt("index", pbn.planIndex)
                    bundle2.putBundle("routeParams", routeParams2)
                    PlanFragment.DEFAULT_VALUE
                    val intent2 = Intent(planFragment.hostContext, RnActivity::class.java)
                    intent2.putExtra("data", bundle2)
                    planFragment.hostContext.startActivity(intent2)
                    return
                }
                // Native path: it carries the same identifying keys as the BLE path above, and the
                // plan is serialized with an extra version flag.
                val bundle3 = Bundle()
                bundle3.putString("MID", pbn.MID)
                bundle3.putInt("addr", pbn.addr)
                bundle3.putInt("port", pbn.port)
                bundle3.putString("iot_id", pbn.iotId)
                bundle3.putInt("planIndex", pbn.planIndex)
                // Business decides from pcode and modelCode whether the device talks over BLE.
                // This feeds the isVersion flag.
                val bleDevice = Business.isBleDevice(subDevice.pcode!!, subDevice.modelCode)
                // This is the same rule as the earlier softVersion loop, written as one
                // expression: true unless the model is HTV103Frf with softVer at most 9 or
                // missing.
                val softVersion = subDevice.modelCode != ProductModels.thermostatHtv103Frf.modelCode || (subDevice.softVer?.toInt() ?: -1) > 9
                // isVersion needs both BLE and softVer of at least 30. For example, a BLE device
                // at softVer 30 gives true, and at 29 or with no softVer gives false.
                val isVersion = bleDevice && (subDevice.softVer?.toInt() ?: -1) >= 30
                // HTV113FrfV4 sub-devices get their own settings fragment. Every other device
                // reaching here uses BlePlanSettingsFragment with the same arguments.
                if (subDevice.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                    val planSettingsFragment = HTV113FRF_V4PlanSettingsFragment()
                    bundle3.putString("data", PlanBeanNew.getParamByPlan(pbn, softVersion, isVersion))
                    planSettingsFragment.arguments = bundle3
                    planFragment.startFragment(planSettingsFragment)
                    return
                }
                val planSettingsFragment2 = BlePlanSettingsFragment()
                bundle3.putString("data", PlanBeanNew.getParamByPlan(pbn, softVersion, isVersion))
                planSettingsFragment2.arguments = bundle3
                planFragment.startFragment(planSettingsFragment2)
            }

            1 -> {
                val listener = holder.itemListener ?: return
                val mw = item as PlanBeanMW
                val fragment = listener.fragment
                val access = PlanFragment.DEFAULT_VALUE
                Logger2.logDebug(fragment.logTag, "onItemClickListener======PlanBeanMW}")
                // The MW branch performs the same gateway, enabled and permission checks as plan
                // entries, then always uses the RnActivity route.
                val mainDevice2: MainDevice? = Business.getMainDevice(mw.MID)
                if (mainDevice2 == null) {
                    return
                }
                if (mainDevice2.enabled == null || mainDevice2.enabled!! != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                if ((Business.mHome == null || Business.mHome!!.owner == null || Business.mHome!!.owner!! != 1) && (Business.mHome == null || Business.mHome!!.rightCode == null || Business.mHome!!.rightCode!! != 1)) {
                    return
                }
                // Unlike the plain plan branch, a missing sub-device here ends the click silently,
                // because getRnId and pcode are needed for the bundle.
                val subDevice3: SubDevice? = Business.getSubDevice(mw.MID, mw.addr)
                if (subDevice3 == null) {
                    return
                }
                val bundle5 = Bundle()
                bundle5.putString("id", subDevice3.getRnId(mw.port))
                bundle5.putInt("port", mw.port)
                // pcode is force-unwrapped, so a sub-device whose pcode is null throws at this
                // point.
                bundle5.putInt("pCode", subDevice3.pcode!!)
                bundle5.putString("routeName", "PlanDetails")
                val routeParams3 = Bundle()
                routeParams3.putInt("index", mw.planIndex)
                bundle5.putBundle("routeParams", routeParams3)
                val intent5 = Intent(fragment.hostContext, RnActivity::class.java)
                intent5.putExtra("data", bundle5)
                fragment.hostContext.startActivity(intent5)
            }

            2 -> {
                val listener = holder.itemListener ?: return
                val planBean = item as MultiZonePlanBean
                val fragment2 = listener.fragment
                // Multi-zone plans skip the gateway lookup and enabled check entirely; only the
                // home permission is tested before the route opens.
                if ((Business.mHome == null || Business.mHome!!.owner == null || Business.mHome!!.owner!! != 1) && (Business.mHome == null || Business.mHome!!.rightCode == null || Business.mHome!!.rightCode!! != 1)) {
                    return
                }
                // This route bundle carries just the gateway MID and the plan index, like the
                // gateway-level plan route.
                val bundle6 = Bundle()
                bundle6.putString("MID", planBean.MID)
                bundle6.putString("routeName", "PlanDetails")
                val routeParams4 = Bundle()
                routeParams4.putInt("index", planBean.planIndex)
                bundle6.putBundle("routeParams", routeParams4)
                PlanFragment.DEFAULT_VALUE
                val intent6 = Intent(fragment2.hostContext, RnActivity::class.java)
                intent6.putExtra("data", bundle6)
                fragment2.hostContext.startActivity(intent6)
            }

            3 -> {
                val listener = holder.itemListener ?: return
                val timerBean = item as TimerBean
                val planFragment = listener.fragment
                val mainDevice3: MainDevice? = Business.getMainDevice(timerBean.MID)
                if (mainDevice3 == null) {
                    return
                }
                if (mainDevice3.enabled == null || mainDevice3.enabled!! != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                if ((Business.mHome == null || Business.mHome!!.owner == null || Business.mHome!!.owner!! != 1) && (Business.mHome == null || Business.mHome!!.rightCode == null || Business.mHome!!.rightCode!! != 1)) {
                    return
                }
                // Timer entries always open the native TimerSettingsFragment; there is no
                // RnActivity route in this branch.
                val bundle7 = Bundle()
                bundle7.putString("MID", timerBean.MID)
                bundle7.putInt("addr", timerBean.addr)
                bundle7.putInt("port", timerBean.port)
                bundle7.putString("iot_id", timerBean.iotId)
                // The timer's index is stored under the "planIndex" key, the same key the plan
                // settings fragments receive.
                bundle7.putInt("planIndex", timerBean.timerIndex)
                // getParamByTimer turns the timer bean into the "data" string that
                // TimerSettingsFragment receives.
                bundle7.putString("data", TimerBean.getParamByTimer(timerBean))
                val fragment3 = TimerSettingsFragment()
                fragment3.arguments = bundle7
                planFragment.startFragment(fragment3)
            }

            else -> {
                val listener = holder.itemListener ?: return
                val alarmBean = item as AlarmBean
                val planFragment = listener.fragment
                val mainDevice4: MainDevice? = Business.getMainDevice(alarmBean.MID)
                if (mainDevice4 == null) {
                    return
                }
                if (mainDevice4.enabled == null || mainDevice4.enabled!! != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                if ((Business.mHome == null || Business.mHome!!.owner == null || Business.mHome!!.owner!! != 1) && (Business.mHome == null || Business.mHome!!.rightCode == null || Business.mHome!!.rightCode!! != 1)) {
                    return
                }
                // These two switch gateway models edit alarms in RnActivity, passing the alarm
                // index as the route's "index".
                if (mainDevice4.modelCode == ProductModels.switchHws578WrfV6.modelCode || mainDevice4.modelCode == ProductModels.switchHws619WrfV3.modelCode) {
                    val bundle8 = Bundle()
                    bundle8.putString("MID", mainDevice4.mid)
                    bundle8.putString("routeName", "PlanDetails")
                    val routeParams5 = Bundle()
                    routeParams5.putInt("index", alarmBean.alarmIndex)
                    bundle8.putBundle("routeParams", routeParams5)
                    PlanFragment.DEFAULT_VALUE
                    val intent8 = Intent(planFragment.hostContext, RnActivity::class.java)
                    intent8.putExtra("data", bundle8)
                    planFragment.hostContext.startActivity(intent8)
                    return
                }
                // All other alarm devices use the native settings fragment. Its bundle has no
                // "port" key and uses "alarmIndex" rather than "planIndex".
                val bundle9 = Bundle()
                bundle9.putString("MID", alarmBean.MID)
                bundle9.putInt("addr", alarmBean.addr)
                bundle9.putString("iot_id", alarmBean.iotId)
                bundle9.putInt("alarmIndex", alarmBean.alarmIndex)
                // The alarm bean serializes itself through its own getParam, unlike plans and
                // timers, which use static helpers on their bean classes.
                bundle9.putString("data", alarmBean.getParam())
                val alarmSettingsFragment = AlarmSettingsFragment()
                alarmSettingsFragment.arguments = bundle9
                planFragment.startFragment(alarmSettingsFragment)
            }
        }
    }
}

/*
 * Click handler for the port plan screen, with the action fixed at construction. Action 0 goes
 * back, 1 opens an editor for a new plan, and any other id opens the plan calendar in a separate
 * activity. Adding a plan needs an enabled main device and fewer than six existing plans. Each
 * failed check shows a toast and stops. The editor fragment is chosen by the sub-device's model
 * code.
 */
package app.controller.settings

import app.text.TextReplace
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.device2.ProductModels
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import app.bundle.BundleUtils

class PlanActionHandler(
    private val fragment: ControllerPortPlanFragment,
    private val actionId: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {

        when (actionId) {

            0 -> {
                ControllerPortPlanFragment.DEFAULT_INDEX
                fragment.goBack()
            }

            1 -> {
                ControllerPortPlanFragment.DEFAULT_INDEX
                val mainDevice = fragment.mainDevice

                // A missing main device counts as disabled. Only enabled == 1 lets a plan be
                // added.
                if (mainDevice == null || mainDevice.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }

                // The limit is six. With plans.size at 6, the hint is shown with [max] replaced by
                // "6", and nothing opens.
                if (fragment.plans.size >= 6) {
                    AppUtils.showToast(
                        TextReplace.replacePlaceholder(
                            LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT),
                            "[max]",
                            "6"
                        )
                    )
                    return
                }

                // Unlike PlanSelectListener, no planIndex or data is put here, so the editor gets
                // no existing plan to load.
                val bundle = Bundle().apply {
                    putString("MID", fragment.mid)
                    putInt("addr", fragment.address)
                    putInt("port", fragment.port)
                    putString("iot_id", fragment.iotId)
                }

                val subDevice = fragment.subDevice

                // Only the HTV113FRF_V4 model code gets its own editor. A null sub-device or any
                // other model goes to BlePlanSettingsFragment with the same arguments.
                if (subDevice != null &&
                    subDevice.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode
                ) {
                    fragment.startFragment(
                        HTV113FRF_V4PlanSettingsFragment().apply {
                            arguments = bundle
                        }
                    )
                } else {
                    fragment.startFragment(
                        BlePlanSettingsFragment().apply {
                            arguments = bundle
                        }
                    )
                }
            }

            else -> {
                ControllerPortPlanFragment.DEFAULT_INDEX
                // The route name sits inside the payload. A null sub-device gives a null id and
                // pCode 0.
                val routePayload = BundleUtils.bundleFromView(view, "it").apply {
                    putString("id", fragment.subDevice?.getRnId(fragment.port))
                    putInt("port", fragment.port)
                    putInt("pCode", fragment.subDevice?.pcode ?: 0)
                    putString("routeName", "PlanCalendar")
                }

                // The whole payload travels as the single "data" extra of the RnActivity intent.
                val intent = Intent(fragment.hostContext, RnActivity::class.java)
                intent.putExtra("data", routePayload)
                fragment.startActivity(intent)
            }
        }
    }
}

/*
 * Handles clicks on the water correction screen. Kind 0 leaves the screen. Kind 1 also leaves, but
 * first posts an EventBus message to the controller settings screen when either picker differs
 * from the values the fragment started with. Kinds 2 and 3 toggle the correction and pressure
 * panels, keep at most one open, and turn the open panel's chevron to 90 degrees.
 */
package app.device.handler

import org.greenrobot.eventbus.EventBus
import android.view.View
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.device.WaterCorrectionFragment

class WaterCorrectionClickListener(private val fragment: WaterCorrectionFragment, private val kind: Int) : Function1<View, kotlin.Unit> {

    override fun invoke(it: View) {
        when (kind) {
            0 -> {
                fragment.popBackStack()
            }
            1 -> {
                // Picker values are compared as ints. For example, correction still 5 and pressure
                // still 3 means nothing changed, so no message is posted.
                if (fragment.wpCorrection.currentItem.toInt() == fragment.waterCorrection && fragment.wpPressure.currentItem.toInt() == fragment.waterPressure) {
                    fragment.popBackStack()
                } else {
                    // Report the changed values back to the controller settings
                    val msg = GatewayHelper.createEventMsg("ControllerSettingsFragment")
                    msg.action = Action.UPDATE_WATER_CORRECTION
                    // data1 carries correction, data2 pressure and data3 the port, and the
                    // receiver must read them in that order.
                    msg.data1 = fragment.wpCorrection.currentItem.toInt()
                    msg.data2 = fragment.wpPressure.currentItem.toInt()
                    msg.data3 = fragment.port
                    EventBus.getDefault().post(msg)
                    fragment.popBackStack()
                }
            }
            2 -> {
                // Only VISIBLE and GONE are matched, so a panel that is INVISIBLE makes this click
                // do nothing.
                when (fragment.rlWPCorrection.getVisibility()) {
                    View.VISIBLE -> {
                        fragment.rlWPCorrection.setVisibility(View.GONE)
                        fragment.ivChevron1.setRotation(0F)
                    }
                    View.GONE -> {
                        fragment.rlWPCorrection.setVisibility(View.VISIBLE)
                        fragment.ivChevron1.setRotation(90F)
                        // Opening one panel closes the other and resets that panel's chevron to 0.
                        fragment.wpPressure.setVisibility(View.GONE)
                        fragment.ivChevron2.setRotation(0F)
                    }
                }
            }
            else -> {
                when (fragment.wpPressure.getVisibility()) {
                    View.VISIBLE -> {
                        fragment.wpPressure.setVisibility(View.GONE)
                        fragment.ivChevron2.setRotation(0F)
                    }
                    View.GONE -> {
                        fragment.wpPressure.setVisibility(View.VISIBLE)
                        fragment.ivChevron2.setRotation(90F)
                        // This is the mirror of the step above: opening pressure collapses the
                        // correction panel.
                        fragment.rlWPCorrection.setVisibility(View.GONE)
                        fragment.ivChevron1.setRotation(0F)
                    }
                }
            }
        }
    }
}

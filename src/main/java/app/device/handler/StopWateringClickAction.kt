/*
 * Handles clicks on the stop-watering humidity page. Kind 0 just closes the page. Any other kind
 * posts an UPDATE_STOP_HUM EventMsg to the fragment's target, carrying the slider's current
 * progress and the port, and then closes the page.
 */
package app.device.handler

import android.view.View
import org.greenrobot.eventbus.EventBus
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.StopWateringHumidityFragment

class StopWateringClickAction(
    private val fragment: StopWateringHumidityFragment,
    private val kind: Int
) : Function1<Any, Unit> {

    override fun invoke(param: Any) {
        // param is cast to View for every kind, so a non-View argument throws before either branch
        // runs.
        val view = param as View
        when (kind) {
            0 -> {
                fragment.closePage()
            }

            else -> {
                val eventMsg = EventMsg()
                eventMsg.target = fragment.target
                eventMsg.action = Action.UPDATE_STOP_HUM
                eventMsg.data1 = fragment.slider.currentProgress
                eventMsg.data2 = fragment.port
                EventBus.getDefault().post(eventMsg)
                fragment.closePage()
            }
        }
    }
}

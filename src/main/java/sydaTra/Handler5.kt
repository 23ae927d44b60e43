/*
 * Handles callbacks that need no fragment. Index 0 posts a Bluetooth-state event to "BleService"
 * with data1 true. Indexes 1, 2 and 4 dismiss an InfoDialog, and index 3 calls
 * RalnolixApp.instance.finishActivitiesExceptMain.
 */
package sydaTra

import org.greenrobot.eventbus.EventBus
import android.view.View
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

class Handler5(val index: Int) : Function1<Any, Unit> {
    override fun invoke(p1: Any) {
        when(index){
            0 -> {
                val view = p1 as View
                // Builds the EventMsg directly with its target set, whereas ChooseRealDeviceAction
                // gets one from GatewayHelper.createEventMsg.
                val event = EventMsg().apply {
                    target = "BleService"
                    action = Action.BLE_EVENT_BLUETOOTH_STATE
                    data1 = true
                }
                EventBus.getDefault().post(event)
            }
            1 -> {
                val dialog =p1 as InfoDialog
                dialog.dismiss()
            }
            2 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
            }
            3 -> {
                val dialog = p1 as InfoDialog
                RalnolixApp.instance.finishActivitiesExceptMain()
            }
            4 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
            }
            else -> {
                // Any other index only casts p1, so a non-View argument throws ClassCastException.
                val view = p1 as View
            }
        }
    }
}

/*
 * Dispatches on the constructor's kind to one small action on the single argument: storing a JSON
 * text object, logging an error, formatting a byte as hex, posting an EventMsg, dismissing an
 * InfoDialog or showing a localized toast. Each branch first casts p1 to the type it expects, so
 * the caller must pair a kind with the matching argument or invoke throws ClassCastException.
 * Branches that only act return Unit, and the hex branches return the formatted String.
 */
package app.util2

import org.greenrobot.eventbus.EventBus

import android.content.Context
import android.view.View
import app.dialog.InfoDialog
import app.message.EventPoster as EventMsgUtils
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import org.json.JSONObject

class DialogDismissListener(@JvmField val kind: Int) : (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        return when (kind) {
            // Kind 0 replaces RegionConfig.englishPrivateText with the received JSONObject, and
            // kind 1 logs only the throwable's message under the GlobalTextUtils tag.
            0 -> Unit.also { RegionConfig.englishPrivateText = p1 as JSONObject }
            1 -> Unit.also { Logger2.log("GlobalTextUtils", (p1 as Throwable).message) }
            2 -> {
                // Kinds 2 to 5, 14 to 20 and 22 to 26 do nothing beyond casting to InfoDialog and
                // returning Unit, so a non-dialog argument still fails with ClassCastException.
                val infoDialog = p1 as InfoDialog
                Unit
            }

            3 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            4 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            5 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            6 -> {
                // Kinds 6 and 8 give the same upper-case text: java.util.Formatter prints a
                // negative Byte as unsigned, and kind 8 masks it explicitly, so -1 becomes FF in
                // both.
                val byte = p1 as Byte
                String.format("%02X", byte)
            }

            7 -> {
                val byte = p1 as Byte
                // Masking with 0xff turns the sign-extended Int into 0..255. For example, byte -16
                // gives 240, which is formatted here as " f0" with a leading space, while kinds 9
                // and 10 give "f0".
                String.format(" %02x", byte.toInt() and 0xff)
            }

            8 -> {
                val byte = p1 as Byte
                String.format("%02X", byte.toInt() and 0xff)
            }

            9 -> {
                val byte = p1 as Byte
                String.format("%02x", byte.toInt() and 0xff)
            }

            10 -> {
                val byte = p1 as Byte
                String.format("%02x", byte.toInt() and 0xff)
            }

            11 -> {
                // Kind 11 requests the home list in multi mode, passing the same EventMsg to
                // setActionAndPost twice. The View argument is only cast.
                val view = p1 as View
                val eventMsg = EventMsg()
                eventMsg.mode = "multi"
                EventMsgUtils.setActionAndPost(eventMsg, Action.SHOW_HOME_LIST, eventMsg)
                Unit
            }

            12 -> {
                // Kinds 12 and 21 close the dialog that was passed in.
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                Unit
            }

            13 -> {
                val view = p1 as View
                // Kind 13 posts, on the default EventBus, an event targeted at BleService with the
                // Bluetooth state action and data1 set to true.
                val eventMsg = EventMsg()
                eventMsg.target = "BleService"
                eventMsg.action = Action.BLE_EVENT_BLUETOOTH_STATE
                eventMsg.data1 = true
                EventBus.getDefault().post(eventMsg)
                Unit
            }

            14 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            15 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            16 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            17 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            18 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            19 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            20 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            21 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                Unit
            }

            22 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            23 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            24 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            25 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            26 -> {
                val infoDialog = p1 as InfoDialog
                Unit
            }

            27 -> {
                val context = p1 as Context
                // Kinds 27 and 28 show the same replace-device success toast. The Context is only
                // cast, and the text comes from LocaleText.
                AppUtils.showToast(LocaleText.getText(StringKey.REPLACE_DEVICE_CHILD_SUC))
                Unit
            }

            28 -> {
                val context = p1 as Context
                AppUtils.showToast(LocaleText.getText(StringKey.REPLACE_DEVICE_CHILD_SUC))
                Unit
            }

            else -> {
                // Any kind above 28 or below 0 lands here and shows the add-device success toast.
                val context = p1 as Context
                AppUtils.showToast(LocaleText.getText(StringKey.ADD_DEVICE_CHILD_SUC))
                Unit
            }
        }
    }
}

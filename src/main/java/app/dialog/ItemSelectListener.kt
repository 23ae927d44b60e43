/*
 * Handles list item clicks in two modes, chosen by type. With type 0, owner must be a
 * ValueSelectDialog.DialogBuilder and payload a ValueBean listener: the clicked bean is looked up
 * in the builder's dialog items, passed to the listener, and the dialog is dismissed. With any
 * other type, owner must be a PopupWindow and payload a Preference holding a home id. Clicking a
 * home from Business.homeList stores its hid and posts a home switch, and the popup is dismissed
 * either way. If an argument has the wrong type, its cast throws before anything happens.
 */
package app.dialog

import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import app.func.ItemClickCallback
import app.text.UiHelpers
import app.ui.adapter.ValueBean
import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.ValueSelectDialog.DialogBuilder

class ItemSelectListener(
     val type: Int,
     val owner: Any?,
     val payload: Any?
) : ItemClickCallback {


    @Suppress("UNCHECKED_CAST")
    override fun onItemClick(parent: Any?, view: Any?, position: Any?, id: Number?): Any {

        when(this.type){
            0 -> {
                val builder = this.owner as DialogBuilder
                val listener = this.payload as Function1<ValueBean, Unit>
                parent as AdapterView<*>
                view as View
                val index = position as Int
                id as Long?

                val dialog = builder.dialog
                // The position indexes the dialog's items directly, so it must lie within that
                // list's size.
                val valueBean = dialog.items[index] as ValueBean

                listener.invoke(valueBean)

                dialog.dismiss()
            }

            else -> {

                val popupWindow = this.owner as PopupWindow
                val preference = this.payload as Preference<String?>
                parent as AdapterView<*>
                view as View
                val index = position as Int
                id as Long?

                var storedHid: String? by preference
                val currentHid = storedHid

                // The switch runs only when the id changes. For example, if the stored id already
                // equals homeList[3].hid, tapping position 3 just closes the popup.
                if (currentHid != Business.homeList[index].hid) {

                    val paramValue = Business.homeList[index].hid

                    storedHid = paramValue
                    val msg = EventMsg()

                    // The message is addressed to HomeFragment before it is posted with
                    // Action.SWITCH_HOME.
                    msg.target = "HomeFragment"

                    UiHelpers.setActionAndPost(msg, Action.SWITCH_HOME ,msg )

                }
                popupWindow.dismiss()
            }
        }
        return Unit
    }

}

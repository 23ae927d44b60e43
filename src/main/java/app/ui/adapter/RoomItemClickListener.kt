/*
 * Turns a room-row click into navigation or a delete prompt on the RoomManagementFragment that
 * RoomAdapter holds. Type 0 opens room settings, and only in edit mode. Any other type asks for
 * confirmation and then passes the row position to an ActionDispatcher.
 */
package app.ui.adapter

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.action.ActionDispatcher
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey

class RoomItemClickListener(
    @JvmField val adapter: RoomAdapter,
    @JvmField val holder: IconLabelHolder,
    @JvmField val type: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (type) {
            0 -> {
                if (!adapter.editMode) return
                adapter.roomFragment?.apply {
                    val position = holder.adapterPosition
                    // -1 means the holder is no longer bound to a position, so this check prevents
                    // reading rooms[-1].
                    if (position == -1) return
                    val bundle = Bundle().apply {
                        putParcelable("room", roomAdapter.rooms[position])
                        // RoomSettingsFragment receives the room under the key room and the home
                        // type under the key type.
                        putInt("type", homeType)
                    }
                    startFragment(RoomSettingsFragment().apply {
                        arguments = bundle
                    })
                }
            }
            else -> {
                adapter.roomFragment?.apply {
                    val position = holder.adapterPosition
                    // The position is read at click time and handed to the dispatcher, so the
                    // confirm action works on the row that was tapped.
                    if (position == -1) return
                    HintDialog.DialogBuilder(hostContext)
                        .setMessage(LocaleText.getText(StringKey.ROOM_MANAGEMENT_DELETE_ROOM_HINT))
                        .setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), ActionDispatcher(position, 7, this) as (InfoDialog) -> Any?)
                        .create(false)
                        .show()
                }

            }
        }
    }
}

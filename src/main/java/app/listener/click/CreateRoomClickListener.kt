/*
 * Routes the create-room screen's clicks by an action code: 0 goes back, 1 adds the room through
 * RoomPresenter, 2 opens a name editor dialog, and 3 onward copy one of five preset names into the
 * name field. The text in tvName is the single value that the preset and dialog paths feed and the
 * add path reads.
 */
package app.listener.click

import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.home.CreateRoomFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import app.device.hcs008frf.ActionDispatcher
import app.device3.RoomPresenter
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver

/**
 * Click handlers of [CreateRoomFragment]; [action] selects which one.
 */
class CreateRoomClickListener(
    private val fragment: CreateRoomFragment,
    private val action: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (action) {
            0 -> {
                fragment.popBackStack()
            }

            1 -> {
                val roomName = fragment.tvName.text.toString()
                // Blank or whitespace-only names are refused with a toast; a valid name is still
                // sent untrimmed.
                if (roomName.trim().isEmpty()) {
                    AppUtils.showToast(
                        StringResolver.getText(StringKey.ROOM_MANAGEMENT_ROOM_NAME_HINT)
                    )
                } else {
                    // Room type 0 attaches the room to Business.mSettingHome and any other type to
                    // Business.mHome; a missing home yields an empty id rather than null.
                    val disposable = if (fragment.roomType == 0) {
                        (fragment.presenter as RoomPresenter).addRoom(
                            fragment.roomType,
                            Business.mSettingHome?.hid ?: "",
                            roomName
                        )
                    } else {
                        (fragment.presenter as RoomPresenter).addRoom(
                            fragment.roomType,
                            Business.mHome?.hid ?: "", roomName
                        )
                    }
                    // Stored on the fragment so the add request can be disposed from there.
                    fragment.disposable = disposable
                }
            }

            2 -> {
                val builder = EditDialog.DialogBuilder(fragment.hostContext)
                val title = StringResolver.getText(StringKey.COMMON_NAME)
                val dialog = builder.dialog
                dialog.titleView.text = title
                // The dialog starts with the current name and its length is limited by
                // limitLength; confirming hands off to ActionDispatcher with code 6.
                builder.setContent(fragment.tvName.text.toString())
                builder.setHint(
                    StringResolver.getText(
                        StringKey.ROOM_MANAGEMENT_ROOM_NAME_HINT
                    )
                )
                builder.limitLength()
                builder.setPositiveButton(
                    StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    ActionDispatcher(fragment, 6)
                )
                dialog.show()
            }

            3 -> {
                fragment.tvName.text = fragment.tvOne.text
                // The selection is reset before this preset is marked, so the mark set next stands
                // whatever the reset clears.
                fragment.resetSelection()
                fragment.tvOne.isSelected = true
            }

            4 -> {
                fragment.tvName.text = fragment.tvTwo.text
                fragment.resetSelection()
                fragment.tvTwo.isSelected = true
            }

            5 -> {
                fragment.tvName.text = fragment.tvThree.text
                fragment.resetSelection()
                fragment.tvThree.isSelected = true
            }

            6 -> {
                fragment.tvName.text = fragment.tvFour.text
                fragment.resetSelection()
                fragment.tvFour.isSelected = true
            }

            else -> {
                // Covers code 7 and any unlisted code, choosing the fifth preset.
                fragment.tvName.text = fragment.tvFive.text
                fragment.resetSelection()
                fragment.tvFive.isSelected = true
            }
        }
    }
}

/*
 * Handles the room management screen's clicks, with one callback per instance chosen by action.
 * Action 0 reads the shared Business home object that matches the fragment's homeType, checks the
 * user's right to add rooms and the room limit, then opens CreateRoomFragment or shows a toast.
 * Action 1 leaves edit mode or the screen, and every other action value toggles edit mode.
 */
package app.listener.click

import android.os.Bundle
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.home.CreateRoomFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomManagementFragment

// Click callbacks of RoomManagementFragment; action selects which one this instance handles.
class RoomManagementClickListener(val fragment: RoomManagementFragment, val action: Int) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {

        // p1 is never read, so the result depends only on action and the fragment's state.
        when (action) {
            0 -> {
                var roomCount = 0
                // homeType 0 reads Business.mSettingHome and any other value reads Business.mHome;
                // both branches apply the same rules.
                if (fragment.homeType == 0) {
                    if (Business.mSettingHome != null) {
                        // Only the owner or a user with right code 1 may add rooms.
                        if ((Business.mSettingHome?.owner != null && Business.mSettingHome?.owner == 1) || (Business.mSettingHome != null && Business.mSettingHome?.rightCode != null && Business.mSettingHome?.rightCode == 1)) {
                            if (Business.mSettingHome?.rooms != null) {
                                roomCount = Business.mSettingHome?.rooms?.size ?: 0
                            }
                            // A null rooms list leaves roomCount at 0, so the add goes ahead; 19
                            // rooms opens the creation screen, while 20 or more shows the limit
                            // toast.
                            if (Business.mSettingHome?.rooms.isNullOrEmpty() || roomCount < 20) {
                                val bundle2 = Bundle()
                                // The creation screen receives the same homeType under the "type"
                                // key.
                                bundle2.putInt("type", fragment.homeType)
                                val createRoomFragment = CreateRoomFragment()
                                createRoomFragment.arguments = bundle2
                                fragment.startFragment(createRoomFragment)
                            } else {
                                AppUtils.showToast(LocaleText.getText(StringKey.ROOM_SIZE_MAX_HINT))
                            }
                        }
                    }
                } else {
                    if (Business.mHome != null) {
                        // A user who is neither owner 1 nor rightCode 1 gets no feedback, and the
                        // click does nothing.
                        if ((Business.mHome?.owner != null && Business.mHome?.owner == 1) || (Business.mHome != null && Business.mHome?.rightCode != null && Business.mHome?.rightCode == 1)) {
                            if (Business.mHome?.rooms != null) {
                                roomCount = Business.mHome?.rooms?.size ?: 0
                            }
                            if (Business.mHome?.rooms.isNullOrEmpty() || roomCount < 20) {
                                val bundle = Bundle()
                                bundle.putInt("type", fragment.homeType)
                                val createRoomFragment2 = CreateRoomFragment()
                                createRoomFragment2.arguments = bundle
                                fragment.startFragment(createRoomFragment2)
                            } else {
                                AppUtils.showToast(LocaleText.getText(StringKey.ROOM_SIZE_MAX_HINT))
                            }
                        }
                    }
                }
            }

            1 -> {
                // In editMode 2 the back action only leaves edit mode; in any other mode it pops
                // the fragment.
                if (fragment.editMode == 2) {
                    fragment.toggleEditMode()
                } else {
                    fragment.popBackStack()
                }
            }

            else -> {
                fragment.toggleEditMode()
            }
        }
    }

}

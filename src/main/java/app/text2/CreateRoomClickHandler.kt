/*
 * Handles clicks on the room creation screen, and the constructor's mode picks the action: 0 goes
 * back, 1 asks the presenter to add a room named from etName, and 2 to 5 or any other value copies
 * a preset label into etName. It keeps no state of its own and reads the fragment's views at click
 * time.
 */
package app.text2

import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpCreateRoomFragment
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

class CreateRoomClickHandler(
    val fragment: SpCreateRoomFragment,
    val mode: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when(mode) {
            0 -> {
                val ref = SpCreateRoomFragment.DEFAULT_INDEX
                fragment.goBack()
            }
            1 -> {
                val ref = SpCreateRoomFragment.DEFAULT_INDEX
                val input = fragment.etName
                val name = input.text.toString()

                // The name is trimmed only for this check and is sent as typed, so "   " shows the
                // hint toast while " Kitchen " is sent with its spaces.
                if (name.trim().isNotEmpty()) {
                    // Room type 0 takes the home id from Business.mSettingHome, and every other
                    // type takes it from Business.mHome.
                    val disposable = if (fragment.roomType == 0) fragment.presenter.addRoom(
                        fragment.roomType,
                        Business.mSettingHome?.hid ?: "",
                        name
                    )
                    else fragment.presenter.addRoom(
                        fragment.roomType,
                        Business.mHome?.hid ?: "",
                        name
                    )

                    // The fragment keeps this reference, which replaces any earlier one.
                    fragment.disposable = disposable
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.CREATE_HOME_EDIT_HINT))
                }
            }
            2 -> {
                val ref = SpCreateRoomFragment.DEFAULT_INDEX
                fragment.etName.setText(fragment.tvOne.text)
            }
            3 -> {
                val ref = SpCreateRoomFragment.DEFAULT_INDEX
                fragment.etName.setText(fragment.tvTwo.text)
            }
            4 -> {
                val ref = SpCreateRoomFragment.DEFAULT_INDEX
                fragment.etName.setText(fragment.tvThree.text)
            }

            5 -> {
                val ref = SpCreateRoomFragment.DEFAULT_INDEX
                fragment.etName.setText(fragment.tvFour.text)
            }
            else -> {
                val ref = SpCreateRoomFragment.DEFAULT_INDEX
                fragment.etName.setText(fragment.tvFive.text)
            }
        }
    }
}

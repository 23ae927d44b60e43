/*
 * Handles the clicks and dialog confirms on the home settings screen, picking one action from the
 * caseIndex fixed at construction. Most cases open a child fragment with a Bundle of arguments.
 * Some of them are allowed only for the owner (owner == 1) or for a member with rightCode 1 on
 * Business.mSettingHome, and some behave differently when Business.isGuest is set. Deleting or
 * leaving a home takes two steps: the default branch shows a confirmation dialog, and its confirm
 * button holds a new handler with index 1 that sends the request. Cases read the shared home state
 * from Business and keep any shown dialog or subscription on the fragment.
 */
package app.listener.click

import android.os.Bundle
import app.base.HomeSettingsView
import app.device3.HomeSettingsCallback
import app.device3.HomeSettingsPresenter
import app.device3.IndexedConsumer
import app.device.hcs008frf.ActionDispatcher
import app.dialog.InfoDialog
import app.device.DeviceResponseHandler
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.home.CurrencySettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneFragment
import com.lorrotor.ralnolix.ui.fragment.home.UnitSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class HomeSettingsClickHandler(
    val fragment: HomeSettingsFragment,
    val caseIndex: Int
) : (Any?) -> Unit {

    /**
     * Every branch returns. Because caseIndex never changes, one instance always performs the same
     * action, and any index outside 0 to 9 falls into the else branch.
     */
    override fun invoke(it: Any?) {
        when (caseIndex) {
            0 -> {
                var latitude = 0.0
                var longitude = 0.0
                // Both coordinates must be non-null, or the map opens at 0.0, 0.0. For example, a
                // stored lat of 31230416 becomes 31.230416.
                if (Business.mSettingHome?.lat != null && Business.mSettingHome?.lon != null) {
                    // lat/lon are stored as integers scaled by 1e6
                    latitude = (Business.mSettingHome?.lat ?: 0) / 1000000.0
                    longitude = (Business.mSettingHome?.lon ?: 0) / 1000000.0
                }
                fragment.startFragment(GoogleMapFragment().apply {
                    arguments = Bundle().apply {
                        putDouble("latitude", latitude)
                        putDouble("longitude", longitude)
                    }
                })
                return
            }
            1 -> {
                (it as InfoDialog).dismiss()
                val presenter = fragment.presenter as HomeSettingsPresenter
                val client = presenter.client
                // The loading dialog is shown only when the presenter still has a view attached.
                val view = presenter.viewRef as HomeSettingsView?
                if (view != null) {
                    (view as BaseMvpFragment<*>).showLoadingDialog(true)
                }
                // The body carries only the home id, for example {"hid": 42}.
                val json = JSONObject()
                json.put("hid", Business.mSettingHome?.hid)
                val requestBody =
                    RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())
                // Owners delete the home outright, while anyone else only quits it; both calls
                // take the same body.
                val observable = if (Business.mSettingHome?.owner == 1) {
                    client.deleteHome(requestBody)
                } else {
                    client.quitHome(requestBody)
                }
                // Results go to the first IndexedConsumer and errors to the second, each wrapping
                // a HomeSettingsCallback with its own index. The Disposable is kept on the
                // fragment.
                fragment.disposable = observable.configuration()
                    .`as`((presenter.viewRef!! as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(IndexedConsumer(10, HomeSettingsCallback(presenter, 5)), IndexedConsumer(
                        11, HomeSettingsCallback(presenter, 6)))
                return
            }
            2 -> {
                fragment.goBack()
                return
            }
            3 -> {
                // Only the owner or a member with rightCode 1 can rename the home; anyone else
                // gets no dialog and no message.
                if (Business.mSettingHome != null && (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1)) {
                    val builder = EditDialog.DialogBuilder(fragment.getHostContext())
                    val title = LocaleText.getText(StringKey.HOME_MANAGEMENT_HOME_NAME)
                    val dialog = builder.dialog
                    dialog.titleText.setText(title)
                    builder.setHint(LocaleText.getText(StringKey.CREATE_HOME_EDIT_HINT))
                    builder.showClearButton()
                    // The edit field starts with the current name, or is empty when the home has
                    // none.
                    val text = Business.mSettingHome?.homeName ?: ""
                    builder.setText(text)
                    builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), ActionDispatcher(fragment, 7))
                    dialog.show()
                }
                return
            }
            4 -> {
                fragment.startFragment(RoomManagementFragment().apply {
                    arguments = Bundle().apply {
                        putInt("type", 0)
                    }
                })
                return
            }
            5 -> {
                // Guests get a hint dialog instead of the map. Any dialog the fragment is still
                // showing is dismissed and cleared first, so fragment.dialog holds only the new
                // one.
                if (Business.isGuest) {
                    if (fragment.dialog != null && fragment.dialog?.isShowing == true) {
                        fragment.dialog?.dismiss()
                        fragment.dialog = null
                    }
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setCenterMessage()
                    fragment.dialog = builder.create(false)
                    fragment.dialog?.show()
                } else {
                    var latitude2 = 0.0
                    var longitude2 = 0.0
                    // Unlike case 0, the saved coordinates are used only when isFormalLocation is
                    // true; otherwise the map opens at 0.0, 0.0. A null lat or lon with the flag
                    // set still becomes 0.0 through the elvis default.
                    if (Business.mSettingHome?.isFormalLocation == true) {
                        latitude2 = (Business.mSettingHome?.lat ?: 0) / 1000000.0
                        longitude2 = (Business.mSettingHome?.lon ?: 0) / 1000000.0
                    }
                    fragment.startFragment(GoogleMapFragment().apply {
                        arguments = Bundle().apply {
                            putDouble("latitude", latitude2)
                            putDouble("longitude", longitude2)
                        }
                    })
                }
                return
            }
            6 -> {
                // This uses the same owner-or-rightCode gate as renaming, and the timezone screen
                // gets an empty Bundle.
                if (Business.mSettingHome != null && (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1)) {
                    fragment.startFragment(TimezoneFragment().apply {
                        arguments = Bundle()
                    })
                }
                return
            }
            7 -> {
                // Guests see the same hint dialog as in case 5, and everyone else opens the member
                // list with null arguments.
                if (Business.isGuest) {
                    if (fragment.dialog != null && fragment.dialog?.isShowing == true) {
                        fragment.dialog?.dismiss()
                        fragment.dialog = null
                    }
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setCenterMessage()
                    fragment.dialog = builder.create(false)
                    fragment.dialog?.show()
                } else {
                    fragment.startFragment(MemberListFragment().apply {
                        arguments = null
                    })
                }
                return
            }
            8 -> {
                // Unit settings open for any user, with no permission check.
                fragment.startFragment(UnitSettingsFragment())
                return
            }
            9 -> {
                // This uses the same owner-or-rightCode gate; other users get no response.
                if (Business.mSettingHome != null && (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1)) {
                    fragment.startFragment(CurrencySettingsFragment())
                }
                return
            }
            else -> {
                // A user with exactly one home cannot remove it and only gets an OK dialog. Any
                // other size, including 0, goes on to the confirmation.
                val size = Business.homeList.size
                if (size == 1) {
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setMessage(LocaleText.getText(StringKey.AT_LEAST_ONE_HOME))
                    builder.setCancelButton(LocaleText.getText(StringKey.BUTTON_OK_TEXT), DeviceResponseHandler(15))
                    builder.build(false).show()
                } else {
                    var message: String? = null
                    // Owners are asked to delete the home and everyone else to leave it. Case 1
                    // makes the same owner == 1 choice between deleteHome and quitHome.
                    if (Business.mSettingHome != null && Business.mSettingHome?.owner == 1) {
                        message = LocaleText.getText(StringKey.DELETE_HOME)
                    } else {
                        message = LocaleText.getText(StringKey.LEAVE_HOME)
                    }
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setMessage(message)
                    // Confirming creates a new handler with index 1, which dismisses this dialog
                    // and sends the request.
                    builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), HomeSettingsClickHandler(fragment, 1))
                    builder.build(false).show()
                }
                return
            }
        }
    }
}

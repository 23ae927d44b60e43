/*
 * Handles the results of the home-settings network calls, with one case for each subscription
 * slot. Case 0 takes a fetched home and updates the shared Business home state when its version
 * changed. It then chains a device-list request whose results come back into cases 2 and 3 of the
 * fragment's presenter. Case 5 clears local data for the deleted settings home and leaves the
 * screen. The remaining cases share one error path: an ApiException shows its display message, and
 * anything else is logged and shown as a generic unknown error.
 */
package app.device3

import app.text.UiHelpers
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import app.support.AppUtils
import app.support.AppUtils.Companion.dbHelper as deviceDbManager
import app.support.AppUtils.Companion.appContext as mContext
import app.support.AppUtils.Companion.saveDevicesForHome
import app.support.AppUtils.Companion.saveHome
import app.database.DeviceDbManager
import app.gateway.ViewHelpers
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey

// caseId selects which subscription callback of the presenter this instance serves
class HomeSettingsCallback(val owner: HomeSettingsPresenter, val caseId: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val caseId = caseId
        val owner = owner
        when(caseId) {
            0 ->
            {
                val response = value as Optional<Home>

                if (owner.view != null)
                    owner.view!!.hideLoading()

                val home = response.get()

                // A missing settings home compares against -1, so any fetched version other than
                // -1 is taken. For example, a stored version of 4 and a fetched 5 replace the
                // home, while a fetched 4 keeps the old object and posts nothing.
                if (home.homeVersion != (Business.mSettingHome?.homeVersion ?: -1)) {
                    Business.mSettingHome = home
                    // The current home gets its own copy rather than the same object, and only
                    // when it is the home being edited.
                    if (Business.mHome?.hid == Business.mSettingHome?.hid) {
                        Business.mHome = Business.mSettingHome?.copy()
                    }

                    // Listeners learn of the change through a posted UPDATE_SETTINGS_HOME action
                    // built on a "multi" mode message.
                    val eventMsg = ViewHelpers.newModeMessage("multi")
                    UiHelpers.setActionAndPost(eventMsg, Action.UPDATE_SETTINGS_HOME, eventMsg)
                }

                if (owner.view != null) {
                    (owner.view as HomeSettingsFragment).refreshUi()
                    // The device request runs on the fragment's presenter, so its callbacks update
                    // whichever presenter the fragment holds.
                    val presenter = (owner.view as HomeSettingsFragment).presenter as HomeSettingsPresenter
                    if (presenter.view != null) {
                        presenter.view!!.showLoadingDialog(true)
                    }

                    // The request uses the settings home that may have just been replaced, and
                    // sends an empty hid when none is set.
                    presenter.client
                        .getDevicesByHid(Business.mSettingHome?.hid ?: "")
                        .configuration()
                        .`as`(presenter.view!!.bindAutoDispose())
                        .subscribe(HomeSettingsCallback(presenter, 2), HomeSettingsCallback(presenter, 3))
                }
            }
            1 ->
            {
                val e = value as Throwable

                if (owner.view != null)
                    owner.view!!.hideLoading()

                if (e is ApiException) {
                    if (owner.view != null)
                        owner.view!!.showErrorMessage(e.displayMessage)

                } else {
                    GatewayHelper.logThrowable(e, Logger2.instance, owner.tag)
                    if (owner.view != null)
                        owner.view!!.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
            2 ->
            {
                val response = value as Optional<ArrayList<MainDevice>>
                val presenter = owner
                if (presenter.view != null)
                    presenter.view!!.hideLoading()

                val devices = response.get()
                val home = Business.mSettingHome

                // Devices are saved to local storage only together with a non-null settings home,
                // keyed by its hid.
                if (home != null) {
                    saveHome(home)
                    val hid = home.hid
                    saveDevicesForHome(hid, devices)
                }

                if (presenter.view != null) {
                    // The in-memory device list is published only while a view is attached, even
                    // though storage was already written above.
                    Business.mSettingsDevices = devices
                }
            }
            3 ->
            {
                val e = value as Throwable

                if (owner.view != null)
                    owner.view!!.hideLoading()

                if (e is ApiException) {
                    if (owner.view != null)
                        owner.view!!.showErrorMessage(e.displayMessage)

                } else {
                    GatewayHelper.logThrowable(e, Logger2.instance, owner.tag)
                    if (owner.view != null)
                        owner.view!!.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
            4 ->
            {
                val e = value as Throwable

                if (owner.view != null)
                    owner.view!!.hideLoading()

                if (e is ApiException) {
                    if (owner.view != null)
                        owner.view!!.showErrorMessage(e.displayMessage)

                } else {
                    GatewayHelper.logThrowable(e, Logger2.instance, owner.tag)
                    if (owner.view != null)
                        owner.view!!.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
            5 ->
            {
                val response = value as Optional<*>

                if (owner.view != null)
                    owner.view!!.hideLoading()

                // Local cleanup needs the settings home, so it runs before the home is cleared
                // further down.
                val home = Business.mSettingHome

                if (home != null) {
                    val targetMemberId = home.hid
                    val dataMemberId = Business.UID
                    // (re)open the device database when it is missing or no longer usable
                    if (deviceDbManager == null || DeviceDbManager.needsReopen()) {
                        deviceDbManager = DeviceDbManager.getInstance(mContext)
                    }
                    val dbManager = deviceDbManager
                    if (dbManager != null) {
                        // The home's stored rows are removed from the device database.
                        AppUtils.removeHome(targetMemberId)
                    }
                    // Assigning an empty string through the Preference delegate overwrites the
                    // event list record stored under a key built from the share target, the user
                    // id and the hid.
                    var eventListRecord: String by Preference("${Business.SHARE_TARGET}-${Business.UID}_${home.hid}_event_list_record", "")
                    eventListRecord = ""
                    Business.deleteHome(home.hid)
                }

                // This is read after deleteHome but before mSettingHome is nulled. If both this
                // hid and the current home's hid are null, the equality still holds and
                // SWITCH_HOME is posted.
                val settingHid = Business.mSettingHome?.hid

                val mHome = Business.mHome

                if (settingHid == mHome?.hid) {
                    GatewayHelper.createEventMsg("HomeFragment").let { ev ->
                        UiHelpers.setActionAndPost(ev, Action.SWITCH_HOME, ev)
                    }
                }

                // Once the settings home is cleared here, a later loadHomeDetail fails on its
                // non-null assertion until a new home is selected.
                Business.mSettingHome = null
                if (owner.view != null)
                    (owner.view as HomeSettingsFragment).popBackStack()
            }
            else ->
            {
                val e = value as Throwable

                if (owner.view != null)
                    owner.view!!.hideLoading()

                if (e is ApiException) {
                    if (owner.view != null)
                        owner.view!!.showErrorMessage(e.displayMessage)

                } else {
                    GatewayHelper.logThrowable(e, Logger2.instance, owner.tag)
                    if (owner.view != null)
                        owner.view!!.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }
    }
}

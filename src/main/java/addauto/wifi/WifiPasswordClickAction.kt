/*
 * Handles the clicks of the Wi-Fi credentials screen of an AddAutoWifiFragment, with actionId
 * choosing the behaviour when the instance is invoked. Some ids expect a View and others an
 * InfoDialog button callback; the argument is cast to that type, so a caller must pass the
 * matching one. The default id validates the Wi-Fi name and password and then hands off to
 * fragment.checkBlePermissionThen with a WifiSettingsAction. When a warning is needed, it creates
 * instances with ids 3 and 4 as the dialogs' continue buttons, which resume the hand-off with
 * other WifiSettingsAction ids. The fragment's wifi5GDialog slot holds at most one such warning at
 * a time.
 */
package addauto.wifi

import android.content.Intent
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.anim.PermissionChecker
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.CallbackDispatcher2
import app.util2.LocaleText
import app.util2.LocationPermissionCheck
import app.util2.StringKey
import app.util2.UiConfigHolder
import ble.BleManager
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import java.util.Locale

/**
 * Stores no state of its own; every action reads or changes the fragment passed in.
 */
class WifiPasswordClickAction(
        val fragment: AddAutoWifiFragment,
        val actionId: Int,
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (actionId) {
            0 -> {val view = it as View
                fragment.sendCancelAndExit()}
            1 -> {val dialog = it as InfoDialog
                Intent("android.settings.WIFI_SETTINGS").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.startActivity(this@apply)
                }
            }
            // Exits unless both the app config enables provisioning without permissions and the
            // device reports Wi-Fi support; in that case the fragment is only flagged finishing.
            2 -> {val dialog = it as InfoDialog
                if (!UiConfigHolder.getUiConfig().appConfig.noPermissionWifiProvisioning.support || fragment.bleDevice?.bleDeviceInfo?.supportWIFIReport != true) {
                    fragment.sendCancelAndExit()
                } else {
                    fragment.finishing = true
                }}
            // Continue button of the empty-password warning built by the default action.
            3 -> {val dialog = it as InfoDialog
                fragment.checkBlePermissionThen(WifiSettingsAction(fragment, 2))}
            // Continue button of the leading or trailing space warning built by the default
            // action.
            4 -> {val dialog = it as InfoDialog
                fragment.checkBlePermissionThen(WifiSettingsAction(fragment, 1))}
            5 -> {val view = it as View
                fragment.startFragment(RouterSettingsHintFragment())}
            6 -> {val dialog = it as InfoDialog
                Intent("android.settings.WIFI_SETTINGS").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.startActivity(this@apply)
                }
            }
            7 -> {val dialog = it as InfoDialog
                Intent("android.settings.WIFI_SETTINGS").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.startActivity(this@apply)
                }
            }
            8 -> {val dialog = it as InfoDialog
                Intent("android.settings.LOCATION_SOURCE_SETTINGS").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.startActivity(this@apply)
                }
            }
            9 -> {val dialog = it as InfoDialog
                fragment.sendCancelAndExit()}
            10 -> {val dialog = it as InfoDialog
                // From API 31 the user is asked through the system enable request, whose result
                // goes to settingsLauncher. Older versions switch Bluetooth on through
                // BleManager directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val intent = Intent("android.bluetooth.adapter.action.REQUEST_ENABLE")
                    fragment.settingsLauncher.launch(intent)
                } else {
                    BleManager.instance.enableBluetooth()
                }}
            // Ignored for devices that do not report Wi-Fi, so for them the name can only come
            // from elsewhere; action 13 opens the selector unconditionally.
            11 -> {val view = it as View
                if (fragment.bleDevice?.bleDeviceInfo?.supportWIFIReport == true) {
                    fragment.showWifiSelectDialog()
                }}
            12 -> {val dialog = it as InfoDialog
                Intent("android.settings.WIFI_SETTINGS").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.startActivity(this@apply)
                }
            }
            13 -> {val view = it as View
                fragment.showWifiSelectDialog()}
            // Toggles between masked and plain text; after the transformation method changes,
            // setSelection puts the caret back at the end of the text.
            14 -> {val view = it as View
                if (fragment.passwordVisible) {
                    fragment.etPassword.apply {
                        setTransformationMethod(PasswordTransformationMethod.getInstance())
                        setSelection(text.length)
                    }
                    fragment.btnShow.setImageResource(2131689532)
                    fragment.passwordVisible = false
                } else {
                    fragment.etPassword.apply {
                        setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                        setSelection(getText().length)
                    }
                    fragment.btnShow.setImageResource(2131689533)
                    fragment.passwordVisible = true
                }}
            15 -> {val view = it as View
                fragment.etPassword.getText().clear()}
            else -> {val view = it as View
                if (fragment.etWifiName.text.length == 0) {
                    return
                }
                // The access point check runs only for devices that do not report Wi-Fi, and only
                // when every listed permission is granted and location is on, since SSID and BSSID
                // are read here.
                if (fragment.bleDevice?.bleDeviceInfo?.supportWIFIReport != true) {
                    val context = fragment.getHostContext()
                    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        AppUtils.permissionsApi31
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        AppUtils.permissionsApi28
                    } else {
                        AppUtils.permissionsLegacy
                    }
                    // Warn when the phone is still joined to the device's own access point
                    if (permissions.all { permission -> PermissionChecker.checkSelfPermission(context, permission) == 0 } &&
                            LocationPermissionCheck.isLocationEnabled(fragment.getHostContext())) {
                        val wifiSsid = AppUtils.getWifiSsid(fragment.getHostContext())
                        val wifiBssid = AppUtils.getWifiBssid(fragment.getHostContext())
                        // The SSID must have exactly one underscore and the BSSID six
                        // colon-separated octets.
                        val split = wifiSsid.split("_")
                        val split2 = wifiBssid.split(":")
                        if (wifiSsid.startsWith("AcmeHub_", false) && split.size == 2 && split2.size == 6) {
                            val lowerCase: String = split[1].lowercase(Locale.ROOT)
                            val lowerCase2: String = split2[4].lowercase(Locale.ROOT)
                            val lowerCase3: String = split2[5].lowercase(Locale.ROOT)
                            // For example, SSID "AcmeHub_a1b2" with BSSID ending ":A1:B2" gives
                            // "a1b2" equal to "a1" plus "b2", so the phone counts as joined to the
                            // device's own access point.
                            if (lowerCase == lowerCase2 + lowerCase3) {
                                // Any warning still showing is dismissed and dropped before the
                                // new one replaces it, so only one stays in the slot.
                                if (fragment.wifi5GDialog != null && fragment.wifi5GDialog!!.isShowing) {
                                    if (fragment.wifi5GDialog != null) {
                                        fragment.wifi5GDialog!!.dismiss()
                                    }
                                    fragment.wifi5GDialog = null
                                }
                                val builder = DialogBuilder(fragment.getHostContext())
                                builder.setMessage(LocaleText.getText(StringKey.ERROR_AP_WIFI_HINT))
                                builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_OK_TEXT), CallbackDispatcher2(15))
                                fragment.wifi5GDialog = builder.create(false)
                                fragment.wifi5GDialog?.show()
                                // Returning here stops the submit, and the warning's OK button
                                // does not resume it.
                                return
                            }
                        }
                    }
                }
                val password = fragment.etPassword.getText().toString()
                // An empty password is questioned only when the field is editable; with no key
                // listener it falls through to the space check and passes it.
                if (password.length == 0 && fragment.etPassword.getKeyListener() != null) {
                    if (fragment.wifi5GDialog != null && fragment.wifi5GDialog!!.isShowing) {
                        if (fragment.wifi5GDialog != null) {
                            fragment.wifi5GDialog!!.dismiss()
                        }
                        fragment.wifi5GDialog = null
                    }
                    val builder3 = DialogBuilder(fragment.getHostContext())
                    builder3.setMessage(LocaleText.getText(StringKey.EMPTY_WIFI_PASSWORD_HINT))
                    builder3.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONTINUE_TEXT), WifiPasswordClickAction(fragment, 3))
                    fragment.wifi5GDialog = builder3.create(false)
                    fragment.wifi5GDialog?.show()
                    return
                }
                // A password with no leading or trailing space goes straight on with
                // WifiSettingsAction id 0; otherwise the user must confirm through action 4.
                if (!password.startsWith(" ", false) && !password.endsWith(" ")) {
                    fragment.checkBlePermissionThen(WifiSettingsAction(fragment, 0))
                } else {
                    if (fragment.wifi5GDialog != null && fragment.wifi5GDialog!!.isShowing) {
                        if (fragment.wifi5GDialog != null) {
                            fragment.wifi5GDialog!!.dismiss()
                        }
                        fragment.wifi5GDialog = null
                    }
                    val builder2 = DialogBuilder(fragment.getHostContext())
                    builder2.setMessage(LocaleText.getText(StringKey.SPACE_PASSWORD_HINT))
                    builder2.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONTINUE_TEXT), WifiPasswordClickAction(fragment, 4))
                    fragment.wifi5GDialog = builder2.create(false)
                    fragment.wifi5GDialog?.show()
                }}
        }
    }
}

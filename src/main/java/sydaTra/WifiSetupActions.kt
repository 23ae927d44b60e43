/*
 * Dispatches the click and dialog-button actions of AddMainDeviceWifiFragment through one function
 * object, whose kind picks the action. Kinds 0, 1, 2, 3, 14 and any unlisted kind expect a View;
 * kinds 4 to 13 expect an InfoDialog, and a wrong argument type fails the cast. Kind 3 is the
 * next-step check: it validates the current Wi-Fi and password and may show a hint dialog, held in
 * the fragment's fiveGHintDialog. For the password hints, the dialog's continue button is a new
 * instance of this class with kind 8 or 9. Those kinds, like the all-clear path of kind 3, run
 * checkBleState before an AddMainDeviceWifiAction.
 */
package sydaTra

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import ble.BleManager
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.dialog.InfoDialog
import java.util.Locale
import androidx.core.content.ContextCompat
import app.util2.AppUtils
import app.util2.CallbackDispatcher2
import app.util2.LocaleText
import app.util2.LocationPermissionCheck
import app.util2.StringKey

/** Shared lambdas for the scan-code Wi-Fi / router setup flow ([AddMainDeviceWifiFragment]). */
class WifiSetupActions(
    val fragment: AddMainDeviceWifiFragment,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val f = fragment
        when (kind) {
            // Opens the system Wi-Fi settings screen in a new task.
            0 -> {
                val view = p1 as View
                f.startActivity(
                    Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
            1 -> {
                val v = p1 as View
                // When passwordHidden is true, the field switches to masked text and the flag
                // becomes false. Otherwise the text is shown plainly and the flag becomes true;
                // the button image swaps with it.
                if (f.passwordHidden) {
                    f.passwordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
                    // Puts the caret back at the end of the text after the transformation method
                    // changes.
                    f.passwordEdit.setSelection(f.passwordEdit.text.length)
                    f.showButton.setImageResource(2131689532)
                    f.passwordHidden = false
                } else {
                    f.passwordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    f.passwordEdit.setSelection(f.passwordEdit.text.length)
                    f.showButton.setImageResource(2131689533)
                    f.passwordHidden = true
                }
            }
            2 -> {
                val view = p1 as View
                f.passwordEdit.text.clear()
            }
            3 -> {
                val view = p1 as View
                // With an empty Wi-Fi name, the action returns without doing anything.
                if (f.wifiNameEdit.text.length != 0) {
                    val ctx = f.getHostContext()
                    var permissions: Array<String>
                    // The permission list depends on the API level: one set from Android 12 (S),
                    // another from Android 9 (P), and a third below that.
                    permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        AppUtils.locationPermissionsApi31
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        AppUtils.locationPermissionsApi28
                    } else {
                        AppUtils.locationPermissions
                    }
                    // the Wi-Fi/AP check below only runs when every permission is granted
                    var allGranted = true
                    // Stops at the first permission that is not granted. One missing permission
                    // skips the access-point check but still lets the password checks run.
                    for (s in permissions.copyOf()) {
                        if (ContextCompat.checkSelfPermission(ctx, s) != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false
                            break
                        }
                    }
                    if (allGranted && LocationPermissionCheck.isAvailable(f.getHostContext())) {
                        val ssid = AppUtils.getWifiSsid(f.getHostContext())
                        val bssid =
                            AppUtils.getWifiBssid(f.getHostContext())
                        // The SSID must have the expected prefix and split into exactly two parts
                        // on "_", and the BSSID must split into exactly six parts on ":".
                        val ssidParts = ssid.split("_")
                        val bssidParts = bssid.split(":")
                        if (ssid.startsWith("RalnoLix_") && ssidParts.size == 2 && bssidParts.size == 6) {
                            val routerSerial = ssidParts[1]
                            val low = Locale.ENGLISH
                            val serialLower = routerSerial.lowercase(low)
                            val macPart4 = bssidParts[4].lowercase(low)
                            val macPart5 = bssidParts[5].lowercase(low)
                            // The part after the underscore must equal the last two BSSID octets
                            // joined, ignoring case. An SSID suffix "A1B2" with a BSSID ending
                            // ":a1:b2" gives "a1b2" on both sides, so the ERROR_AP_WIFI_HINT
                            // dialog is shown instead of continuing.
                            if (serialLower == macPart4 + macPart5) {
                                val dialog = f.fiveGHintDialog
                                // Any hint dialog still showing is dismissed and dropped first, so
                                // fiveGHintDialog refers to the newest one.
                                if (dialog != null && dialog.isShowing) {
                                    val dialog = f.fiveGHintDialog
                                    if (dialog != null) {
                                        dialog.dismiss()
                                    }
                                    f.fiveGHintDialog = null
                                }
                                val builder = HintDialog.DialogBuilder(f.getHostContext())
                                builder.setMessage(LocaleText.getText(StringKey.ERROR_AP_WIFI_HINT))
                                builder.setSingleButton(
                                    LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                                    CallbackDispatcher2(24) as (InfoDialog) -> Any?,
                                )
                                val dialog2 = builder.create(false)
                                f.fiveGHintDialog = dialog2
                                dialog2.show()
                                // Returning after show ends kind 3 without starting the BLE check.
                                return
                            }
                        }
                    }
                    val password = f.passwordEdit.text.toString()
                    // An empty password goes ahead only after confirmation: the dialog's continue
                    // button runs kind 8, which continues with AddMainDeviceWifiAction kind 2.
                    if (password.isEmpty()) {
                        val dialog = f.fiveGHintDialog
                        if (dialog != null && dialog.isShowing) {
                            val dialog = f.fiveGHintDialog
                            if (dialog != null) {
                                dialog.dismiss()
                            }
                            f.fiveGHintDialog = null
                        }
                        val builder = HintDialog.DialogBuilder(f.getHostContext())
                        builder.setMessage(LocaleText.getText(StringKey.EMPTY_WIFI_PASSWORD_HINT))
                        builder.setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_CONTINUE_TEXT),
                            WifiSetupActions(f, 8),
                        )
                        val dialog2 = builder.create(false)
                        f.fiveGHintDialog = dialog2
                        dialog2.show()
                        return
                    }
                    // A password such as " secret" or "secret " is flagged, and its continue
                    // button runs kind 9, which leads to AddMainDeviceWifiAction kind 1. Inner
                    // spaces, as in "my pass", pass this check.
                    if (password.startsWith(" ") || password.endsWith(" ")) {
                        val dialog = f.fiveGHintDialog
                        if (dialog != null && dialog.isShowing) {
                            val dialog = f.fiveGHintDialog
                            if (dialog != null) {
                                dialog.dismiss()
                            }
                            f.fiveGHintDialog = null
                        }
                        val builder = HintDialog.DialogBuilder(f.getHostContext())
                        builder.setMessage(LocaleText.getText(StringKey.SPACE_PASSWORD_HINT))
                        builder.setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_CONTINUE_TEXT),
                            WifiSetupActions(f, 9),
                        )
                        val dialog2 = builder.create(false)
                        f.fiveGHintDialog = dialog2
                        dialog2.show()
                        return
                    }
                    // All checks passed: checkBleState receives the lambda that starts
                    // AddMainDeviceWifiAction kind 0.
                    f.checkBleState { AddMainDeviceWifiAction(f, 0).invoke() }
                } else {
                    return
                }
            }
            // Kinds 9 and 8 are the continue buttons of the space and empty-password hints. They
            // resume with the same BLE check as the all-clear path, but start a different action
            // kind.
            9 -> {
                val d = p1 as InfoDialog
                f.checkBleState { AddMainDeviceWifiAction(f, 1).invoke() }
            }
            8 -> {
                val d = p1 as InfoDialog
                f.checkBleState { AddMainDeviceWifiAction(f, 2).invoke() }
            }
            // On Android 12 and above, the enable request goes through the fragment's
            // enableLauncher and returns. Older versions call BleManager.instance.enableBluetooth
            // directly.
            10 -> {
                val d = p1 as InfoDialog
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val intent = Intent("android.bluetooth.adapter.action.REQUEST_ENABLE")
                    f.enableLauncher.launch(intent)
                    return
                }
                BleManager.instance.enableBluetooth()
            }
            // Kinds 5, 4, 13 and 11 each open the system Wi-Fi settings from a dialog button, as
            // kind 0 does for a view click.
            5 -> {
                val d = p1 as InfoDialog
                f.startActivity(
                    Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
            4 -> {
                val d = p1 as InfoDialog
                f.startActivity(
                    Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
            // Opens the system location-source settings screen.
            6 -> {
                val d = p1 as InfoDialog
                f.startActivity(
                    Intent("android.settings.LOCATION_SOURCE_SETTINGS").apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
            // Kinds 7 and 12 close the page from a dialog button.
            7 -> {
                val d = p1 as InfoDialog
                f.closePage()
            }
            13 -> {
                val d = p1 as InfoDialog
                f.startActivity(
                    Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
            11 -> {
                val d = p1 as InfoDialog
                f.startActivity(
                    Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
            // Back action from a view click, handled by the fragment's handleBack.
            14 -> {
                val v = p1 as View
                f.handleBack()
            }
            12 -> {
                val d = p1 as InfoDialog
                f.closePage()
            }
            else -> {
                // Any kind not listed above, such as 15 or -1, treats p1 as a View and opens
                // RouterSettingsHintFragment.
                val v = p1 as View
                f.startFragment(RouterSettingsHintFragment())
            }
        }
    }
}

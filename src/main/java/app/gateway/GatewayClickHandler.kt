/*
 * Turns clicks and dialog results on the gateway screen into navigation, with the kind code given
 * at construction choosing one branch of invoke. The argument's expected type depends on kind: a
 * View for 1 and 2, an InfoDialog for 3 to 6, and an Int choice for every other kind, so a
 * mismatch throws ClassCastException. Most branches put the fragment's MID into a Bundle under
 * "MID" and then either push a fragment or start an activity, and every branch returns Unit.
 */
package app.gateway

import android.os.Bundle
import android.view.View
import app.device.DeviceResponseHandler
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/**
 * Both fields are fixed at construction, so one instance always runs the same branch; the fragment
 * supplies MID, hostContext, devicePanel and the navigation calls.
 */
class GatewayClickHandler(
    private val fragment: GatewayFragment, private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(req: Any?): Any? {
        // fragment1 and fragment refer to the same instance, and the branches use the two names
        // interchangeably.
        val fragment1 = fragment
        when (kind) {
            1 -> {
                req as View
                val d = Bundle()
                d.putString("MID", fragment1.MID)
                val gatewaySettingsFragment = GatewaySettingsFragment()
                // The arguments are attached before startFragment so that the new fragment can
                // read the MID once it is created.
                gatewaySettingsFragment.setArguments(d)
                fragment1.startFragment(gatewaySettingsFragment)
                return Unit
            }
            2 -> {
                req as View
                val panel = fragment.devicePanel
                // The LAN hint is shown only when a panel exists and its rssi is exactly 1; a null
                // panel, or an rssi of 0 or 2, falls through to the Wi-Fi hint.
                val hintRes = if (panel != null && panel.rssi == 1) {
                    StringResolver.getText(StringKey.CONNECTION_METHOD_LAN_HINT)
                } else {
                    StringResolver.getText(StringKey.CONNECTION_METHOD_WIFI_HINT)
                }
                val hintDialog = HintDialog.DialogBuilder(fragment1.hostContext)
                hintDialog.setMessage(hintRes)
                // The confirm button's handler is a DeviceResponseHandler built with code 14.
                hintDialog.setPositiveButton(
                    StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT), DeviceResponseHandler(
                        14
                    )
                )
                hintDialog.setCancelable(false).show()
                return Unit
            }
            3 -> {
                // Kinds 3 and 5 behave identically, as do kinds 4 and 6; in all four the
                // InfoDialog is only cast and is never used.
                req as InfoDialog
                val d = Bundle()
                d.putString("MID", fragment1.MID)
                val transferSubDeviceFragment = TransferSubDeviceFragment()
                transferSubDeviceFragment.setArguments(d)
                fragment1.startFragment(transferSubDeviceFragment)
                return Unit
            }
            4 -> {
                req as InfoDialog
                fragment.showTransferGuide()
                return Unit
            }
            5 -> {
                req as InfoDialog
                val d = Bundle()
                d.putString("MID", fragment1.MID)
                val transferSubDeviceFragment = TransferSubDeviceFragment()
                transferSubDeviceFragment.setArguments(d)
                fragment1.startFragment(transferSubDeviceFragment)
                return Unit
            }
            6 -> {
                req as InfoDialog
                fragment.showTransferGuide()
                return Unit
            }
            7 -> {
                // The Int is a choice: 1 opens the sub-device transfer screen, and any other
                // value, such as 0 or 2, opens SmartConfigActivity hosting
                // ChooseRealDeviceFragment with the same MID Bundle.
                req as Int
                if (req == 1) {
                    val d = Bundle()
                    d.putString("MID", fragment1.MID)
                    val transferSubDeviceFragment = TransferSubDeviceFragment()
                    transferSubDeviceFragment.setArguments(d)
                    fragment1.startFragment(transferSubDeviceFragment)
                } else {
                    val d = Bundle()
                    d.putString("MID", fragment1.MID)
                    // QMUIFragmentActivity.intentOf builds the intent from the host context, the
                    // activity class, the fragment class to show and the Bundle that becomes its
                    // arguments.
                    fragment1.startActivity(
                        QMUIFragmentActivity.intentOf(
                            fragment1.hostContext,
                            SmartConfigActivity::class.java,
                            ChooseRealDeviceFragment::class.java,
                            d
                        )
                    )
                }
                return Unit
            }
            8 -> {
                // Same behaviour as kind 7.
                req as Int
                if (req == 1) {
                    val d = Bundle()
                    d.putString("MID", fragment1.MID)
                    val transferSubDeviceFragment = TransferSubDeviceFragment()
                    transferSubDeviceFragment.setArguments(d)
                    fragment1.startFragment(transferSubDeviceFragment)
                } else {
                    val d = Bundle()
                    d.putString("MID", fragment1.MID)
                    fragment1.startActivity(
                        QMUIFragmentActivity.intentOf(
                            fragment1.hostContext,
                            SmartConfigActivity::class.java,
                            ChooseRealDeviceFragment::class.java,
                            d
                        )
                    )
                }
                return Unit
            }
            9 -> {
                req as Int
                if (req == 1) {
                    val d = Bundle()
                    d.putString("MID", fragment1.MID)
                    val transferSubDeviceFragment = TransferSubDeviceFragment()
                    transferSubDeviceFragment.setArguments(d)
                    fragment1.startFragment(transferSubDeviceFragment)
                } else {
                    // Unlike kinds 7 and 8, a choice other than 1 hands off to
                    // GatewayFragment.startSmartConfig instead of building the intent here.
                    GatewayFragment.startSmartConfig(fragment)
                }
                return Unit
            }
            else -> {
                // This branch catches every kind outside 1 to 9, for example 0 or 10, and behaves
                // exactly like kind 9.
                req as Int
                if (req == 1) {
                    val d = Bundle()
                    d.putString("MID", fragment1.MID)
                    val transferSubDeviceFragment = TransferSubDeviceFragment()
                    transferSubDeviceFragment.setArguments(d)
                    fragment1.startFragment(transferSubDeviceFragment)
                } else {
                    GatewayFragment.startSmartConfig(fragment)
                }
                return Unit
            }
        }
    }
}

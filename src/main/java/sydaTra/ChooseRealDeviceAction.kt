/*
 * Routes ChooseRealDeviceFragment's click and dialog callbacks through one Function1. The index
 * set at construction picks both the branch and the type p1 is cast to: a Context for 4, an
 * InfoDialog for 5, and a View otherwise. Branches toggle or restart the auto search, post a
 * Bluetooth-state event, or open the next add-device fragment with a bundle carrying fragment.TAG
 * or fragment.mid. The class keeps nothing but fragment and index, so every state it reads or
 * changes is on the fragment.
 */
package sydaTra

import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.os.Bundle
import android.view.View
import app.bundle.BundleUtils
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.addDevice.AddDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment

class ChooseRealDeviceAction(
    val fragment: ChooseRealDeviceFragment,
    val index: Int
) : Function1<Any, Unit> {
    /**
     * Each branch casts p1 before touching the fragment, so a wrong argument type throws
     * ClassCastException with no fragment state changed.
     */
    override fun invoke(p1: Any) {

        when (index) {
            0 -> {
                (p1 as View).let {
                    // A null cbAuto gives a null safe-call result, and null is not equal to true,
                    // so the click is ignored when the checkbox is absent or disabled.
                    if (fragment.cbAuto != null && fragment.cbAuto?.isEnabled == true) {
                        // The checkbox works as a toggle: when it is checked the search views are
                        // reset, and when it is unchecked the auto search starts.
                        if (fragment.cbAuto != null && fragment.cbAuto?.isChecked == true) {
                            fragment.resetSearchViews()
                        } else {
                            fragment.startAutoSearch()
                        }
                    }
                }
            }
            // Indexes 1 and 2 run identical code. The bundle from BundleUtils.newBundle gets
            // target set to fragment.TAG before it becomes AddAutoMainFragment's arguments.
            1 -> {
                val view = p1 as View
                BundleUtils.newBundle(view, "it").let {
                    it.putString("target", fragment.TAG)
                    fragment.startFragment(AddAutoMainFragment().apply {
                        arguments = it
                    })
                }
            }
            2 -> {
                val view  = p1 as View
                BundleUtils.newBundle(view, "it").let {
                    it.putString("target", fragment.TAG)
                    fragment.startFragment(AddAutoMainFragment().apply {
                        arguments = it
                    })
                }
            }
            3 -> {
                val action = p1 as View
                // scanning is set to true before the BLE_EVENT_BLUETOOTH_STATE event for
                // "BleService" is passed to EventBus.getDefault().post.
                fragment.scanning = true
                val event = GatewayHelper.createEventMsg("BleService")
                event.action = Action.BLE_EVENT_BLUETOOTH_STATE
                event.data1 = true
                EventBus.getDefault().post(event)
            }
            // Puts the search UI into its nothing-found state: the status text and image are
            // swapped, the animation is cleared, Retry is shown, and the auto control is
            // re-enabled, unchecked and relabelled.
            4 -> {
                val context = p1 as Context
                fragment.tvSearchStatus?.setText(LocaleText.getText(StringKey.AUTO_PAIRING_SEARCH_NONE))
                fragment.ivSearchStatus?.clearAnimation()
                fragment.ivSearchStatus?.setImageResource(com.lorrotor.ralnolix.R.drawable.mydevices_searching_nothing)
                fragment.btnRetry.visibility = View.VISIBLE
                fragment.tvAuto?.setEnabled(true)
                // After this, the next index-0 click goes to startAutoSearch, not
                // resetSearchViews.
                fragment.cbAuto?.isChecked = false
                fragment.tvAuto?.setSelected(false)
                fragment.tvAuto?.setText(LocaleText.getText(StringKey.BUTTON_AUTO_PAIRING_TEXT))
            }
            5 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.tabHost.currentTab = 1
            }
            6 -> {
                val view = p1 as View
                // stopScan runs before goBack, so the scan is ended while this fragment is still
                // current.
                fragment.stopScan()
                fragment.goBack()
            }
            7 -> {
                val view = p1 as View
                // The tip is shown first, then the same search an unchecked index-0 click starts.
                fragment.lyAutoSearchTip.visibility = View.VISIBLE
                fragment.startAutoSearch()
            }
            // Indexes 8 and 9 are identical. They open AddDeviceScanCodeHintFragment with MID set
            // to fragment.mid, and they reset the search views only after starting it.
            8 -> {
                val view = p1 as View
                BundleUtils.newBundle(view, "it").let {
                    it.putString(
                        "MID",
                        fragment.mid
                    )
                    fragment.startFragment(AddDeviceScanCodeHintFragment().apply {
                        arguments = it
                    })
                }
                fragment.resetSearchViews()
            }
            9 -> {
                val view = p1 as View
                BundleUtils.newBundle(view, "it").let {
                    it.putString(
                        "MID",
                        fragment.mid
                    )
                    fragment.startFragment(AddDeviceScanCodeHintFragment().apply {
                        arguments = it
                    })
                }
                fragment.resetSearchViews()
            }
            else -> {
                val view = p1 as View
                // This branch resets before navigating, and it builds a plain Bundle rather than
                // one from the view, so only MID reaches SearchProductFragment.
                fragment.resetSearchViews()
                val bundle = Bundle()
                bundle.putString("MID", fragment.mid)
                fragment.startFragment(SearchProductFragment().apply {
                    arguments = bundle
                })

            }
        }

    }
}

package app.text2

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import app.ui.adapter.EventAdapter
import app.ui.adapter.InputListener
import app.ui.adapter.PlanDetailHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpHomeFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment

/** Types 0 and 1 of PopupMenuClickListener: the popup of SpHomeFragment, which is missing and opened by nothing. */
class PopupMenuClickListenerUnreachedCases(val type: Int, val primary: Any?, val secondary: Any?) {
    /**
     * This builds the type 1 (device manager) listener. Its argument order differs from the field
     * order, so each value is swapped into its field here.
     */
    constructor(fragment: SpHomeFragment, popupWindow: PopupWindow) : this(1, popupWindow, fragment)

    fun onClick(param: View?) {
        when (type) {
            0 -> {
                onHomeSettingsClick(primary as PopupWindow, secondary as SpHomeFragment, param)
            }
            1 -> {
                onDeviceManagerClick(secondary as SpHomeFragment, primary as PopupWindow, param)
            }
        }
    }

    private companion object {
        fun onHomeSettingsClick(popupWindow: PopupWindow, homeFragment: SpHomeFragment, v: View?) {
            val home: Home? = Business.mHome
            // With no current home, nothing is opened, but the popup is still dismissed below.
            if (home != null) {
                val hid: String? = home.hid
                val args: Bundle = Bundle()
                // HID is null when the home has no hid.
                args.putString("HID", hid)
                val fragment: HomeSettingsFragment = HomeSettingsFragment()
                fragment.setArguments(args)
                homeFragment.startFragment(fragment)
            }
            popupWindow.dismiss()
        }

        fun onDeviceManagerClick(homeFragment: SpHomeFragment, popupWindow: PopupWindow, view: View?) {
            val args: Bundle = Bundle()
            val deviceFragment: SpDeviceManagerFragment = SpDeviceManagerFragment()
            deviceFragment.setArguments(args)
            homeFragment.startFragment(deviceFragment)
            popupWindow.dismiss()
        }

    }
}

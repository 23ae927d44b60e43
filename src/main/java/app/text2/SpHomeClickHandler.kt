/*
 * Handles four kinds of clicks on SpHomeFragment, chosen by the action code: the settings and
 * close buttons of an InfoDialog, the add-device button and the menu button. The settings button
 * opens the system notification screen for this app, falling back to the app details screen.
 * Add-device starts SmartConfigActivity hosting ChooseRealDeviceFragment. The menu button builds a
 * popup anchored under the pressed view, with entries reflecting the stored list mode and the
 * user's rights in the current home.
 */
package app.text2

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.dialog.InfoDialog
import display.DensityUtils
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpHomeFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import kotlin.jvm.functions.Function1

class SpHomeClickHandler(private val fragment: SpHomeFragment, private val action: Int) :
    Function1<Any, Unit> {

    override fun invoke(param: Any) {
        // Codes 0 and 1 expect an InfoDialog and code 2 a View. Any other code is treated as the
        // menu button and also needs a View.
        when (action) {
            0 -> {
                onNotificationSettingsClick(fragment, param as InfoDialog)
            }
            1 -> {
                onNotificationHintClose(fragment, param as InfoDialog)
            }
            2 -> {
                onAddDeviceClick(fragment, param as View)
            }
            else -> {
                onMenuClick(fragment, param as View)
            }
        }
    }

    private fun onNotificationSettingsClick(homeFragment: SpHomeFragment, dialog: InfoDialog) {
        dialog.dismiss()
        val intent = Intent()
        // NEW_TASK is set before the try, so it also applies when the same intent is reused as the
        // fallback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // On API 26 and above, the package and uid go under the provider extras; on 25 and
            // below, under app_package and app_uid. The two ranges meet, so every level gets one
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", homeFragment.getHostContext().packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", homeFragment.getHostContext().applicationInfo.uid)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                intent.putExtra("app_package", homeFragment.getHostContext().packageName)
                intent.putExtra("app_uid", homeFragment.getHostContext().applicationInfo.uid)
            }
            homeFragment.startActivity(intent)
        } catch (exception: Exception) {
            // If building or launching the notification intent throws, the app details screen
            // opens instead.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            // The fallback reuses the same intent, so any extras added in the first attempt remain
            // on it.
            intent.putExtra("package", homeFragment.getHostContext().packageName)
            homeFragment.startActivity(intent)
        }
    }

    private fun onNotificationHintClose(homeFragment: SpHomeFragment, dialog: InfoDialog) {
        // Only stores false under the key at prefs[3] of notifySettingsPref; the dialog itself is
        // not dismissed here.
        homeFragment.notifySettingsPref.setValue(SpHomeFragment.prefs[3], false)
    }

    private fun onAddDeviceClick(homeFragment: SpHomeFragment, view: View) {
        homeFragment.startActivity(
            QMUIFragmentActivity.intentOf(
                homeFragment.getHostContext(),
                SmartConfigActivity::class.java,
                ChooseRealDeviceFragment::class.java,
                null
            )
        )
    }

    private fun onMenuClick(homeFragment: SpHomeFragment, anchor: View) {
        val popupView: View = LayoutInflater.from(homeFragment.getHostContext()).inflate(
            R.layout.popup_menu_sp_home, null
        )
        val listTypeLayout = popupView.findViewById<LinearLayout>(R.id.listTypeLayout)
        val homeSettingsLayout = popupView.findViewById<LinearLayout>(R.id.homeSettingsLayout)
        val deviceManagementLayout = popupView.findViewById<LinearLayout>(R.id.deviceManagementLayout)
        val listTypeTv = popupView.findViewById<TextView>(R.id.listTypeTv)
        val homeSettingsTv = popupView.findViewById<TextView>(R.id.homeSettingsTv)
        val deviceManagementTv = popupView.findViewById<TextView>(R.id.deviceManagementTv)
        val listTypeImg = popupView.findViewById<ImageView>(R.id.listTypeImg)
        val homeSettingsImg = popupView.findViewById<ImageView>(R.id.homeSettingsImg)
        // List display mode, stored per home and user
        val listTypePref = Preference(
            "${Business.SHARE_TARGET}_list_type_${Business.mHome?.hid}_${Business.UID}",
            false
        )
        // When the stored Boolean is false, the entry shows the linear-view icon and text; when it
        // is true, it shows the grid-view ones.
        val isLinear = listTypePref.getValue(SpHomeFragment.prefs[5]) as Boolean
        if (!isLinear) {
            listTypeImg.setImageResource(R.drawable.ic_btn_linear_view)
            listTypeTv.text = LocaleText.getText(StringKey.LIST_LINEAR_VIEW)
        } else {
            listTypeImg.setImageResource(R.drawable.ic_btn_grid_view)
            listTypeTv.text = LocaleText.getText(StringKey.LIST_GRID_VIEW)
        }
        homeSettingsTv.text = LocaleText.getText(StringKey.HOME_TITLE)
        deviceManagementTv.text = LocaleText.getText(StringKey.DEVICE_MANAGEMENT_TITLE)
        // Device management is offered to the owner or to members with management rights
        if (Business.mHome?.owner == 1) {
            // Visibility is only ever set to VISIBLE here, so for other users the entry keeps
            // whatever the inflated layout gives it.
            deviceManagementLayout.visibility = View.VISIBLE
        } else if (Business.mHome?.rightCode != null && Business.mHome?.rightCode == 1) {
            deviceManagementLayout.visibility = View.VISIBLE
        }
        val popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // Measuring with unspecified specs gives the popup's natural width before it is shown,
        // which the offset below needs.
        popupView.measure(0, 0)
        val measuredWidth = popupView.measuredWidth
        // Example: a 300 px popup, a 100 px btnManageRoom and 6 dp equal to 18 px give xOff = 300
        // - 50 - 18 = 232. The popup is then shifted 232 px left of the anchor's left edge.
        val xOff = measuredWidth - homeFragment.btnManageRoom.measuredWidth / 2 -
                DensityUtils.dpToPx(homeFragment.getHostContext(), 6)
        listTypeLayout.setOnClickListener(PopupToggleClickListener(popupWindow, listTypePref, 0))
        homeSettingsLayout.setOnClickListener(PopupMenuClickListener(0, popupWindow, homeFragment))
        deviceManagementLayout.setOnClickListener(PopupMenuClickListener(homeFragment, popupWindow))
        popupWindow.showAsDropDown(anchor, -xOff, 0)
    }
}

/*
 * Routes home-screen callbacks to one of eight behaviours, chosen by the integer action fixed at
 * construction. invoke casts its single argument to InfoDialog for actions 0 and 1 and to View for
 * the rest. Most branches navigate: to system notification settings, device setup, a map, the
 * weather forecast or a migration hint page. Action 2 builds a full-screen home picker popup and
 * shares that one PopupWindow with the list, add-home and backdrop listeners; its dismiss listener
 * gets the activity window it dimmed. Actions 4 and 6 start weather loading on the fragment.
 */
package app.feedback.web

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.AppMigrationHintFragment
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.WeatherForecastFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.dialog.InfoDialog
import app.dialog.ItemSelectListener
import app.ble2.ActionDispatcher
import app.util2.Preference
import app.util2.StringKey
import app.util2.LocaleText
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.ActionDispatcher as PopupWindowAction
import app.util3.ViewUtils
import app.hash.DeviceViewHelper
import app.ui.adapter.HomeListAdapter
import display.DensityUtils
import app.bundle.BundleUtils

/**
 * The action never changes after construction, so each instance always runs the same branch; an
 * argument of the wrong type for that branch fails the cast with ClassCastException.
 */
class HomeFragmentClickHandler(val fragment: HomeFragment, val action: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        when (action) {
            0 -> {   // 跳转到系统通知设置页
                val dialog = p1 as InfoDialog
                val companion = HomeFragment
                dialog.dismiss()
                val intent = Intent()
                // FLAG_ACTIVITY_NEW_TASK is set before the try, so both the notification screen
                // and the fallback screen get it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    // On API 26 and above the platform package extra is used; every lower version
                    // takes the else branch with the app_package key, and the uid is added in both
                    // cases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra("android.provider.extra.APP_PACKAGE", this.fragment.getHostContext().packageName)
                        intent.putExtra("app_uid", this.fragment.getHostContext().applicationInfo.uid)
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        intent.putExtra("app_package", this.fragment.getHostContext().packageName)
                        intent.putExtra("app_uid", this.fragment.getHostContext().applicationInfo.uid)
                    }
                    // If this launch throws, control moves to the catch, which reuses the same
                    // intent with its extras kept and only switches the action to the app details
                    // screen.
                    this.fragment.startActivity(intent)
                } catch (e: Exception) {
                    // 兜底：使用应用详情页
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.putExtra("package", this.fragment.getHostContext().packageName)
                    this.fragment.startActivity(intent)
                }
            }

            1 -> {   // 保存偏好
                val d = p1 as InfoDialog
                val companion2 = HomeFragment
                // Only the fragment flag is cleared here; unlike action 0, this branch does not
                // dismiss the dialog.
                this.fragment.showNotifySettings = false
            }

            2 -> {   // 弹出家庭选择浮层
                val view = p1 as View
                val companion = HomeFragment
                val business = Business
                // For guests the branch returns without building or showing anything.
                if (!business.isGuest) {
                    val iArr = IntArray(2)
                    view.getLocationOnScreen(iArr)
                    val x = iArr[0]
                    val y = iArr[1]
                    // The popup content starts 41 dp below the tapped view's top edge; for
                    // example, with the view at y = 200 px and dpToPx(41) giving 123, popupY is
                    // 323.
                    val popupY = y + DensityUtils.dpToPx(this.fragment.getHostContext(), 41)
                    val view2 = LayoutInflater.from(this.fragment.getHostContext()).inflate(R.layout.popup_home_manager, null)
                    val listView = view2.findViewById<ListView>(R.id.listView)
                    val layout = view2.findViewById<LinearLayout>(R.id.llAddHome)
                    val titleText = view2.findViewById<TextView>(R.id.tvForecastWeatherTips)
                    val contentLayout = view2.findViewById<LinearLayout>(R.id.ll_content)
                    val iconView = view2.findViewById<ImageView>(R.id.iv_add)

                    UiConfigUtils.applyFontStyle(titleText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
                    UiConfigUtils.applyColorFilter(iconView, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
                    // The padding moves the content to the anchor's screen x and to popupY, so it
                    // appears under the tapped view even though the popup fills the screen.
                    contentLayout.setPadding(x, popupY, 0, 0)
                    titleText.text = LocaleText.getText(StringKey.HOME_MANAGEMENT_TITLE)

                    // The preference key is built by DeviceViewHelper.concatThree from
                    // SHARE_TARGET, the literal "-current_home_" and UID, with an empty-string
                    // default; it is handed to the list's select listener.
                    val preference = Preference(DeviceViewHelper.concatThree(business.SHARE_TARGET, "-current_home_", business.UID), "")
                    val homeList = business.homeList
                    // The loop finds the position of the home whose hid equals the current home's
                    // hid; for homes [A, B, C] with B current, foundIndex ends at 1. If there is
                    // no match, foundIndex stays -1.
                    var currentHomeIndex = 0
                    var foundIndex = -1
                    val it = homeList.iterator()
                    while (true) {
                        if (!it.hasNext()) {
                            break
                        }
                        if (it.next().hid == Business.mHome?.hid) {
                            foundIndex = currentHomeIndex
                            break
                        }
                        currentHomeIndex++
                    }

                    val homeListAdapter = HomeListAdapter(this.fragment.getHostContext(), Business.homeList)
                    listView.setAdapter(homeListAdapter)

                    // Both -1 sizes are MATCH_PARENT, so the popup covers the whole window; the
                    // final true makes it focusable.
                    val popupWindow = PopupWindow(view2, -1, -1, true)
                    // The #80000000 backdrop is black at about half opacity and is drawn behind
                    // the padded content.
                    popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
                    popupWindow.setOutsideTouchable(true)
                    popupWindow.setFocusable(true)
                    // With clipping disabled, the popup may extend past the screen bounds instead
                    // of being pushed inside them.
                    popupWindow.setClippingEnabled(false)

                    val activity = this.fragment.requireActivity()
                    val window = activity.getWindow()
                    val layoutParams = window.getAttributes()
                    // The activity window's dimAmount is changed here; PopupDimResetListener
                    // receives the same window when the popup is dismissed.
                    layoutParams.dimAmount = 0.5f
                    window.setAttributes(layoutParams)

                    // The list listener receives the popup and the preference, and the add-home
                    // row and content listeners receive the popup, so each handler acts on this
                    // one PopupWindow instance.
                    ViewUtils.setItemSelectListener(listView, ItemSelectListener(1, popupWindow, preference))
                    ViewUtils.setClickListener(layout, ActionDispatcher(17, this.fragment, popupWindow))
                    ViewUtils.setClickListener(contentLayout, PopupWindowAction(popupWindow, 20))
                    popupWindow.setOnDismissListener(PopupDimResetListener(window))
                    // Gravity 17 is Gravity.CENTER, and the offsets are zero; placement comes from
                    // the content padding set above.
                    popupWindow.showAtLocation(window.getDecorView(), 17, 0, 0)
                    // This runs after showAtLocation and scrolls the list so the current home sits
                    // 222 dp below the list top.
                    listView.setSelectionFromTop(foundIndex, DensityUtils.dpToPx(this.fragment.getHostContext(), 222))
                    return
                }
                return
            }

            3 -> {   // 跳转设备配网
                val view = p1 as View
                val companion = HomeFragment
                this.fragment.startActivity(QMUIFragmentActivity.intentOf(this.fragment.getHostContext(), SmartConfigActivity::class.java, ChooseRealDeviceFragment::class.java, null))
            }

            4 -> {   // 重新加载天气
                val view = p1 as View
                val companion = HomeFragment
                this.fragment.loadWeather()
                // The status view is disabled right after loadWeather is called, so further taps
                // on it have no effect while it stays disabled.
                this.fragment.llWeatherLoadStatus.setEnabled(false)
            }

            5 -> {   // 跳转地图
                val view = p1 as View
                val companion = HomeFragment
                // The map arguments start from BundleUtils.fromView(view, "it"), and the
                // coordinates and from_rn flag are then added to that bundle.
                val args = BundleUtils.fromView(view, "it")
                val home = Business.mHome
                var latDouble = 0.0
                var lonDouble = 0.0
                // Coordinates are stored as integer millionths of a degree; a lat of 31230416
                // becomes 31.230416. With no home or no formal location, 0.0 and 0.0 are sent.
                if (home != null && home.isFormalLocation) {
                    // The elvis default of 0 covers mHome becoming null between the check and this
                    // read.
                    val homeLat = Business.mHome?.lat ?: 0
                    latDouble = homeLat / 1000000.0
                    val homeLon = Business.mHome?.lon ?: 0
                    lonDouble = homeLon / 1000000.0
                }
                args.putDouble("latitude", latDouble)
                args.putDouble("longitude", lonDouble)
                args.putBoolean("from_rn", true)
                val googleMapFragment = GoogleMapFragment()
                googleMapFragment.arguments = args
                this.fragment.startFragment(googleMapFragment)
            }

            6 -> {   // 跳转天气预报
                val view = p1 as View
                val companion = HomeFragment
                val home = Business.mHome
                // Without a formal home location, the tap does nothing.
                if (home != null && home.isFormalLocation) {
                    // When there is no weather info yet, the tap starts a load instead of opening
                    // the forecast and clears the status view's tag.
                    if (this.fragment.currentWeatherInfo != null) {
                        val weatherFragment = WeatherForecastFragment()
                        this.fragment.startFragment(weatherFragment)
                    } else {
                        this.fragment.loadWeather()
                        this.fragment.llWeatherLoadStatus.setTag(null)
                    }
                }
            }

            else -> {   // 跳转应用迁移提示页
                val view = p1 as View
                val companion = HomeFragment
                val args = Bundle()
                // show_back_button is the only argument passed to the migration hint page.
                args.putBoolean("show_back_button", true)
                val appMigrationHintFragment = AppMigrationHintFragment()
                appMigrationHintFragment.arguments = args
                this.fragment.startFragment(appMigrationHintFragment)
            }
        }
    }
}

package app.ui.listener

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.isVisible
import display.DensityUtils
import com.lorrotor.ralnolix.ui.widget.dialog.PictureSelectDialog
import app.feedback.web.HomeMenuClickListener
import app.text2.PopupToggleClickListener
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.device.RainfallCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.home.InviteMemberFragment
import com.lorrotor.ralnolix.ui.widget.dialog.UnitSelectDialog

/**
 * Click listener shared by several screens; [type] selects which handler runs on [target].
 */
class DispatchingClickListener(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {

    /**
     * Runs the handler that the constructor's type value selects; any other type value does
     * nothing. Each branch casts target without checking, so a listener built with a type and
     * target that don't match throws ClassCastException on the first click.
     */
    override fun onClick(view: View) {
        when (type) {
            // Clears the account field's text in place.
            7 -> {
                val fragment = target as InviteMemberFragment
                fragment.etAccount.text.clear()
            }
            // Types 8 and 9 only close the dialog passed as target.
            8 -> {
                val dialog = target as PictureSelectDialog
                dialog.dismiss()
            }
            9 -> {
                val dialog = target as UnitSelectDialog
                dialog.dismiss()
            }
            // Each click inflates the popup layout again and builds a new PopupWindow anchored to
            // the clicked view. Nothing from an earlier click is reused.
            15 -> {
                val fragment = target as HomeFragment
                val popupView = LayoutInflater.from(fragment.hostContext)
                    .inflate(R.layout.popup_view_member, null)
                val popupContainer = popupView.findViewById<LinearLayout>(R.id.ll_popup_container)
                val listTypeLayout = popupView.findViewById<LinearLayout>(R.id.ll_list_type)
                val memberLayout = popupView.findViewById<LinearLayout>(R.id.ll_member)
                val deviceManageLayout = popupView.findViewById<LinearLayout>(R.id.ll_device_manage)
                val listTypeTitle = popupView.findViewById<TextView>(R.id.tv_list_type_title)
                val memberTitle = popupView.findViewById<TextView>(R.id.tv_member_title)
                val deviceManageTitle = popupView.findViewById<TextView>(R.id.tv_device_manage_title)
                val listTypeArrow = popupView.findViewById<ImageView>(R.id.iv_list_type_arrow)
                val memberArrow = popupView.findViewById<ImageView>(R.id.iv_member_arrow)
                val deviceManageArrow = popupView.findViewById<ImageView>(R.id.iv_device_manage_arrow)
                // Styles are set before the measuring loop below, so any size change they make
                // counts in the measured row widths.
                UiConfigUtils.applyFontStyle(listTypeTitle, UiConfigHolder.uiConfig.fontStyle.level_2_title)
                UiConfigUtils.applyFontStyle(memberTitle, UiConfigHolder.uiConfig.fontStyle.level_2_title)
                UiConfigUtils.applyFontStyle(deviceManageTitle, UiConfigHolder.uiConfig.fontStyle.level_2_title)
                UiConfigUtils.applyColorFilter(listTypeArrow, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
                UiConfigUtils.applyColorFilter(memberArrow, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
                UiConfigUtils.applyColorFilter(deviceManageArrow, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
                val business = Business
                val currentHid = business.mHome?.hid
                // The key combines SHARE_TARGET, the current home's hid and UID, so each home and
                // user pair keeps its own flag, which defaults to false. With no current home the
                // hid part becomes the text "null".
                val preference = Preference("${business.SHARE_TARGET}_list_type_${currentHid}_${business.UID}", false)
                val isListType: Boolean by preference
                // The stored flag picks both the arrow icon and the title text, so they always
                // match each other.
                if (!isListType) {
                    listTypeArrow.setImageResource(R.drawable.hg_ic_trans_biglist)
                    listTypeTitle.text = LocaleText.getText(StringKey.LIST_LINEAR_VIEW)
                } else {
                    listTypeArrow.setImageResource(R.drawable.hg_ic_trans_grid)
                    listTypeTitle.text = LocaleText.getText(StringKey.LIST_GRID_VIEW)
                }
                memberTitle.text = LocaleText.getText(StringKey.HOME_TITLE)
                deviceManageTitle.text = LocaleText.getText(StringKey.DEVICE_MANAGEMENT_TITLE)
                // UNSPECIFIED specs let each row report its natural width, and the loop keeps the
                // widest one.
                var maxChildWidth = 0
                var index = 0
                while (index < popupContainer.childCount) {
                    val child = popupContainer.getChildAt(index)
                    child.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    if (child.measuredWidth > maxChildWidth) {
                        maxChildWidth = child.measuredWidth
                    }
                    index++
                }
                // The widest row is capped at layoutWidth minus 12dp. For example, with
                // layoutWidth 1080 and 12dp being 36 px, the cap is 1044: a 600 px row gives a
                // width of 600, and a 1200 px row gives 1044.
                val desiredWidth = Business.layoutWidth - DensityUtils.dpToPx(fragment.hostContext, 12)
                val popupWidth = if (maxChildWidth > desiredWidth) desiredWidth else maxChildWidth
                val containerParams = popupContainer.layoutParams
                containerParams.width = popupWidth
                popupContainer.layoutParams = containerParams
                index = 0
                // This runs only after the container's width is fixed, so MATCH_PARENT resolves to
                // that width.
                while (index < popupContainer.childCount) {
                    val child = popupContainer.getChildAt(index)
                    val childParams = child.layoutParams
                    // Every row stretches to the container width just set
                    // and all rows line up.
                    childParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    child.layoutParams = childParams
                    index++
                }
                // The device-management row is shown when the current home has owner 1 or
                // rightCode 1. Otherwise its visibility stays as the inflated layout sets it.
                val home = Business.mHome
                if ((home != null && home.owner == 1) ||
                    (Business.mHome != null && Business.mHome?.rightCode == 1)
                ) {
                    deviceManageLayout.isVisible = true
                }
                // A value of -2 is WRAP_CONTENT for both dimensions. Being focusable and
                // outside-touchable lets a touch outside the popup dismiss it.
                val popupWindow = PopupWindow(popupView, -2, -2)
                popupWindow.isOutsideTouchable = true
                popupWindow.isFocusable = true
                // measure(0, 0) passes UNSPECIFIED specs of size 0, so measuredWidth is known
                // before the popup is shown. The offset is popup width minus half of
                // btnManageRoom's width minus 6dp. For example, 600 − 45 − 18 = 537. Passed
                // negated to showAsDropDown, it moves the popup left of the anchor.
                popupView.measure(0, 0)
                val xOffset =
                    popupView.measuredWidth -
                        (fragment.btnManageRoom.measuredWidth / 2) -
                        DensityUtils.dpToPx(fragment.hostContext, 6)
                // Each row listener gets the popupWindow. The toggle also gets the preference, so
                // it can act on the same flag read above.
                listTypeLayout.setOnClickListener(PopupToggleClickListener(popupWindow, preference, 1))
                // The member row and the device-management row use the same listener class with
                // the arguments in opposite order. Only that order decides which constructor, and
                // so which behaviour, each row gets.
                memberLayout.setOnClickListener(
                    HomeMenuClickListener(popupWindow, fragment)
                )
                deviceManageLayout.setOnClickListener(
                    HomeMenuClickListener(fragment, popupWindow)
                )
                popupWindow.showAsDropDown(view, -xOffset, 0)
            }
            // Types 16 and 17 flip the guide checkbox of their fragment. Any checked-change
            // listener on it fires as usual.
            16 -> {
                val fragment = target as AddMainDeviceApWifiFragment
                fragment.cbGuide.isChecked = !fragment.cbGuide.isChecked
            }
            17 -> {
                val fragment = target as AddMainDeviceStepFragment
                fragment.cbGuide.isChecked = !fragment.cbGuide.isChecked
            }
            // Clicks are ignored unless hasPermission is true. Visibility 0 is VISIBLE and 8 is
            // GONE, so the branch toggles between them and rotates the chevron to 90 when expanded
            // and 0 when collapsed. INVISIBLE (4) matches neither case, so nothing changes.
            18 -> {
                val fragment = target as RainfallCorrectionFragment
                if (fragment.hasPermission) {
                    val rlRainfallCorrection = fragment.rlRainfallCorrection
                    when (rlRainfallCorrection.visibility) {
                        0 -> {
                            rlRainfallCorrection.visibility = View.GONE
                            val ivChevron = fragment.ivChevron1
                            ivChevron.rotation = 0.0f
                        }
                        8 -> {
                            rlRainfallCorrection.visibility = View.VISIBLE
                            val ivChevron = fragment.ivChevron1
                            ivChevron.rotation = 90.0f
                        }
                    }
                }
            }
        }
    }
}

/*
 * Handles two actions of PlanFragment. Index 0 takes the clicked view as an anchor and shows a
 * popup under it with "delay all plans" and "stop all plans" entries. The entries are styled by
 * whether the fragment has plans, and each is wired to a PlanPopupAction holding the shown popup.
 * Any other index takes a chosen DelayDuration and turns it into a date one to three days ahead.
 * It encodes that date as a rain delay in a ControllerPortParam and sends an eight-character slice
 * of the result through the fragment's DeviceCommandPresenter for the current home.
 */
package app.device.handler

import com.lorrotor.ralnolix.R

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import click.ClickUtils
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import app.dialog.DelayDuration
import display.DensityUtils
import errors.ErrorResult
import app.device3.DeviceCommandPresenter
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder

class PlanFragmentHandler(
    val fragment: PlanFragment,
    val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (caseIndex) {
        0 -> {
            val anchor = value as View
            // A null root means the layout's root keeps no parent layout params; the popup becomes
            // its container.
            val contentView = LayoutInflater.from(fragment.getHostContext()).inflate(2131493234, null as ViewGroup?)
            val delayLayout = contentView.findViewById<LinearLayout>(2131297241)
            val stopLayout = contentView.findViewById<LinearLayout>(2131297240)
            val delayText = contentView.findViewById<TextView>(2131298413)
            val stopText = contentView.findViewById<TextView>(2131298412)
            val delayIcon = contentView.findViewById<ImageView>(2131297056)
            val stopIcon = contentView.findViewById<ImageView>(2131297055)
            delayText.setText(LocaleText.getText(StringKey.PLAN_DELAY_ALL_PLAN))
            stopText.setText(LocaleText.getText(StringKey.PLAN_STOP_ALL_PLAN))
            val titleFont = UiConfigHolder.getUiConfig().fontStyle.level_2_title
            val importantIcon = UiConfigHolder.getUiConfig().imageStyle.img_important_icon
            val contentFont = UiConfigHolder.getUiConfig().fontStyle.level_2_content
            val secondaryIcon = UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
            // With plans, both entries get the level-2 title font and the important icon tint;
            // without plans they get the level-2 content font and the secondary icon tint.
            if(fragment.hasPlans) {
                TextStyleUtils.applyFontStyle(delayText, titleFont)
                TextStyleUtils.applyFontStyle(stopText, titleFont)
                TextStyleUtils.applyColorFilter(delayIcon, importantIcon)
                TextStyleUtils.applyColorFilter(stopIcon, importantIcon)
            } else {
                TextStyleUtils.applyFontStyle(delayText, contentFont)
                TextStyleUtils.applyFontStyle(stopText, contentFont)
                TextStyleUtils.applyColorFilter(delayIcon, secondaryIcon)
                TextStyleUtils.applyColorFilter(stopIcon, secondaryIcon)
            }

            // The same 15 dp pixel value serves as the content padding on all four sides and as
            // the popup's edge protection.
            val padding = DensityUtils.dpToPx(fragment.getHostContext(), 15)
            contentView.setPadding(padding, padding, padding, padding)
            // The QMUI popup these lines had inlined (kept in PlanFragmentHandlerLibraryCases.kt):
            // below the anchor, 15 dp from the screen edges, the window dimmed by 0.6, growing
            // from the centre.
            val builder = QMUIPopups.popup(fragment.getHostContext())
                .view(contentView)
                .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
                .edgeProtection(padding)
                .dimAmount(0.6f)
                .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                .show(anchor)

            // Both actions get the popup that show(anchor) returned, together with the fragment;
            // action 0 goes on the delay entry and action 1 on the stop entry.
            ClickUtils.setOnClick(delayLayout, PlanPopupAction(builder, fragment, 0))
            ClickUtils.setOnClick(stopLayout, PlanPopupAction(builder, fragment, 1))
            return
        }

        else -> {
            val duration = value as DelayDuration
            val ordinal = duration.ordinal
            // Ordinals 0, 1 and 2 map to 1, 2 and 3 days (ordinal + 1), so ordinal 1 asks
            // getT4DateAfterDays for 2. Any other constant throws ErrorResult before anything is
            // sent.
            val t4DateAfterDays = when(ordinal) {
            0 -> T4Date.getT4DateAfterDays(1)
            1 -> T4Date.getT4DateAfterDays(2)
            2 -> T4Date.getT4DateAfterDays(3)
            else -> throw ErrorResult()
            }

            val param = ControllerPortParam()
            param.rainDelayDate = (t4DateAfterDays)
            // Only rainDelayDate is set. Characters 16 to 23 (the end index 24 is exclusive, so
            // eight characters) are sent, and a string shorter than 24 makes substring throw.
            val delayParam = param.getParamByPort().substring(16, 24)
            // Throws ClassCastException if the fragment's presenter is not a
            // DeviceCommandPresenter.
            val presenter = fragment.getPresenter() as DeviceCommandPresenter
            // A null Business.mHome does not stop the send; an empty hid is passed instead.
            val hid = Business.mHome?.hid ?: ""
            presenter.sendDelay(hid, delayParam, duration)
            return
        }

        }
    }
}

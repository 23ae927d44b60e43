/*
 * Shows a bottom sheet of repeat choices (once, every day, odd day, even day, interval, custom),
 * each with a check icon, plus cancel and confirm buttons. The constructor styles every view, then
 * uses mode to decide which rows are visible; for mode 2 it also relabels the odd and even rows as
 * weekdays and weekend. Every row and both buttons send taps to DayDialogClickListener with a
 * fixed index from 0 to 7. selectedIndex is mutable, and the icons change only when
 * showSelectedIcon runs, which turns it into at most one visible check icon through a mapping that
 * depends on mode.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import display.DensityUtils

class RepeatModeDialog(
    context: Context,
    val mode: Int,
    var selectedIndex: Int,
    val onSelected: (Int) -> Unit,
) : BaseDialog(context) {

    /**
     * icon0 to icon5 are fetched in the same order as the six row layouts and labels, and the
     * index mapping in showSelectedIcon follows that order.
     */
    val icon0: ImageView
    val icon1: ImageView
    val icon2: ImageView
    val icon3: ImageView
    val icon4: ImageView
    val icon5: ImageView
    /**
     * The label properties are named after the texts assigned below, not after their resource ids:
     * for example, everydayLabel reads label_once and evenDayLabel reads label_once1.
     */
    val onceLabel: TextView
    val everydayLabel: TextView
    val oddDayLabel: TextView
    val evenDayLabel: TextView
    val intervalLabel: TextView
    val customLabel: TextView

    init {
        setContentView(R.layout.dialog_day)

        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.DialogTransitionStyle)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(window?.attributes)

        icon0 = findViewById<ImageView>(R.id.icon_1)
        icon1 = findViewById<ImageView>(R.id.icon_2)
        icon2 = findViewById<ImageView>(R.id.icon_3)
        icon3 = findViewById<ImageView>(R.id.icon_4)
        icon4 = findViewById<ImageView>(R.id.icon_5)
        icon5 = findViewById<ImageView>(R.id.icon_sx)
        onceLabel = findViewById<TextView>(R.id.label_1)
        everydayLabel = findViewById<TextView>(R.id.label_once)
        oddDayLabel = findViewById<TextView>(R.id.label_2)
        evenDayLabel = findViewById<TextView>(R.id.label_once1)
        intervalLabel = findViewById<TextView>(R.id.label_sx)
        customLabel = findViewById<TextView>(R.id.label_custom)

        val cancelButton = findViewById<Button>(R.id.button_cancel)
        val confirmButton = findViewById<Button>(R.id.button_confirm)

        // The row layouts stay local and are used only by the mode switch and the click bindings
        // below.
        val onceLayout = findViewById<RelativeLayout>(R.id.layout_1)
        val everydayLayout = findViewById<RelativeLayout>(R.id.layout_once)
        val oddDayLayout = findViewById<RelativeLayout>(R.id.layout_2)
        val evenDayLayout = findViewById<RelativeLayout>(R.id.layout_once1)
        val intervalLayout = findViewById<RelativeLayout>(R.id.layout_sx)
        val customLayout = findViewById<RelativeLayout>(R.id.layout_custom)

        onceLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
        everydayLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
        oddDayLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ODD_DAY)
        evenDayLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVEN_DAY)
        intervalLabel.text =
            LocaleText.getText(StringKey.PLAN_REPEAT_INTERVAL)
        customLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_CUSTOM)

        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)

        // Every row label gets the same level-2 title style, while the cancel button further down
        // uses the information text style.
        UiConfigUtils.applyFontStyle(
            onceLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyFontStyle(
            everydayLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyFontStyle(
            oddDayLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyFontStyle(
            evenDayLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyFontStyle(
            intervalLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyFontStyle(customLabel, UiConfigHolder.getUiConfig().fontStyle.level_2_title)

        UiConfigUtils.applyButtonStateTint(
            confirmButton,
            UiConfigHolder.getUiConfig().imageStyle.img_theme,
            UiConfigHolder.getUiConfig().imageStyle.img_theme_disable
        )

        // As with the other bottom sheets, mutate() keeps the 1 dp theme-coloured stroke from
        // reaching other views that share this background.
        val shape = cancelButton.background.mutate() as GradientDrawable
        shape.setStroke(
            DensityUtils.dpToPx(1),
            UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        )
        UiConfigUtils.applyFontStyle(
            cancelButton,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t2
        )

        // All six check icons are tinted with the theme colour up front; showSelectedIcon only
        // toggles their visibility.
        UiConfigUtils.applyColorFilter(
            icon0,
            UiConfigHolder.getUiConfig().imageStyle.img_theme
        )

        UiConfigUtils.applyColorFilter(
            icon1,
            UiConfigHolder.getUiConfig().imageStyle.img_theme
        )

        UiConfigUtils.applyColorFilter(
            icon2,
            UiConfigHolder.getUiConfig().imageStyle.img_theme
        )

        UiConfigUtils.applyColorFilter(
            icon3,
            UiConfigHolder.getUiConfig().imageStyle.img_theme
        )

        UiConfigUtils.applyColorFilter(
            icon4,
            UiConfigHolder.getUiConfig().imageStyle.img_theme
        )

        UiConfigUtils.applyColorFilter(
            icon5,
            UiConfigHolder.getUiConfig().imageStyle.img_theme
        )

        // mode changes only visibility and text: 1 shows the once row; 2 shows it and relabels odd
        // and even; 3 hides the once, odd and even rows and shows interval; 4 hides once and shows
        // interval; any other value hides once. Rows that a branch does not name keep the
        // visibility the layout gives them.
        when (mode) {
            1 -> {
                onceLayout.visibility = View.VISIBLE
            }

            2 -> {
                // These texts overwrite the odd and even texts assigned earlier, so this branch
                // has to stay after those assignments.
                onceLayout.visibility = View.VISIBLE
                oddDayLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_WEEKDAYS)
                evenDayLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_WEEKEND)
            }

            3 -> {
                onceLayout.visibility = View.GONE
                oddDayLayout.visibility = View.GONE
                evenDayLayout.visibility = View.GONE
                intervalLayout.visibility = View.VISIBLE
            }

            4 -> {
                onceLayout.visibility = View.GONE
                intervalLayout.visibility = View.VISIBLE
            }

            else -> {
                onceLayout.visibility = View.GONE
            }

        }

        // The six rows get indices 0 to 5 in lookup order, and the cancel and confirm buttons get
        // 6 and 7; the listener receives only the dialog and this index.
        ViewUtils.setOnClickAction(onceLayout, DayDialogClickListener(this, 0))
        ViewUtils.setOnClickAction(everydayLayout, DayDialogClickListener(this, 1))
        ViewUtils.setOnClickAction(oddDayLayout, DayDialogClickListener(this, 2))
        ViewUtils.setOnClickAction(evenDayLayout, DayDialogClickListener(this, 3))
        ViewUtils.setOnClickAction(intervalLayout, DayDialogClickListener(this, 4))
        ViewUtils.setOnClickAction(customLayout, DayDialogClickListener(this, 5))
        ViewUtils.setOnClickAction(cancelButton, DayDialogClickListener(this, 6))
        ViewUtils.setOnClickAction(confirmButton, DayDialogClickListener(this, 7))

        // Runs last, so the starting selectedIndex is shown once every icon has been found and
        // tinted.
        showSelectedIcon()
    }

    /**
     * Hides all check icons, then shows the one that belongs to [selectedIndex]
     * under the current [mode].
     */
    fun showSelectedIcon() {
        // Clearing all six first leaves at most one icon visible; INVISIBLE keeps each icon's
        // space, so the rows do not shift.
        icon0.visibility = View.INVISIBLE
        icon1.visibility = View.INVISIBLE
        icon2.visibility = View.INVISIBLE
        icon3.visibility = View.INVISIBLE
        icon4.visibility = View.INVISIBLE
        icon5.visibility = View.INVISIBLE
        when (mode) {
            // Modes 0 and 1 map selectedIndex 0 to 4 straight onto icon0 to icon4; 5 or any other
            // value leaves no icon shown.
            0, 1 -> {
                when (selectedIndex) {
                    0 -> {
                        icon0.visibility = View.VISIBLE
                    }

                    1 -> {
                        icon1.visibility = View.VISIBLE
                    }

                    2 -> {
                        icon2.visibility = View.VISIBLE
                    }

                    3 -> {
                        icon3.visibility = View.VISIBLE
                    }

                    4 -> {
                        icon4.visibility = View.VISIBLE
                    }

                }
            }

            // Mode 2 reorders the mapping: 0 shows icon0, 1 shows icon4, 2 shows icon1, 3 shows
            // icon2 and 4 shows icon3. For example, selectedIndex 3 lights icon2, on the row
            // relabeled as weekdays.
            2 -> {
                when (selectedIndex) {
                    0 -> {
                        icon0.visibility = View.VISIBLE
                    }

                    1 -> {
                        icon4.visibility = View.VISIBLE
                    }

                    2 -> {
                        icon1.visibility = View.VISIBLE
                    }

                    3 -> {
                        icon2.visibility = View.VISIBLE
                    }

                    4 -> {
                        icon3.visibility = View.VISIBLE
                    }

                    else -> {
                    }
                }
            }

            // Mode 3 maps 0, 1, 4 and 5 one to one; 2 and 3, the odd and even rows that mode 3
            // hides, show nothing.
            3 -> {
                when (selectedIndex) {
                    0 -> {
                        icon0.visibility = View.VISIBLE
                    }

                    1 -> {
                        icon1.visibility = View.VISIBLE
                    }

                    4 -> {
                        icon4.visibility = View.VISIBLE
                    }

                    5 -> {
                        icon5.visibility = View.VISIBLE
                    }

                    else -> {
                    }
                }
            }


            // Mode 4 maps all six indices directly, so selectedIndex 5 shows icon5; values outside
            // 0 to 5 show nothing.
            4 -> {
                when (selectedIndex) {
                    0 -> {
                        icon0.visibility = View.VISIBLE
                    }

                    1 -> {
                        icon1.visibility = View.VISIBLE
                    }

                    2 -> {
                        icon2.visibility = View.VISIBLE
                    }

                    3 -> {
                        icon3.visibility = View.VISIBLE
                    }

                    4 -> {
                        icon4.visibility = View.VISIBLE
                    }

                    5 -> {
                        icon5.visibility = View.VISIBLE
                    }
                }
            }

            else -> {}
        }
    }
}

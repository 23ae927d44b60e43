/*
 * Extension helpers that turn UiConfigBean font and image styles into Android view styling. Most
 * build a ColorStateList whose rows pair view states with style colors. The first row that matches
 * a view's state wins, and a view that matches no row gets the list's default, which is its first
 * color. The list is then applied as a text, compound drawable, background or image tint. The
 * drawable helpers instead reach StateListDrawable children by reflection on the constant state,
 * recolor GradientDrawable layers found by layer id, and log any failure. Some colors come from
 * the shared UiConfigHolder.uiConfig rather than from arguments.
 */
package app.util2

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.UiConfigBean
import errors.ExceptionFormatter
import util.Logger
import java.lang.reflect.Method

/**
 * Text size always comes from the checked style. A disabled button matches neither row, so its
 * text falls back to the default, the checked color.
 */
fun RadioButton.applyRadioTextStyle(
    checkedFontStyle: UiConfigBean.FontBean,
    uncheckFontStyle: UiConfigBean.FontBean
) {
    // 设置文本大小
    setTextSize(TypedValue.COMPLEX_UNIT_SP, checkedFontStyle.fontSPSize)

    // 定义 ColorStateList
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), // Enabled and Checked
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked) // Enabled and not Checked
        ),
        intArrayOf(
            checkedFontStyle.colorBean.argb,
            uncheckFontStyle.colorBean.argb
        )
    )

    // 设置文对应的 color value
    setTextColor(colorStateList)
}

fun Button.applyButtonTint(
    checkedImageStyle: UiConfigBean.ImageBean,
    uncheckImageStyle: UiConfigBean.ImageBean
) {
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), // Enabled and Checked
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked) // Enabled and not Checked
        ),
        intArrayOf(
            checkedImageStyle.colorBean.argb,  // Color when checked
            uncheckImageStyle.colorBean.argb  // Color when not checked
        )
    )

    backgroundTintList = colorStateList
    // Only a CheckBox also gets its check mark tinted; other buttons, RadioButton included, change
    // only their background.
    if (this is CheckBox) {
        buttonTintList = colorStateList
    }
}

/**
 * Tints the compound drawables beside the text with the checked or unchecked color; disabled
 * buttons fall back to the checked color.
 */
fun RadioButton.applyRadioDrawableTint(
    checkedImageStyle: UiConfigBean.ImageBean,
    uncheckImageStyle: UiConfigBean.ImageBean
) {
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), // Enabled and Checked
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked) // Enabled and not Checked
        ),
        intArrayOf(
            checkedImageStyle.colorBean.argb,  // Color when checked
            uncheckImageStyle.colorBean.argb  // Color when not checked
        )
    )

    // 设置 Drawable 的颜色
    compoundDrawableTintList = colorStateList
}

/**
 * A negative attribute means that state must be absent. With one argument both rows share one
 * color, so the text keeps it whether or not the view is enabled.
 */
fun TextView.applyTextStyle(
    enableFontStyle: UiConfigBean.FontBean,
    disableFontStyle: UiConfigBean.FontBean = enableFontStyle
) {
    // 设置文本大小
    setTextSize(TypedValue.COMPLEX_UNIT_SP, enableFontStyle.fontSPSize)

    // 定义 ColorStateList
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled),
        ),
        intArrayOf(
            enableFontStyle.colorBean.argb,
            disableFontStyle.colorBean.argb,
        )
    )

    // 设置文对应的 color value
    setTextColor(colorStateList)
    // The compound drawables follow the same enabled and disabled colors as the text.
    setCompoundDrawableTintList(colorStateList)
}


/**
 * Keyed on enabled rather than checked: every state is either enabled or not, so each state
 * matches a row and none falls to the default.
 */
fun Button.applyButtonStateTint(
    enableImageStyle: UiConfigBean.ImageBean,
    disableImageStyle: UiConfigBean.ImageBean) {
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        ),
        intArrayOf(
            enableImageStyle.colorBean.argb,  // Color when enabled
            disableImageStyle.colorBean.argb  // Color when not enabled
        )
    )

    backgroundTintList = colorStateList
    if (this is CheckBox) {
        buttonTintList = colorStateList
    }
}

fun ImageView.applyImageViewTint(
    enableImageStyle: UiConfigBean.ImageBean,
    disableImageStyle: UiConfigBean.ImageBean
) {
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        ),
        intArrayOf(
            enableImageStyle.colorBean.argb,  // Color when enabled
            disableImageStyle.colorBean.argb  // Color when not enabled
        )
    )

    backgroundTintList = colorStateList
    // The same list tints both the background and the image.
    imageTintList = colorStateList
}

fun TextView.applyBackgroundDrawableColor(imageBean: UiConfigBean.ImageBean) {
    // This cast sits outside the try, so a background that is not a StateListDrawable throws
    // ClassCastException to the caller instead of being logged.
    val stateListDrawable = background as StateListDrawable
    val cs = stateListDrawable.constantState
    try {
        // The children of the drawable container state are not public API, so they are read via reflection
        val getChildCountM: Method? = cs?.javaClass?.getMethod("getChildCount")
        val getChildrenM: Method? = cs?.javaClass?.getMethod("getChildren")
        // The loop is bounded by childCount rather than the array size, because the returned array
        // can hold unused slots.
        val childCount: Int = getChildCountM?.invoke(cs) as Int
        val children = getChildrenM?.invoke(cs) as Array<Drawable>
        for (i in 0 until childCount) {
            // Each child is mutated before setColor so the change stays out of other drawables
            // that share its state. Children that are not LayerDrawables, or lack a
            // GradientDrawable layer R.id.outLine, are skipped.
            val childDrawable = children[i].mutate()
            val gradientDrawable =
                (childDrawable as? LayerDrawable)?.findDrawableByLayerId(R.id.outLine) as? GradientDrawable?
            gradientDrawable?.setColor(imageBean.colorBean.argb)
        }
    } catch (e: Exception) {
        // Any reflection or cast failure is logged and ends the loop; children already recolored
        // keep their new color.
        Logger.logError("UiConfigUtils", ExceptionFormatter.format(e))
    }

    // Redraws so the new colors show without waiting for a state change.
    invalidate()
}

fun CheckBox.applyCheckBoxDrawable() {
    // Uses a fresh, mutated copy of the selector resource, so other views that use it keep their
    // colors; a null or non-selector drawable throws from this cast, outside the try.
    val stateListDrawable = context.getDrawable(R.drawable.res_round_checkbox_selector)?.mutate()
            as StateListDrawable
    val cs = stateListDrawable.constantState
    try {
        val getChildCountM: Method? = cs?.javaClass?.getMethod("getChildCount")
        val getChildrenM: Method? = cs?.javaClass?.getMethod("getChildren")
        val childCount: Int = getChildCountM?.invoke(cs) as Int
        val children = getChildrenM?.invoke(cs) as Array<Drawable>
        for (i in 0 until childCount) {
            val childDrawable = children[i].mutate()
            val gradientDrawable =
                (childDrawable as? LayerDrawable)?.findDrawableByLayerId(R.id.selectColor) as? GradientDrawable?
            when (i) {
                0 -> {
                    gradientDrawable?.setColor(UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon.colorBean.argb)
                }
                1 -> {
                    gradientDrawable?.setColor(UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
                }
                3 -> {
                    gradientDrawable?.setColor(UiConfigHolder.uiConfig.imageStyle.img_theme_disable.colorBean.argb)
                }
            }

        }
    } catch (e: Exception) {
        Logger.logError("UiConfigUtils", ExceptionFormatter.format(e))
    }
    // The background is set even if reflection failed, leaving the resource's own colors in place.
    this.background = stateListDrawable
}

/**
 * Walks the children the same way as applyBackgroundDrawableColor, with the same uncaught cast
 * when the background is not a StateListDrawable.
 */
fun RadioButton.applyDiyStyle(diyBean: UiConfigBean.DiyBean) {
    val stateListDrawable = background as StateListDrawable
    val cs = stateListDrawable.constantState
    try {
        val getChildCountM: Method? = cs?.javaClass?.getMethod("getChildCount")
        val getChildrenM: Method? = cs?.javaClass?.getMethod("getChildren")
        val childCount: Int = getChildCountM?.invoke(cs) as Int
        val children = getChildrenM?.invoke(cs) as Array<Drawable>
        for (i in 0 until childCount) {
            val childDrawable = children[i].mutate()
            var gradientDrawable: GradientDrawable? = null
            (childDrawable as? LayerDrawable)?.let {
                gradientDrawable = it.findDrawableByLayerId(R.id.outLine) as? GradientDrawable?
                gradientDrawable?.setColor(diyBean.itemColorBean.argb)
                (it.findDrawableByLayerId(R.id.selectIconDr)  as? BitmapDrawable?)?.let {
                    it.setTint(diyBean.selectIconColorBean.argb)
                }
            }
        }
    } catch (e: Exception) {
        Logger.logError("UiConfigUtils", ExceptionFormatter.format(e))
    }
    invalidate()
}


fun ProgressBar.applyProgressColor() {
    // Recolors a fresh, mutated copy of the circular progress resource and then installs it; these
    // hard casts throw if the layer R.id.progressDrawable is missing or is not a ClipDrawable.
    val layerDrawable = context.getDrawable(R.drawable.res_circular_progress_bar)?.mutate() as LayerDrawable
    val clipDrawable = layerDrawable.findDrawableByLayerId(R.id.progressDrawable).mutate() as ClipDrawable
    // Only a GradientDrawable inside the clip layer is recolored; any other drawable there is left
    // as it is.
    val gradientDrawable = clipDrawable.drawable?.mutate() as? GradientDrawable
    gradientDrawable?.setColor(UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
    progressDrawable = layerDrawable
}

fun TextView.applySelectedTextStyle(
    selectedFontStyle: UiConfigBean.FontBean,
    unselectFontStyle: UiConfigBean.FontBean,
    disableFontStyle: UiConfigBean.FontBean?
) {
    // Text size comes from the selected style whatever the state.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedFontStyle.fontSPSize)

    // 定义 ColorStateList
    var colorStateList: ColorStateList
    // The disabled row comes first because the first matching row wins: a disabled, selected view
    // matches row 0 and gets the disable color. Without a disable style, a disabled view matches
    // no row and gets the default, the selected color.
    if (disableFontStyle != null) {
        colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),      // Disabled
                intArrayOf(android.R.attr.state_selected),     // Enabled and Selected
                intArrayOf(-android.R.attr.state_selected)     // Enabled and not Selected
            ),
            intArrayOf(
                disableFontStyle.colorBean.argb,
                selectedFontStyle.colorBean.argb,
                unselectFontStyle.colorBean.argb
            )
        )
    } else {
        colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected), // Enabled and Selected
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_selected) // Enabled and not Selected
            ),
            intArrayOf(
                selectedFontStyle.colorBean.argb,  // Color when selected
                unselectFontStyle.colorBean.argb  // Color when not selected
            )
        )
    }

    // 设置文对应的 color value
    setTextColor(colorStateList)
    setCompoundDrawableTintList(colorStateList)
}

/**
 * With a single row, the list's default is that row's color, so the background tint resolves to it
 * in every state, selected or not.
 */
fun applySelectedTint(view: View, selectedImageStyle: UiConfigBean.ImageBean) {
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected), // Enabled and Selected
        ),
        intArrayOf(
            selectedImageStyle.colorBean.argb,  // Color when selected
        )
    )
    view.backgroundTintList = colorStateList
}

fun View.applyImageTint(
    selectedImageStyle: UiConfigBean.ImageBean,
    unselectImageStyle: UiConfigBean.ImageBean
) {
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected), // Enabled and Selected
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_selected) // Enabled and not Selected
        ),
        intArrayOf(
            selectedImageStyle.colorBean.argb,  // Color when selected
            unselectImageStyle.colorBean.argb  // Color when not selected
        )
    )

    backgroundTintList = colorStateList
    // The background is always tinted; only an ImageView also gets its image tinted.
    if (this is ImageView) {
        imageTintList = colorStateList
    }
}

fun TextView.applyFontStyle(fontStyle: UiConfigBean.FontBean) {
    setTextSize(TypedValue.COMPLEX_UNIT_SP, fontStyle.fontSPSize)
    setTextColor(fontStyle.colorBean.argb)

    // This list has one row, so through its default the same color tints the compound drawables in
    // every state.
    setCompoundDrawableTintList(
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)),
            intArrayOf(fontStyle.colorBean.argb),
        )
    )
}

fun TextView.applyHintColor(fontStyle: UiConfigBean.FontBean) {
    setHintTextColor(fontStyle.colorBean.argb)
}

fun Button.applyButtonBackgroundTint(imageStyle: UiConfigBean.ImageBean) {
    // One row, so through the default color the tint applies in enabled and disabled states alike.
    val colorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_enabled)), // Enabled state
        intArrayOf(imageStyle.colorBean.argb)
    )
    this.backgroundTintList = colorStateList
}

fun ImageView.applyColorFilter(imageStyle: UiConfigBean.ImageBean) {
    // SRC_IN keeps the image's alpha and replaces its color, so the icon shape is drawn solid in
    // the style color.
    colorFilter = PorterDuffColorFilter(imageStyle.colorBean.argb, PorterDuff.Mode.SRC_IN)
}

/*
 * Responds to a global layout pass for one of several targets, chosen by the type code given at
 * construction. Types 1, 2 and 3 each expect a dialog builder whose hint view is aligned according
 * to its line count once it has been laid out. Any other code expects the forecast fragment, whose
 * recycler width is copied into the adapter's item width. The target must match the type, because
 * onGlobalLayout casts it without checking.
 */
package app.ui.layout

import android.view.ViewTreeObserver
import android.view.Gravity
import app.util2.Logger2
import logging.LogHelper
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EventShowDialog.DialogBuilder as EventShowDialogBuilder
import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog.DialogBuilder as DelayToastDialogBuilder
import com.lorrotor.ralnolix.ui.widget.dialog.VersionUpdateDialog.DialogBuilder as VersionUpdateDialogBuilder

/**
 * The type selects the branch; for example, 2 expects a VersionUpdateDialog builder, while 0 or 7
 * both fall into the fragment branch.
 */
class LayoutCallback(
    target: Any?, type: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    @JvmField
    val target: Any?

    @JvmField
    val type: Int

    init {
        this.target = target
        this.type = type
    }

    public override fun onGlobalLayout() {
        when (type) {
            1 -> {
                val builder = this.target as EventShowDialogBuilder
                // The listener removes itself first, so this runs once per dialog. Multi-line
                // text is left aligned, a single line is centred.
                builder.dialog.hintView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                if (builder.dialog.hintView.getLineCount() > 1) {
                    builder.dialog.hintView.setGravity(Gravity.LEFT)
                } else {
                    builder.dialog.hintView.setGravity(Gravity.CENTER)
                }
            }

            2 -> {
                // Applies the same one-shot alignment as type 1 to the version update dialog's
                // hint view.
                val builder = this.target as VersionUpdateDialogBuilder
                builder.dialog.hintView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                if (builder.dialog.hintView.getLineCount() > 1) {
                    builder.dialog.hintView.setGravity(Gravity.LEFT)
                } else {
                    builder.dialog.hintView.setGravity(Gravity.CENTER)
                }
            }

            3 -> {
                // Applies the same one-shot alignment to the delayed toast dialog's hint view.
                val builder = this.target as DelayToastDialogBuilder
                builder.dialog.hintView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                if (builder.dialog.hintView.getLineCount() > 1) {
                    builder.dialog.hintView.setGravity(Gravity.LEFT)
                } else {
                    builder.dialog.hintView.setGravity(Gravity.CENTER)
                }
            }

            else -> {
                val fragment = this.target as SpInfoFragment
                val mWidth = fragment.rvDayForecast.getMeasuredWidth()
                // Until the recycler view is measured, its width is 0; the listener then stays
                // registered and tries again on the next layout pass.
                if (mWidth > 0) {
                    val forecastAdapter = fragment.forecastAdapter
                    // Logs the previous item width before it is overwritten.
                    LogHelper.logConcat(
                        "mWidth:",
                        forecastAdapter.itemWidth,
                        Logger2,
                        forecastAdapter.javaClass.simpleName
                    )
                    forecastAdapter.itemWidth = mWidth
                    // For example, a measured width of 1080 sets itemWidth to 1080 and rebinds
                    // every item so that the new width takes effect.
                    forecastAdapter.notifyDataSetChanged()
                    Logger2.logError(fragment.logTag, "onGlobalLayout: $mWidth")
                    val target = fragment.rvDayForecast
                    // The listener is removed only after a positive width has been applied, so the
                    // width is copied once.
                    target.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                }
            }
        }
    }

}

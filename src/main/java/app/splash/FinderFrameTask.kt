/*
 * Runnable for the scan-code activity. Kind 0 builds a theme-tinted frame bitmap and laser colour
 * for the finder view, and any other kind finishes the activity.
 */
package app.splash

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import display.DensityUtils

class FinderFrameTask(
    private val activity: AddDeviceScanCodeActivity,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val buff1 = BitmapFactory.decodeResource(activity.getResources(), 2131689845)
                // The frame is a 268 dp square converted to pixels. The decoded image is drawn
                // unscaled at its origin, so any part beyond that square is clipped.
                val viewSize2 = DensityUtils.dpToPx(268)
                val view3 = activity.finderView
                val argb4 = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
                // Tint the frame image with the theme colour
                val frame5 = Bitmap.createBitmap(viewSize2, viewSize2, buff1.getConfig())
                val canvas8 = Canvas(frame5)
                val paint9 = Paint()
                // SRC_IN keeps the image's alpha shape but replaces its colours with the theme
                // ARGB.
                paint9.setColorFilter(PorterDuffColorFilter(argb4, PorterDuff.Mode.SRC_IN))
                canvas8.drawBitmap(buff1, 0.0f, 0.0f, paint9)
                view3.setFrameBitmap(frame5)
                // The decoded source is recycled only after drawing, because frame5 already holds
                // the tinted copy.
                buff1.recycle()
                activity.finderView.setLaserColor(UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb)
            }
            else -> {
                activity.finish()
            }
        }
    }

}

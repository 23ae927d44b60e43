/*
 * When an image load finishes, passes the loaded bitmap and the fragment's transparency to
 * BitmapUtils.withAlpha, overlays a bitmap decoded from icon_small_backdrop with
 * BitmapUtils.overlay, and sets the wrapped result as the background of fragment.llContent through
 * DeviceViewHelper.setBackgroundAndRecycle. Both action values take the same path, so the
 * constructor's action does not change the output.
 */
package app.device.callback

import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFStyleFragment
import app.util2.BitmapUtils

class BackgroundImageTarget(
    private val fragment: HCS0528ARFStyleFragment,
    private val action: Int
    ) : BitmapTarget() {

    private fun onPlaceholderSet(drawable: Drawable?) {
    }

    private fun onErrorDrawableSet(drawable: Drawable?) {
    }

    override fun onResourceReady(param: Bitmap, transition: Transition<in Bitmap>?) {

        when (action) {
            0 -> {
                param as Bitmap
                val bm = BitmapUtils.withAlpha(param, fragment.transparency)
                // BitmapFactory.decodeResource returns null when the resource cannot be decoded,
                // and the !! turns that case into a NullPointerException inside the load callback.
                val float = BitmapFactory.decodeResource(fragment.resources, R.drawable.icon_small_backdrop)!!
                val result = BitmapUtils.overlay(bm, float)
                val bitmapDrawable = BitmapDrawable(fragment.resources, result)
                // The drawable shows result, while bm and float are handed over beside it, and
                // this target keeps no reference to any of them.
                DeviceViewHelper.setBackgroundAndRecycle(fragment.llContent, bitmapDrawable, float, bm)
            }

            else -> {
                param as Bitmap
                val bm = BitmapUtils.withAlpha(param, fragment.transparency)
                val float = BitmapFactory.decodeResource(fragment.resources, R.drawable.icon_small_backdrop)!!
                val result = BitmapUtils.overlay(bm, float)
                val bitmapDrawable = BitmapDrawable(fragment.resources, result)
                DeviceViewHelper.setBackgroundAndRecycle(fragment.llContent, bitmapDrawable, float, bm)
            }
        }
    }

    override fun onLoadCleared(drawable: Drawable?) {
    }

}

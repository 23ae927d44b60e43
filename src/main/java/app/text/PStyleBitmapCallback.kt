/*
 * Finishes a background image load for the style screen. The loaded bitmap is given the fragment's
 * opacity, a bitmap decoded from a fixed drawable resource is laid over it, and the result becomes
 * the background drawable of llContent. Both pageType branches run identical steps, so pageType
 * has no effect on the outcome.
 */
package app.text

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import app.util2.BitmapUtils
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PStyleFragment

class PStyleBitmapCallback(
    val fragment: HCS999FRF_PStyleFragment,
    val pageType: Int
) : BitmapTarget() {
    override fun onResourceReady(o: Bitmap, transition: Transition<in Bitmap>?) {
        when (pageType) {
            0 -> {
                val transformedBitmap = BitmapUtils.withAlpha(
                    o as Bitmap,
                    fragment.opacity
                )
                // The overlay is decoded again on every load; the !! throws NullPointerException
                // if the resource cannot be decoded.
                val lightEffect = BitmapFactory.decodeResource(
                    fragment.resources, 2131689637
                )!!
                val combined = BitmapUtils.overlay(
                    transformedBitmap, lightEffect
                )
                // Both intermediate bitmaps are passed to the helper together with the new
                // drawable built from the combined bitmap.
                DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.llContent, BitmapDrawable(
                        fragment.resources, combined
                    ), lightEffect, transformedBitmap
                )
            }
            else -> {
                val transformedBitmap = BitmapUtils.withAlpha(
                    o as Bitmap,
                    fragment.opacity
                )
                val lightEffect = BitmapFactory.decodeResource(
                    fragment.resources, 2131689637
                )!!
                val combined = BitmapUtils.overlay(
                    transformedBitmap, lightEffect
                )
                DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.llContent, BitmapDrawable(
                        fragment.resources, combined
                    ), lightEffect, transformedBitmap
                )
            }
        }
    }

    /**
     * Nothing happens when the request is cleared, so the last background stays on llContent.
     */
    override fun onLoadCleared(drawable: Drawable?) {
    }

    private fun drawPlaceholder(drawable: Drawable?) {}
    private fun drawFallback(drawable: Drawable?) {}
}

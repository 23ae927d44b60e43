/*
 * Builds a device fragment's content background from a delivered bitmap. FragmentBackgroundTarget
 * overrides the Glide-style onResourceReady and branches on the integer type. Each branch casts
 * fragment to one device fragment class and applies that fragment's own alpha property to the
 * bitmap with BitmapUtils.withAlpha. It then decodes a mask from one fixed drawable resource,
 * overlays it with BitmapUtils.overlay, and wraps the result in a BitmapDrawable used as the
 * background. The type given to the constructor must match the real class of fragment, because
 * every branch starts with a cast that throws on a mismatch.
 */
package app.dispatch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import app.hash.DeviceViewHelper
import app.util2.BitmapUtils
import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment

/**
 * Combines a loaded bitmap with a mask resource and sets the result as the
 * background of the content layout of the device fragment selected by [type].
 */
class FragmentBackgroundTarget(
    val fragment: BaseFragment,
    val type: Int
) : BitmapTarget() {

    /**
     * Runs for each delivered bitmap, and transition is never read. Every branch follows the same
     * order: alpha copy, mask decode, overlay, set the background, then release the mask and the
     * alpha copy. Only result is kept, inside the BitmapDrawable, so it is never recycled here.
     */
    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        // rawBitmap is never recycled in this method.
        val rawBitmap = bitmap

        // type chooses both the cast target and which alpha property is read. Values 0 to 15 are
        // listed, and any other value, including negatives, reaches else. For example, type 3
        // casts to TELROVEXFragment and reads alpha, while type 16 or -1 casts to
        // HWS388WRF_V7Fragment and reads alphaValue.
        when (type) {
            0 -> { // HCS003FRFFragment
                // The as cast throws ClassCastException when fragment is not this class, so a type
                // that disagrees with the fragment fails here before any bitmap work is done.
                val frag = fragment as HCS003FRFFragment
                // rawBitmap is only read here; the returned alphaBg is the bitmap handed on for
                // release once the background is set.
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.backgroundAlpha)
                // BitmapFactory.decodeResource returns null when the resource cannot be decoded,
                // and the !! turns that into a NullPointerException rather than a missing
                // background. Every branch decodes the same resource id again, so each delivered
                // bitmap costs one decode.
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                // Combines the alpha-adjusted image with the mask. result is the bitmap that ends
                // up displayed.
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                // The helper gets the target view and the new drawable, then the mask and the
                // alpha copy in that order. result is not passed, so it stays alive inside the
                // drawable.
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            1 -> { // SensorFragment
                val frag = fragment as SensorFragment
                // This class names its alpha bgAlpha rather than backgroundAlpha. The property
                // name differs per fragment class, which is why each class needs its own branch.
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.bgAlpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            // This is the only branch that sets the background and recycles inline instead of
            // calling DeviceViewHelper.setBackgroundAndRecycle.
            2 -> { // HCS008FRFFragment
                val frag = fragment as HCS008FRFFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.backgroundAlpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                // The background is set first, and the two recycles follow: mask, then alpha copy.
                // result is left alone because the drawable holds it.
                frag.llContent.setBackground(BitmapDrawable(frag.resources, result))
                maskAlpha.recycle()
                alphaBg.recycle()
            }
            // This class exposes its view as contentLayout. Branches 3, 7, 10 and 12 target
            // contentLayout, and all other branches target llContent.
            3 -> { // TELROVEXFragment
                val frag = fragment as TELROVEXFragment
                // Reads the property named alpha, the name shared by types 3, 4, 5, 9, 11, 12 and
                // 14.
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.alpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.contentLayout, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            4 -> { // SecondSensorFragment
                val frag = fragment as SecondSensorFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.alpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            5 -> { // HCS0528ARFFragment
                val frag = fragment as HCS0528ARFFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.alpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            // This branch reads highlightAlpha, a name no other branch uses.
            6 -> { // HCS0530THOFragment
                val frag = fragment as HCS0530THOFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.highlightAlpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            // Targets contentLayout and reads opacity, a combination found only in this branch.
            7 -> { // HCS666FRF_XFragment
                val frag = fragment as HCS666FRF_XFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.opacity)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.contentLayout, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            8 -> { // HCS999FRFFragment
                val frag = fragment as HCS999FRFFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.backgroundAlpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            9 -> { // HCS999FRF_PFragment
                val frag = fragment as HCS999FRF_PFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.alpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            // Types 10 and 13 both read transparency, but they write to different views:
            // contentLayout here, llContent in type 13.
            10 -> { // HIS019WRF_V3Fragment
                val frag = fragment as HIS019WRF_V3Fragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.transparency)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.contentLayout, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            11 -> { // TiCoreControllerFragment
                val frag = fragment as TiCoreControllerFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.alpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            // Targets contentLayout, like types 3, 7 and 10.
            12 -> { // ControllerFragment
                val frag = fragment as ControllerFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.alpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.contentLayout, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            // Same steps as type 10 but targets llContent, so swapping the two type values would
            // cast to the wrong class and throw.
            13 -> { // HTV113FRF_V4Fragment
                val frag = fragment as HTV113FRF_V4Fragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.transparency)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            14 -> { // HWG004WRFFragment
                val frag = fragment as HWG004WRFFragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.alpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            // This branch reads textAlpha as the background alpha.
            15 -> { // HWS019WRF_V2Fragment
                val frag = fragment as HWS019WRF_V2Fragment
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.textAlpha)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
            else -> { // HWS388WRF_V7Fragment (default)
                // Reached for any type outside 0 to 15. A mistyped or out-of-range value therefore
                // casts to HWS388WRF_V7Fragment and throws unless the fragment really is one.
                val frag = fragment as HWS388WRF_V7Fragment
                // This default class names its alpha alphaValue.
                val alphaBg = BitmapUtils.withAlpha(rawBitmap, frag.alphaValue)
                val maskAlpha = BitmapFactory.decodeResource(frag.resources, 2131689637)!!
                val result = BitmapUtils.overlay(alphaBg, maskAlpha)
                DeviceViewHelper.setBackgroundAndRecycle(
                    frag.llContent, BitmapDrawable(frag.resources, result), maskAlpha, alphaBg
                )
            }
        }
    }

    /**
     * The placeholder is ignored, so llContent keeps its previous background until onResourceReady
     * runs.
     */
    override fun onLoadCleared(placeHolder: Drawable?) { }

    private fun applyDrawableAlpha(drawable: Drawable?) { }
    private fun applyDrawableZulu(drawable: Drawable?) { }
    private fun applyDrawableMike(drawable: Drawable?) { }
    private fun applyDrawableSierra(drawable: Drawable?) { }
    private fun applyDrawableLima(drawable: Drawable?) { }
    private fun applyDrawableUniform(drawable: Drawable?) { }
    private fun applyDrawableRomeo(drawable: Drawable?) { }
    private fun applyDrawableVictor(drawable: Drawable?) { }
    private fun applyDrawableQuebec(drawable: Drawable?) { }
    private fun applyDrawablePapa(drawable: Drawable?) { }
    private fun applyDrawableWhiskey(drawable: Drawable?) { }
    private fun applyDrawableKilo(drawable: Drawable?) { }
    private fun applyDrawableTango(drawable: Drawable?) { }
    private fun applyDrawableYankee(drawable: Drawable?) { }
    private fun applyDrawableXray(drawable: Drawable?) { }
    private fun applyDrawableOscar(drawable: Drawable?) { }
    private fun applyDrawableNovember(drawable: Drawable?) { }
}

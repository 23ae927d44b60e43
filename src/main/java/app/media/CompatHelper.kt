/*
 * Wraps Android framework calls from newer API levels: encoder profiles, typed Bundle reads,
 * predictive back dispatch, accessibility node fields and camera dynamic-range data. None of the
 * members checks SDK_INT itself, so callers must only reach them on devices whose platform
 * provides these APIs. Several methods take Any and cast internally, which keeps the newer
 * platform types out of their signatures. The rest either copy platform data into app-side types
 * or pass a value straight through.
 */
package app.media

import android.app.Activity
import android.hardware.camera2.CameraCharacteristics
import android.media.EncoderProfiles
import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import app.async.DynamicRangeProfile
import app.camera.CharacteristicsSource
import app.dynamicrange.DynamicRangeProfiles
import app.encoder.AudioProfileInfo
import app.encoder.EncoderProfileSet
import app.encoder.VideoProfileInfo
import d.a_2

object CompatHelper {

    /**
     * Copies each platform audio and video profile into app-side info objects, keeping list order,
     * so EncoderProfileSet.create gets plain values rather than framework objects.
     */
    fun buildEncoderProfiles(profiles: EncoderProfiles): EncoderProfileSet {
        val duration = profiles.defaultDurationSeconds
        val format = profiles.recommendedFileFormat
        val audioList = profiles.audioProfiles.map { ap ->
            AudioProfileInfo(ap.codec, ap.mediaType, ap.bitrate, ap.sampleRate, ap.channels, ap.profile)
        }
        val videoList = profiles.videoProfiles.map { vp ->
            VideoProfileInfo(vp.codec, vp.mediaType, vp.bitrate, vp.frameRate, vp.width, vp.height, vp.profile, vp.bitDepth, vp.chromaSubsampling, vp.hdrFormat)
        }
        return EncoderProfileSet.create(duration, format, audioList, videoList)
    }

    fun getParcelable(bundle: Bundle, key: String): Any? {
        // Uses the class-typed overload of getParcelable, which returns null when the key is
        // absent.
        return bundle.getParcelable(key, a_2::class.java)
    }

    /**
     * Both arguments are cast at runtime, so passing any other type throws ClassCastException; the
     * callback is registered at default priority.
     */
    fun registerBackCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
            callback as OnBackInvokedCallback,
        )
    }

    /**
     * The same callback instance that was registered must be passed here for unregistering to take
     * effect.
     */
    fun unregisterBackCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).unregisterOnBackInvokedCallback(callback as OnBackInvokedCallback)
    }

    fun getBackDispatcher(activity: Activity): OnBackInvokedDispatcher {
        return activity.onBackInvokedDispatcher
    }

    fun getNodeUniqueId(info: AccessibilityNodeInfo): String? {
        return info.uniqueId
    }

    fun isNodeTextSelectable(info: AccessibilityNodeInfo): Boolean {
        return info.isTextSelectable
    }

    fun getDynamicRangeProfile(characteristics: CharacteristicsSource): DynamicRangeProfile? {
        // Returns null when the camera reports no recommended 10-bit profile.
        val v = characteristics.get(CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE) ?: return null
        // A reported value with no entry in DynamicRangeProfiles.map also yields null, so callers
        // cannot tell the two cases apart.
        return DynamicRangeProfiles.map[v]
    }
}

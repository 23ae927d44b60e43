package app.format

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.os.Build
import android.os.Handler
import android.util.Patterns
import android.util.Size
import android.view.View

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk

import bitmap.BitmapConsumer

import cameracompat.SessionCompatBase

import camerasession.HandlerWrapper
import camerasession.SessionCompatApi28

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.device.StopWateringHumidityFragment
import com.lorrotor.ralnolix.ui.fragment.device.WaterCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.widget.QMUISlider

import common.ClickHandler
import common.LanguageText
import app.util2.StringKey as TextKey

import digest.DigestKeyUpdater

import app.home.DismissCallback

import holder.TargetHolder

import listeners.WifiClickListener

import picker.PickerChangeListener

import app.util2.ConsumerAdapter
import presenter.GuestVerifyPresenter
import presenter.VerifyResultHandler

import quirks.QuirkRegistry

import render.BitmapRenderer

import slider.SliderCallback

import transform.CropTransform

import app.input.InputCompleteListener

import wifipick.WifiPickListener

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.ArrayList

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject
// R8 leftover of library internals moved verbatim out of WrappedCallback: nothing in the app constructs
// these kinds or calls these members. Not built (build-excluded.txt).
class WrappedCallbackLibraryCases: BitmapConsumer, DigestKeyUpdater, TargetHolder {
    val kind: Int
    val target: Any?

    /**
     * Kinds 2, 4 and 13 build their own target. Any other kind gets a plain Any placeholder.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {
                this.target = ByteBuffer.allocate(8)
            }
            4 -> {
                this.target = QuirkRegistry.quirks.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            }
            13 -> {
                this.target = ArrayList<Any>()
            }
            else -> {
                this.target = Any()
            }
        }
    }

    /**
     * Always kind 1. SDK 28 and later use the API 28 wrapper; older versions wrap the handler for
     * the base form.
     */
    constructor(session: CameraCaptureSession, handler: Handler) {
        this.kind = 1
        if (Build.VERSION.SDK_INT >= 28) {
            this.target = SessionCompatApi28(session, null)
        } else {
            this.target = SessionCompatBase(session, HandlerWrapper(handler))
        }
    }

    constructor(id: Int, rect: Rect, size: Size) {
        this.kind = 8
        this.target = CropTransform(id, rect, size)
    }

    /**
     * Kind 8 hands equality, hashing and text to its CropTransform, and compares obj against that
     * transform. Other kinds keep identity semantics.
     */
    override fun equals(obj: Any?): Boolean {
        return when (kind) {
            8 -> (target as CropTransform) == obj
            else -> super.equals(obj)
        }
    }

    override fun hashCode(): Int {
        return when (kind) {
            8 -> (target as CropTransform).hashCode()
            else -> super.hashCode()
        }
    }

    override fun toString(): String {
        return when (kind) {
            8 -> (target as CropTransform).toString()
            else -> super.toString()
        }
    }

    override fun accept(o: Any) {
        val bitmap = o as Bitmap

        try {
            (target as BitmapRenderer).render(bitmap)
        }
        finally {
            // The bitmap is recycled even if rendering throws, so callers must not touch it after
            // accept returns.
            bitmap.recycle()
        }
    }

    override fun update(keyBytes: ByteArray, o: Any, digest: MessageDigest) {
        val seconds = o as Long

        digest.update(keyBytes)

        // Target is the shared 8-byte buffer from the kind 2 constructor. Holding the lock keeps
        // the reset, write and read of one call from interleaving with another thread's.
        synchronized(target as ByteBuffer) {
            (target as ByteBuffer).position(0)
            // Without the reset to 0, a second putLong would overflow the 8-byte buffer. The
            // digest sees keyBytes followed by the 8 big-endian bytes of seconds.
            digest.update((target as ByteBuffer).putLong(seconds).array())
        }
    }
}

// Roles of WrappedCallback nothing constructs (Wi-Fi pick for AddAutoWifiFragment, which uses
// WifiSelectCallback; the water-correction picker), moved out verbatim.
class WrappedCallbackUnreachedRoles(val target: Any?, val kind: Int) : WifiPickListener, PickerChangeListener {
    override fun onBack() {
        val fragment = target as AddAutoWifiFragment
        fragment.startFragment(RouterSettingsHintFragment())
        val dialog: Dialog? = fragment.wifiDialog
        dialog?.dismiss()
    }

    override fun onWifiSelected(wifiInfo: WIFIBean) {
        val fragment = target as AddAutoWifiFragment
        // Networks with strength below -75 need confirmation first. The dialog cannot be cancelled
        // and closes only through its buttons.
        if (wifiInfo.strength < -75) {
            val builder = HintDialog.DialogBuilder(fragment.requireContext())
            builder.dialog.setCancelable(false)
            builder.setMessage(LocaleText.getText(TextKey.ADD_DEVICE_WEAK_WIFI_HINT))
            builder.setNegativeButton(LocaleText.getText(TextKey.BUTTON_CANCEL_TEXT), ClickHandler(19))
            builder.setPositiveButton(LocaleText.getText(TextKey.BUTTON_CONTINUE_TEXT), WifiClickListener(fragment, wifiInfo, 1))
            builder.create(false).show()
        }
        else {
            AddAutoWifiFragment.connectWifi(fragment, wifiInfo)
            val dialog: Dialog? = fragment.wifiDialog
            dialog?.dismiss()
            fragment.wifiDialog = null
        }
    }

    override fun onValueChanged(picker: WheelPicker, oldVal: String, newVal: String) {
        val fragment = target as WaterCorrectionFragment
        fragment.tvPressureValue.text = newVal
    }
}

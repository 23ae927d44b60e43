package app.camera.wrapper

import D.c_2
import E.l_2
import ea.h
import fb.s_2
import android.util.Size
import android.view.Surface
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import app.devices.CallbackDispatcher
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment
import com.lorrotor.ralnolix.ui.fragment.device.RainfallCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import x4.g_2
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.Executor
import d.a_2
import wheel.OnWheelValueChangeListener
import app.async.T_2
import app.async.g0_2
import u9.t_2
import z.C0_2
import z.Z_2
import z.a0_2
import z.f0_2

// R8 leftover of library internals (CameraX image proxy / options) moved verbatim out of CameraWrapper:
// nothing in the app builds these forms. Not built (build-excluded.txt).
class CameraWrapperLibraryCases : g_2, a0_2, OnWheelValueChangeListener {
    var target: Any? = null

    // Mode 4 prepares an options bundle targeting t_2; any other mode holds the extra cropping quirk.
    constructor(mode: Int) {
        when (mode) {
            4 -> {
                val options = f0_2.u()
                target = options
                var configuredClass: Any? = null
                // An IllegalArgumentException from the lookup is treated as if no value were
                // configured.
                try {
                    configuredClass = options.g(l_2.c0)
                } catch (e: IllegalArgumentException) {
                }
                // A configured class other than t_2 is rejected. An absent value, or t_2 itself,
                // passes and is then written explicitly.
                val targetClass = configuredClass as Class<*>?
                if (targetClass != null && targetClass != t_2::class.java) {
                    throw IllegalArgumentException("Invalid target class configuration for $this: $targetClass")
                }
                val mutableOptions = target as f0_2
                mutableOptions.w(l_2.c0, t_2::class.java)
                var targetName: Any? = null
                try {
                    targetName = mutableOptions.g(l_2.b0)
                } catch (e: IllegalArgumentException) {
                }
                // A name is generated only when none is set. Appending a random UUID to the
                // canonical name makes each generated name distinct.
                if (targetName == null) {
                    mutableOptions.w(l_2.b0, t_2::class.java.canonicalName + "-" + UUID.randomUUID())
                }
            }
            else -> target = a_2.a.c(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
        }
    }

    /**
     * This constructor leaves target null, so any method that casts target will throw.
     */
    constructor()

    override fun a() {
    }

    override fun b(): T_2? {
        return wrapImage((this.target as s_2).b())
    }

    override fun c(): Int {
        return (this.target as s_2).c()
    }

    override fun close() {
        (this.target as s_2).close()
    }

    override fun d(): Int {
        return (this.target as s_2).d()
    }

    override fun e(): Int {
        return (this.target as s_2).e()
    }

    override fun f() {
        (this.target as s_2).f()
    }

    // Rewinds the wrapped buffer before handing it out.
    override fun g(): Any {
        val buffer = this.target as ByteBuffer
        buffer.position(0)
        return buffer
    }

    override fun getSurface(): Surface? {
        return (this.target as s_2).surface
    }

    override fun h(): Int {
        return (this.target as s_2).h()
    }

    /**
     * The listener is not passed straight through. It is wrapped in a CallbackDispatcher together
     * with this instance.
     */
    override fun i(listener: Z_2?, executor: Executor?) {
        (this.target as s_2).i(CallbackDispatcher(23, this, listener), executor)
    }

    override fun j(): T_2? {
        return wrapImage((this.target as s_2).j())
    }

    companion object {
        @JvmStatic
        fun wrapImage(image: T_2?): g0_2? {
            if (image == null) {
                return null
            }
            val tagBundle = C0_2.b
            // The size is built with image.e() as the width and image.d() as the height.
            return g0_2(image, Size(image.e(), image.d()), c_2(h(null, tagBundle, image.m().c())))
        }
    }
}

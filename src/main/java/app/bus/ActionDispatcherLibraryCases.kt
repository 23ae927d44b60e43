package app.bus


import actionbar.BatteryCode
import app.dialog.ActionCallback
import android.content.ClipData
import android.content.Context
import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.profileinstaller.ProfileInstallReceiver
import app.device2.ProductModels
import app.device4.DeviceSummary
import app.dialog.AddDeviceDialog
import app.base.DialogCallback
import app.dialog.WheelPickerDialog
import app.dispatch9.Helper
import app.home.IndexCallback
import app.net.body.ApiCall
import app.net.body.ResponseCallback
import app.net.body.ResponseFuture
import app.net.body.ResponseHolder
import app.plan.DeviceClickListener
import app.ui.adapter.ModuleViewHolder
import app.ui.adapter.ItemActionListener
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import camera.HandlerHolder
import camera.LegacyCameraDevice
import camera.ModernCameraDevice
import carousel.snap.CreateHomePresenter
import carousel.snap.ScrollLayoutManager
import carousel.snap.ScrollLayoutParams
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRoomFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SensorListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFBacklightFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.lorrotor.ralnolix.ui.widget.timePicker.HGTimePicker
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.uimanager.ComponentNameResolver
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import common.Checks
import common.CompositeDisposable
import concurrent.FutureResolver
import concurrent.ResultCallback
import content.Payload
import content.PayloadBuilder
import contentinfo.ContentInfoCalls
import device.ui.handlers.Hwg004wrfAction
import encode.EncodeOptions
import encode.FileEncoder
import errors.ErrorResult
import format.DateStyle
import format.TimeStyle
import futures.CombinedFuture
import inject.ValueFactory
import logging.LogCompat
import menu.MenuCallback
import pool.ArrayBufferPool
import profile.ProfileResultListener
import prompts.HintDialogs
import spans.SpanBean
import store.StoreHandle
import validation.StateValidator
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.regex.Pattern
import javax.inject.Provider

/**
 * One type serves many callbacks. Each override casts target to the type it needs, so calling a
 * method meant for another target throws ClassCastException. kind picks the branch where a method
 * serves more than one target.
 */
// R8 leftover of library internals (and of app kinds nothing constructs: HIS019WRF_V3 sensor list,
// HWS388WRF backlight, HGTimePicker) moved verbatim out of ActionDispatcher; not in the build.
class ActionDispatcher(val kind: Int, var target: Any? = null) :
    FutureResolver,
    PayloadBuilder,
    ActionCallback,
    ComponentNameResolver,
    ItemActionListener,
    DialogCallback,
    IndexCallback,
    ResponseCallback,
    ProfileResultListener,
    ValueFactory,
    CreateHomePresenter,
    MenuCallback,
    DeviceClickListener,
    FileEncoder {
    override fun getMaxScrollOffset(): Int {
        val layoutManager = target as ScrollLayoutManager
        // The scroll limit is the layout width minus the right padding.
        return layoutManager.layoutWidth - layoutManager.rightPadding()
    }

    override fun getChildAt(index: Int): View? {
        return (target as ScrollLayoutManager).childAt(index)
    }

    override fun getDecoratedRight(view: View): Int {
        val layoutParams = view.layoutParams as ScrollLayoutParams
        // The decorated right edge is extended by the right margin.
        return ScrollLayoutManager.decoratedRight(view) + layoutParams.rightMargin
    }


    /**
     * The store handle must be non-null. It is checked before becoming the target.
     */
    constructor(handle: StoreHandle) : this(19) {
        Checks.checkNotNull(handle)
        target = handle
    }

    override fun onAction(index: Int) {
        val target = target as HIS019WRF_V3SensorListFragment
        val device = target.mainDevice
        if (device?.enabled == 1) {
            // Out-of-range indexes are ignored silently. The placeholder is inserted at
            // sensorCount + 1 and then swapped with index, so it ends at index and the old item
            // moves to sensorCount + 1. For example, index 2 and sensorCount 3 insert at 4 and
            // then swap 2 and 4. This requires sensorCount + 1 to be no more than the list size.
            if (target.linkedModules.size > index && index >= 0) {
                val bean = ModuleBean(null, 0)
                val adapter = target.selectedAdapter
                adapter.list.add(target.sensorCount + 1, bean)
                Collections.swap(adapter.list, index, target.sensorCount + 1)
                adapter.notifyDataSetChanged()
                return
            }
            return
        }
        AppUtils.showToast(
            LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT),
        )
    }

    override fun build(): Payload {
        val contentInfo = (target as ContentInfo.Builder).build()
        return Payload(
            Helper(contentInfo),
        )
    }

    override fun getDecoratedLeft(view: View): Int {
        val layoutParams = view.layoutParams as ScrollLayoutParams
        // The decorated left edge is extended by the left margin.
        return ScrollLayoutManager.decoratedLeft(view) - layoutParams.leftMargin
    }

    override fun setLinkUri(uri: Uri) {
        ContentInfoCalls.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun onProfileDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }
    override fun completeFuture(call: ApiCall, response: ResponseHolder) {
        (target as ResponseFuture).complete(response)
    }

    override fun onMenuItemSelected(
        menuBuilder: MenuBuilder,
        menuItem: MenuItem,
    ): Boolean {
        return false
    }

    override fun get(): Any {
        // A null package name is rejected, because the provided value must never be null.
        return (target as Provider<Context>).get().packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }


    override fun getComponentNames(): Array<String> {
        val viewManagerNames = (target as ReactInstance).d.x()
        // An empty name list is logged and returns an empty array rather than throwing.
        if (viewManagerNames.isEmpty()) {
            LogCompat.e(
                "ReactInstance",
                "No ViewManager names found",
            )
            return arrayOf()
        }
        return viewManagerNames.toTypedArray()
    }

    override fun onProfileInstallResult(code: Int, data: Any?) {
        val resultName = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data as the cause, so data must be a
        // Throwable or null. Unlisted codes log an empty name. The receiver gets the code whatever
        // it is.
        when (code) {
            6, 7, 8 -> Log.e("ProfileInstaller", resultName, data as Throwable?)
            else -> Log.d("ProfileInstaller", resultName)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }


    override fun onIndexChanged(index: Int) {
        (target as HWS388WRFBacklightFragment).E.setDayLevel(index)
    }

    override fun getLayoutChildCount(): Int {
        return (target as ScrollLayoutManager).leftPadding()
    }

    fun onWheelValueChangedElse(newValue: String) { when (kind) {
            else -> {
                val target = target as HGTimePicker
                HGTimePicker.dealValueChanged(target, target.hourPicker12.currentItem, newValue)
            }
    } }

    override fun setFutureResult(result: ResultCallback): Any {
        val future = target as CombinedFuture
        // The completer can be set only once. A second call fails the state check before
        // overwriting it.
        StateValidator.checkState(future.completer == null, "The result can only set once!")
        future.completer = result
        return "ListFuture[$this]"
    }

    override fun openOrClosePanel(menuBuilder: MenuBuilder) {
        val target = target as BatteryCode
        val callback = target.windowCallback
        // If the overflow menu is showing, this closes the panel. Otherwise the panel opens only
        // when onPreparePanel returns true.
        if (target.decorToolbar.toolbar.isOverflowMenuShowing()) {
            callback.onPanelClosed(108, menuBuilder)
        } else if (callback.onPreparePanel(0, null, menuBuilder)) {
            callback.onMenuOpened(108, menuBuilder)
        }
    }

    override fun setContentFlags(flags: Int) {
        ContentInfoCalls.setFlags(target as ContentInfo.Builder, flags)
    }

    override fun onItemClick(position: Int) {
        val target = target as HIS019WRF_V3SensorListFragment
        try {
            // A position out of range is caught and logged. Only non-virtual HCS666FRF_X sensors
            // react. If the sub-device no longer exists, the list is refreshed instead.
            val bean = target.linkedModules[position]
            if (bean.pCode != ProductModels.sensorHcs666FrfX.pCode || bean.isVirtual()) {
                return
            }
            if (Business.getSubDevice(target.mid, bean.addr) != null) {
                val bundle = Bundle()
                bundle.putString("MID", target.mid)
                bundle.putInt("addr", bean.addr)
                bundle.putBoolean("from_weather_station", true)
                val hcs666FRFXSettingsFragment = HCS666FRF_XSettingsFragment()
                hcs666FRFXSettingsFragment.setArguments(bundle)
                target.startFragment(hcs666FRFXSettingsFragment)
                return
            }
            target.refreshList()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    override fun onHolderBound(holder: ModuleViewHolder) {
        val moduleTouchHelper =
            (target as HIS019WRF_V3SensorListFragment).moduleTouchHelper
        moduleTouchHelper.startDrag(holder)
    }

    override fun writeStreamToFile(inputStream: Any?, file: File, options: EncodeOptions): Boolean {
        val inputStream = inputStream as InputStream
        val pool = target as ArrayBufferPool
        // A 64 KiB buffer is borrowed from the pool and returned in finally on every path,
        // including non-IO exceptions that escape. Only an IOException leads to a false return.
        val buffer = pool.obtain(65536, ByteArray::class.java) as ByteArray
        var outputStream: OutputStream? = null
        var success = false
        try {
            outputStream = FileOutputStream(file)
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
            outputStream.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // The stream may already be closed after success. Closing again here covers the
            // failure path, and exceptions from this second close are dropped.
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e2: IOException) {
                }
            }
            pool.release(buffer)
        }
        return success
    }

    override fun failFuture(call: ApiCall, error: Throwable) {
        (target as ResponseFuture).completeExceptionally(error)
    }

    override fun setExtras(bundle: Bundle) {
        ContentInfoCalls.setExtras(target as ContentInfo.Builder, bundle)
    }


    /**
     * Kind 3 targets a ContentInfo.Builder created from the clip data.
     */
    constructor(data: ClipData, i1: Int) : this(3) {
        target = ContentInfoCalls.newBuilder(data, i1)
    }

    constructor(device: CameraDevice, handler: Handler) : this(
        29,
        if (Build.VERSION.SDK_INT >= 28) {
            ModernCameraDevice(device, null)
        } else {
            LegacyCameraDevice(device, HandlerHolder(handler))
        },
    )

    companion object {
        /**
         * Returns the span under the touch point, or null if there is none.
         */
        @JvmStatic
        fun findSpanAt(view: TextView, spanned: Spannable, motionEvent: MotionEvent): SpanBean? {
            var x = motionEvent.x.toInt()
            var y = motionEvent.y.toInt()
            // This converts view coordinates to layout coordinates by removing padding and adding
            // scroll. For example, x 120 with left padding 20 and scrollX 0 gives 100.
            x -= view.totalPaddingLeft
            y -= view.totalPaddingTop
            x += view.scrollX
            y += view.scrollY
            val layout = view.layout
            val lineForVertical = layout.getLineForVertical(y)
            val f = x.toFloat()
            // Any IndexOutOfBoundsException from the layout or span lookup results in null.
            try {
                var offsetForHorizontal = layout.getOffsetForHorizontal(lineForVertical, f)
                // Touches left or right of the line's text use offset -1 instead of snapping to
                // the nearest character, so blank space does not hit a span.
                if (f < layout.getLineLeft(lineForVertical) || f > layout.getLineRight(lineForVertical)) {
                    offsetForHorizontal = -1
                }
                val spans =
                    spanned.getSpans(offsetForHorizontal, offsetForHorizontal, SpanBean::class.java)
                if (spans.isNotEmpty()) {
                    return spans[0]
                }
            } catch (e: IndexOutOfBoundsException) {
            }
            return null
        }

        @JvmStatic
        fun replaceChars(sb: StringBuilder, chars: CharArray, replacement: Char) {
            // Each position is replaced at most once, by the first matching candidate, and the
            // length never changes.
            for (i in 0 until sb.length) {
                for (candidate in chars) {
                    if (sb[i] == candidate) {
                        sb.setCharAt(i, replacement)
                        break
                    }
                }
            }
        }

        @JvmStatic
        @Throws(ErrorResult::class)
        fun dateStyleToCode(dateStyle: DateStyle): Int {
            // Codes follow enum ordinals, so reordering DateStyle changes the codes. Ordinals
            // above 3 throw ErrorResult with code 5.
            return when (dateStyle.ordinal) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                else -> throw ErrorResult("Invalid DateStyle: $dateStyle", 5)
            }
        }

        @JvmStatic
        @Throws(ErrorResult::class)
        fun timeStyleToCode(timeStyle: TimeStyle): Int {
            // Codes follow TimeStyle ordinals. Any ordinal above 3 throws ErrorResult with code 5.
            return when (timeStyle.ordinal) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                else -> throw ErrorResult("Invalid DateStyle: $timeStyle", 5)
            }
        }
    }
}

package app.dispatch4

import app.util2.LocaleText
import app.util2.StringKey
import app.util2.AppUtils

import D.c_2
import k.e_2
import adapter.OnSubDeviceClickListener
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.v1_2
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpMainFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7ModuleListFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.lorrotor.ralnolix.ui.widget.timePicker.HGMinuteDurationPicker
import com.lorrotor.ralnolix.ui.widget.timePicker.HGTimePicker
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.EventDispatcher
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.navigation.NavigationBarView
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.swmansion.rnscreens.gamma.tabs.TabScreenFragment
import com.swmansion.rnscreens.gamma.tabs.TabsHost
import app.util2.AppLogger
import common.DeviceType
import carousel.snap.B_2
import d0.y_2
import com.lorrotor.ralnolix.bean.SubDevice
import g.x_2
import app.callback.FragmentCallback
import app.gateway.ViewHelpers
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.Optional
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import k.u_2
import carousel.snap.q_2
import listener.PickerListener
import com.lorrotor.ralnolix.constant.ProductModel
import okhttp3.ResponseBody
import app.ui.adapter.J_2
import u9.r_2
import app.ui.adapter.f1_2
import app.ui.adapter.g1_2
import subdevice.GatewayOptionDialog
import subdevice.LoadCallback
import subdevice.PanelsLoadedTask
import listutils.SubDeviceLoader
import subdevice.SubDevicesLoadedTask
import app.util2.G0_2
import z.H0
import z.J0_2
import z.e0_2
import z.f0_2
import z.j0_2

/**
 * One class serves many callback interfaces. Each constructor stores the wrapped object in target
 * and a kind code, and each method casts target to the type it expects. Calling a method that does
 * not match how the instance was built throws ClassCastException.
 */
class TaggedDispatcher(
    var target: Any?,
     val kind : Int
) :
    f1.i,
    k.j_2,
    G0_2,
    c_2,
    OnSubDeviceClickListener,
    LoadCallback,
    f1_2,
    Rb.j_2,
    X5.c_2,
    Y3.b_2,
    u_2,
    F4.a_2,
    m4.c_2,
    U3.a_2,
    F1.o_2,
    r4.j_2 {
    // Constructors of the WindowInsetsControllerCompat keyboard-controller kind (2), moved out of
    // TaggedDispatcher: only library-internal code (DeferredStatusStyle) builds them.
    /**
     * From API 30 the E1.F_2 form is used and keeps the view in c. Older releases use c3.j_2.
     */
    constructor (view: View) : this( if (Build.VERSION.SDK_INT >= 30) {E1.F_2(view, 3).apply { c=view
    }
    } else {
    c3.j_2(view, 3)
    }, 2)


    /**
     * Same kind as the view constructor, but with no view: only the controller is set.
     */
    constructor(controller : WindowInsetsController) : this(E1.F_2(null, 3).apply { d=controller
    },2)



    constructor(kind: Int) : this(
        when (kind) {
            // The third argument makes the map keep access order, so a get moves its entry to the
            // end.
            17 -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            20 -> y_2()
            else -> null
        }, kind
    )

    constructor(source: H4.d_2) : this( q5.a_2(source,0), 27)
    constructor(config: P4.c_2) : this( M4.i(0), 13)
    constructor(group: ViewGroup) : this(  group.overlay, 1  )

    constructor(b : f0_2) :this( b, 5 ) {
        // A missing option makes g throw IllegalArgumentException. Here that is treated as unset.
        val extrasRequiredClass = try { b.g(E.l_2.c0) } catch (e: IllegalArgumentException) {
            null
        } as Class<*>?
        require(extrasRequiredClass == null || extrasRequiredClass == M.c_2::class.java) {
            "Invalid target class configuration for $this: $extrasRequiredClass"
        }

        (target as f0_2).w(H0.O0, J0_2.STREAM_SHARING)

        (target as f0_2).w(E.l_2.c0, M.c_2::class.java)
        val tag = try { (target as f0_2).g(E.l_2.b0) } catch (e: IllegalArgumentException) {
            null
        }
        // If no tag was given, one is generated from the class name plus a random UUID, so two
        // configurations never share a default tag.
        if (tag == null) {
            val defaultTag = "${M.c_2::class.java.canonicalName}-${UUID.randomUUID()}"
            (target as f0_2).w(E.l_2.b0, defaultTag)
        }
    }


    override fun a() {
        when(kind){
            7->{
                val _this=target as GatewayFragment
                // Enabled must be exactly 1 and the panel online. A null or other enabled value
                // falls through to the gateway-disabled hint.
                val enabled = _this.device?.enabled?.toInt()
                if (enabled != null) {
                    if (enabled == 1) {
                        val takeOn = _this.devicePanel?.isTakeOn
                        if (takeOn != null && takeOn) {
                            var isJdjWG = false
                            val pCode = _this.device?.modelCode
                            val gatewayP = ProductModel.GATEWAY_P.modelCode
                            // Models P, L, K and N skip this branch and go to the firmware check
                            // below. Any other model returns from inside it.
                            if (pCode == null || pCode != gatewayP) {
                                val gatewayL = ProductModel.GATEWAY_L.modelCode
                                if (pCode == null || pCode != gatewayL) {
                                    val gatewayK = ProductModel.GATEWAY_K.modelCode
                                    if (pCode == null || pCode != gatewayK) {
                                        val gatewayN = ProductModel.GATEWAY_N.modelCode
                                        if (pCode == null || pCode != gatewayN) {
                                            val gatewayW = ProductModel.GATEWAY_W.modelCode
                                            // For W, the option dialog opens only when
                                            // isOptionAvailable() is true. Every other model goes
                                            // straight to handleGatewayClick.
                                            if (pCode == null || pCode != gatewayW || !_this.isOptionAvailable()) {
                                                GatewayFragment.handleGatewayClick(_this)
                                            } else {
                                                GatewayOptionDialog(_this.m1(), FragmentCallback(_this, 10)).show()
                                            }
                                            return
                                        }
                                    }
                                }
                            }
                            val softVer = _this.device?.softVer
                            if (softVer != null && softVer.length != 0) {
                                val list = softVer.split(".")
                                val size = list.size
                                // Only a three-part version is checked. Non-digits are stripped
                                // from the last part, so "1.0.v1007" gives 1007 and qualifies.
                                if (size == 3) {
                                    try {
                                        val regEx = "\\D"
                                        val p2: Pattern = Pattern.compile(regEx)
                                        val m = p2.matcher(list[2] as CharSequence)
                                        val ver = m.replaceAll("")
                                        if (Integer.parseInt(ver) >= 1007) {
                                            isJdjWG = true
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            if (isJdjWG) {
                                if (_this.isOptionAvailable()) {
                                    GatewayOptionDialog(_this.m1(), FragmentCallback(_this, 9)).show()
                                    return
                                }
                            }
                            GatewayFragment.handleGatewayClick(_this)
                            return
                        }
                        val builder = DialogBuilder(_this.m1())
                        builder.setContent(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                        ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
                        return
                    }
                }
                val builder = DialogBuilder(_this.m1())
                builder.setContent(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
            }
        }

    }

    override fun b(i: Int) {
    }


    override fun c(builder: MenuBuilder, closeAll: Boolean) {
        (target as x_2).u(builder)
    }

    override fun convert(value: Any?): Optional<*> {
        // A null result from the wrapped converter becomes an empty Optional.
        return Optional.ofNullable((target as Rb.j_2).convert(value as ResponseBody))
    }

    override fun create(): Any {
        val providers=target as v1_2

        // The seven v1_2 fields, b through h, go to q_2 in that fixed order, so reordering them
        // changes which provider fills which argument.
        return q_2(providers.b as n4.b_2,providers.c as n4.b_2,providers.d as n4.b_2,providers.e as n4.b_2,providers.f as k4.m_2,providers.g as k4.m_2,providers.h as B8.f_2)
    }

    override fun d(): e0_2 {
        return target as f0_2
    }

    override fun e(value: g1_2) {
    }

    override fun f(): H0 {
        return M.d_2(j0_2.o(target as f0_2))
    }

    override fun g(builder: MenuBuilder, item: MenuItem): Boolean {
        val bottomNavE=target as NavigationBarView
        val listener = bottomNavE.e
        if (listener != null) {
            val tabsHost = (listener as D7.f_2).b as TabsHost
            val itemId = item.itemId
            val fragments = tabsHost.h_2
            // The menu item id is used as the tab index. An id outside the fragment list sends the
            // tab key "undefined".
            val fragment = (if (itemId >= 0 && itemId < fragments.size) fragments[itemId] else null) as TabScreenFragment?
            val tabKey = fragment?.a?.tabKey ?: "undefined"
            val eventEmitter = tabsHost.`getEventEmitter$react_native_screens_release`()
            (eventEmitter.c as EventDispatcher).c(
                Pa.b_2(
                    V7.g_2.A(eventEmitter.b as ReactContext), eventEmitter.a,
                    tabKey
                )
            )
        }
        // Returning false leaves the selection to the NavigationBarView's own handling.
        return false
    }

    override fun getUInt16(): Int {
        // The high byte is read first, so the stream bytes 0x12, 0x34 give 0x1234 = 4660.
        return getUInt8().toInt() shl 8 or getUInt8().toInt()
    }

    override fun getUInt8(): Short {
        val ch = (target as InputStream).read()
        // End of stream raises r4.i instead of returning -1, so a short stream never yields a
        // partial value.
        if (ch == -1) {
            throw r4.i()
        }
        return ch.toShort()
    }


    override fun h(builder: MenuBuilder): Boolean {
        val delegate=target as x_2
        val listener=delegate.l.callback
        if (listener != null) {
            listener.onMenuOpened(108, builder)
        }
        return true
    }

    override fun onSubDeviceClick(position: Int, subDevice: SubDevice) {
        val _this=target as GatewayFragment
        val size=if(null != _this.subDeviceAdapter && null != _this.subDeviceAdapter!!.items) _this.subDeviceAdapter!!.items!!.size else 0
        // A position past the adapter's item count, or a missing adapter, is ignored.
        if (position < size) {
            val bundle = Bundle()
            val clicked: SubDevice? = _this.subDeviceAdapter?.items?.get(position)
            if (clicked != null) {
                val pCode = clicked.productCode
                val id = clicked.mid
                val sid = clicked.addr
                // The id has the form mid_addr_1, matching port 1 put below. For example, mid "A"
                // and addr 3 give "A_3_1".
                bundle.putString("id", "${id}_${sid}_1")
                bundle.putInt("port", 1)
                bundle.putInt("pCode", pCode)

                val deviceType = clicked.deviceType
                // Unsupported device types open nothing.
                if (DeviceType.isSupported(deviceType)) {
                    val activity: RalnoLixBaseActivity? =
                        AppUtils.getBaseActivity(_this)
                    if (activity != null) {
                        AppUtils.openDeviceByModel(activity, pCode, deviceType, bundle)
                    }
                }
            }
        }
    }



    fun j(key: Any?, value: Any?) {
        val _this=target as y_2
        val index = _this.d(key)
        // This is true when the key is absent: d returns a negative value, and that value inverted
        // is the free slot. For example, -6 gives slot 5.
        val hasKey = index < 0

        var prevValue: Any? = if (hasKey) null else _this.c[index]
        var newValue: Any? = value

        // The first value for a key is stored bare. A second, different value turns the slot into
        // a B_2 holding both. Adding the same object again changes nothing.
        if (prevValue != null) {
            if (prevValue is B_2) {
                (prevValue as B_2).a(newValue)
                newValue = prevValue
            } else if (prevValue === newValue) {
            } else {
                val entry = B_2()
                entry.a(prevValue)
                entry.a(newValue)
                newValue = entry
            }
        }

        if (hasKey) {
            val imp = index.inv()
            _this.b[imp] = key
            _this.c[imp] = newValue
        } else {
            _this.c[index] = newValue
        }
    }


    override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
        when(kind){
            14->{
                val _this=target as HGMinuteDurationPicker
                val unitView = _this.unitView

                try {
                    val value = Integer.parseInt(newVal)
                    val callback = _this.mListener
                    if (callback != null) {
                        val fragment = (callback as PickerListener).target as StartWateringHumidityFragment
                        // The picker value is in minutes, so "15" stores 900 seconds.
                        fragment.durationSeconds = value * 60
                        fragment.updateDuration()
                    }
                    unitView.visibility = View.VISIBLE
                } catch (e: NumberFormatException) {
                    unitView.visibility = View.GONE
                    Helpers.logError(e, AppLogger, "onValueChange")
                }
            }
            else->{
                val _this=target as HGTimePicker

                HGTimePicker.notifyTimeChanged(_this, _this.hourPicker.currentItem, _this.minutePicker.currentItem)

            }
        }

    }

    override fun m(completer: f1.h): Any {
        val _this=target as e_2
        // The existing completer is checked before the assignment, so a second call is rejected
        // instead of replacing the first.
        E5.e_2.i(_this.b == null,
            "The result can only set once!"
        )
        _this.b = completer
        return "FutureChain[$_this]"
    }

    override fun n(builder: MenuBuilder) {
    }

    override fun o(): File? {
        val _this=target as Context
        val cacheDir = _this.cacheDir
        val directory = if (cacheDir == null) null else File(cacheDir, "image_manager_disk_cache")
        // The internal cache folder is preferred only if it already exists. Otherwise an external
        // cache that can be written to is used.
        if (directory != null && directory.exists()) {
            return directory
        }

        // Fall back on the external cache when it can be written to
        val external = _this.externalCacheDir
        return if (external != null && external.canWrite()) {
            File(external, "image_manager_disk_cache")
        } else {
            // With no usable external cache, the internal path is returned even though it does not
            // exist yet. It is null only when cacheDir is null.
            directory
        }
    }


    override fun onSuccess(result: Any?) {
        when(kind){
            6->{
        c8.a_2.i("Recorder",
            "Encodings end successfully.")
        throw AssertionError("Attempted to finalize in-progress recording, but no recording is in progress.")
            }
        }
    }

    override fun p() {
        val _this=target as SpMainFragment

        _this.addGuideView.visibility = View.GONE
        _this.rlParent.background.clearColorFilter()
    }


    fun q(key: Any?, putValue: Any?): Boolean {
        val _this=target as y_2
        // Returns false when the key has no entry.
        val replaced: Any = _this.e(key) ?: return false

        if (replaced is B_2) {
            val set: B_2? = replaced as B_2
            val wasEmpty: Boolean = set!!.j(putValue)
            // The key is dropped once removing the value leaves its B_2 empty, so no key is left
            // mapped to an empty holder.
            if (wasEmpty && set.g()) {
                _this.g(key)
            }
            return wasEmpty
        } else {
            // A bare value is compared with ==, unlike the identity check used in r.
            if (replaced == putValue) {
                _this.g(key)
                return true
            } else {
                return false
            }
        }
    }

    fun r(value: Any?) {
        val _this=target as y_2
        val keys = _this.a
        val i = keys.size - 2
        if (i >= 0) {
            var idx = 0
            while (true) {

                var group = keys[idx]

                // Each long in keys packs eight one-byte slot marks. When this test holds, the
                // group has no slot below 128, so nothing in it is live and the whole group is
                // skipped.
                val z = group.inv() shl 7 and group and -9187201950435737472L == -9187201950435737472L
                if (!z) {

                    // Every group gets 8 slots except the last one, where idx == i gives 8 - 1 =
                    // 7. After that shorter pass, the break at the repetitions check ends the
                    // scan.
                    var repetitions = 8 - (idx - i).inv().ushr(31)
                    for (j in 0..<repetitions) {
                        // Only bytes below 128 are treated as live slots. The shift below moves
                        // the next byte into the low 8 bits.
                        if ((group and 0xffL) < 128) {
                            // Slot number is group index times 8 plus the byte position, so group
                            // 2, byte 3 gives slot 19.
                            val index = (idx shl 3) + j
                            var replaced: Any? = _this.c[index]
                            val removed: Boolean
                            if (replaced is B_2) {
                                val set: B_2? = replaced as B_2?
                                set!!.j(value)
                                removed = set.g()
                            } else {
                                // A plain single value is removed only when it is the very same
                                // object, not merely an equal one.
                                removed = replaced === value
                            }
                            if (removed) {
                                _this.h(index)
                            }
                        }
                        group = group shr 8
                    }
                    if (repetitions != 8) {
                        break
                    }
                }
                if (idx == i) {
                    break
                }
                idx++
            }
        }
    }

    override fun s(view: View): Boolean {
        val _this=target as SwipeDismissBehavior<*>
        return if (_this.canSwipeDismissView(view)) {
            val isRtl: Boolean =
                view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val directionMultiplier =
                if (_this.d == 0 && isRtl || _this.d == 1 && !isRtl
            ) -1 else 1
            val parentWidth: Int = view.width
            // The view is moved by its own full width and made transparent, which puts it out of
            // sight at once.
            view.offsetLeftAndRight(directionMultiplier * parentWidth)
            view.alpha = 0.0f
            _this.listener?.onDismiss(view)
            true
        } else {
            false
        }
    }

    @Throws(IOException::class)
    override fun skip(n: Long): Long {
        val _this=target as InputStream
        // A negative count skips nothing and returns 0.
        if (n < 0) return 0
        var n2 = n
        // InputStream.skip may skip fewer bytes than asked, so this loops until n bytes are gone
        // or the stream ends. The result is the number actually skipped.
        while (n2 > 0) {
            var skipped = _this.skip(n2)
            if (skipped <= 0) {
                // A skip of 0 need not mean the end, so read one byte to find out
                if (_this.read() != -1) {
                    skipped = 1
                } else {
                    break
                }
            }
            n2 -= skipped
        }
        return n - n2
    }

    fun t(position: Int) {
        val _this=target as RecyclerView
        val child = _this.getChildAt(position)
        if (child != null) {
            _this.u(child)
            child.clearAnimation()
        }
        // The view at position is removed even when getChildAt returned null. The u call and
        // animation clearing run only for a real child.
        _this.removeViewAt(position)
    }

    override fun x(e: Throwable) {
        when(kind){
            6->{
        target as O.o_2

        E5.e_2.i(false,
            "In-progress recording shouldn't be null"
        )
        throw NullPointerException()
            }else->{
        val _this=target as J_2

        // The state check and d() run under the lock on a, so they cannot interleave with other
        // code holding that lock.
        synchronized((target as J_2).a) {
            (target as J_2).d.q()
            val internalState = r_2.m((target as J_2).i)
            // A CancellationException is never logged here, and d() runs only in states 3, 5 or 6.
            if ((internalState == 3 || internalState == 5 || internalState == 6) && e !is CancellationException) {
                c8.a_2.O(
                    "CaptureSession",
                    "Opening session with fail " + r_2.o((target as J_2).i),
                    e
                )
                _this.d()
            }

        }
            }
        }
    }

}

package app.dispatch3

import Cb.k_2
import D8.P_2
import D8.Q_2
import z.H0
import Gb.v
import k.A_2
import k.f_2
import x4.g_2
import u9.r_2
import android.content.Context
import android.graphics.RectF
import android.media.MediaCodec
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Choreographer
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRegisterVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3ControllerListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SensorListFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.timePicker.HGPumpDurationPicker
import com.lorrotor.ralnolix.ui.widget.timePicker.HGValveDurationPicker
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationView
import com.google.android.material.navigationrail.NavigationRailView
import d0.m_2
import app.util2.F_2
import app.util2.G0_2
import app.util2.I0_2
import app.util2.O_2
import app.util2.q0_2
import carousel.snap.b0_2
import g.x_2
import k.e_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import k.j_2
import k.u_2
import app.ui.adapter.J_2
import app.ui.adapter.b1_2
import app.ui.adapter.c1

class ViewDelegate : D.a_2, Y3.b_2, j_2, b1_2, D.c_2, f_2, J_2, P_2, u_2, e_2, i8.d_2, i8.b_2, m4.c_2, X3.a_2 {
  var target: Any? = null
  val kind: Int
  fun offsetPositionsForInsert(start: Int, count: Int) {
    val target = target as RecyclerView
    val childCount = target.f.B()
    for (i in 0..<childCount) {
      val holder = RecyclerView.R(target.f.A(i))
      // Only holders at or after start shift by count. Attached holders for which q() is true are
      // left as they are, but cached holders are not checked with q().
      if (holder != null && !holder.q() && holder.c >= start) {
        if (RecyclerView.r1) {
          Log.d(
            "RecyclerView",
            "offsetPositionRecordsForInsert attached child $i holder $holder now at position ${holder.c + count}",
          )
        }
        holder.n(count, false)
        target.X0.f = true
      }
    }
    val cachedViews = target.c.e as ArrayList<*>
    val cachedViewSize = cachedViews.size
    for (i in 0..<cachedViewSize) {
      val holder = cachedViews[i] as b0_2?
      if (holder != null && holder.c >= start) {
        if (RecyclerView.r1) {
          Log.d(
            "RecyclerView",
            "offsetPositionRecordsForInsert cached $i holder $holder now at position ${holder.c + count}",
          )
        }
        holder.n(count, false)
      }
    }
    target.requestLayout()
    target.a1 = true
  }

  constructor(text: EditText) {
    kind = 13
    target = v(text)
  }

  constructor(kind: Int) {
    this.kind = kind
    when (kind) {
      5 ->
        if (Build.VERSION.SDK_INT >= 26) {
          target = F1.g_2(this)
        } else {
          target = F1.f_2(this)
        }

      8 -> {}

      // One slot per A_2 value, read by ordinal in getPaddingRect. A null slot means unset.
      10 -> target = arrayOfNulls<Float>(A_2.values().size)

      // With a count of 1, one call to e, onFailure or onSuccess releases any waiter. Later calls
      // do nothing.
      24 -> target = CountDownLatch(1)

      25 -> {
        target = HashMap<Any?, Any?>()
        HashMap<Any?, Any?>()
      }

      28 -> target = o4.n_2(500L)

      else -> target = h0.d_2(arrayOfNulls<E0.e_2>(16))
    }
  }

  override fun apply(input: Any?): V8.a_2 = k_2.d((target as n.a_2).apply(input))
  override fun onAction(item: Int) {
    when (kind) {
      7 -> {
        val hIS019WRF_V3ControllerListFragment = target as HIS019WRF_V3ControllerListFragment
        // A null B counts as disabled and shows the gateway hint.
        if (hIS019WRF_V3ControllerListFragment.B?.enabled == 1) {
          // A blank ModuleBean is inserted at M + 1 and then swapped with item. The entry at item
          // ends at M + 1 and the blank takes item's index.
          if (hIS019WRF_V3ControllerListFragment.D.size > item && item >= 0) {
            val moduleBean = ModuleBean()
            val selectedAdapter = hIS019WRF_V3ControllerListFragment.selectedAdapter

            selectedAdapter.e.add(hIS019WRF_V3ControllerListFragment.M + 1, moduleBean)
            val selectedAdapter2 = hIS019WRF_V3ControllerListFragment.selectedAdapter

            Collections.swap(selectedAdapter2.e, item, hIS019WRF_V3ControllerListFragment.M + 1)
            val selectedAdapter3 = hIS019WRF_V3ControllerListFragment.selectedAdapter

            selectedAdapter3.d()
          }
        } else {
          I0_2.V(F_2.p(q0_2.GATEWAY_DISABLE_HINT))
        }
      }
    }
  }

  override fun c(
    menu: MenuBuilder,
    includeOverflow: Boolean,
  ) {
    var menu = menu
    val p = target as x_2
    val root = menu.k()
    // A submenu callback is resolved to its root menu, because panels are kept per root menu.
    val isCallbackForSubmenu = root !== menu
    if (isCallbackForSubmenu) {
      menu = root
    }
    val panel = p.L?.find { it != null && (it.h === menu) }
    if (panel != null) {
      if (isCallbackForSubmenu) {
        val panelState = panel
        p.t(panelState.a, panelState, root)
        p.v(panel, true)
      } else {
        p.v(panel, includeOverflow)
      }
    }
  }

  fun getNetworkCacheDir(): File {
    val context = (target as G0_2).b as Context
    val result = File(context.cacheDir, "lottie_network_cache")
    // If a plain file sits at the cache path, it is deleted so that mkdirs can make the directory.
    if (result.isFile) {
      result.delete()
    }
    if (!result.exists()) {
      result.mkdirs()
    }
    return result
  }

  override fun d(
    v: View,
    insets: H0,
    initialState: Q_2,
  ): H0 =
    when (kind) {
      20 -> {
        val systemBarsAndDisplayCutout = insets.a.f(519)
        val rail = target as NavigationRailView
        // For each side, its own flag is used, or fitsSystemWindows when that flag is null.
        if (rail.i ?: rail.fitsSystemWindows) {
          initialState.b += systemBarsAndDisplayCutout.b
        }
        if (rail.j ?: rail.fitsSystemWindows) {
          initialState.d += systemBarsAndDisplayCutout.d
        }
        if (rail.k ?: rail.fitsSystemWindows) {
          // In RTL the start padding takes the right inset (c), not the left.
          initialState.a += if (D8.J_2.l(v)) systemBarsAndDisplayCutout.c else systemBarsAndDisplayCutout.a
        }
        v.setPaddingRelative(initialState.a, initialState.b, initialState.c, initialState.d)
        insets
      }

      else -> {
        val bar = target as BottomAppBar
        if (bar.Z0) {
          bar.f1 = insets.a()
        }

        // Both change checks use the old stored values, so they are computed before h1 and g1 are
        // overwritten.
        val paddingChanged = bar.a1 && bar.h1 != insets.b()
        if (bar.a1) {
          bar.h1 = insets.b()
        }
        val horizontalInsetsChanged = bar.b1 && bar.g1 != insets.c()
        if (bar.b1) {
          bar.g1 = insets.c()
        }

        // Running animations are cancelled before re-laying out, so they do not finish against old
        // insets.
        if (paddingChanged || horizontalInsetsChanged) {
          val cancelAnimations =
            {
              bar.p0?.cancel()
              bar.W?.cancel()
            }
          cancelAnimations()
          bar.I()
          bar.H()
        }

        insets
      }
    }

  @Throws(IOException::class)
  fun writeToCache(
    url: String,
    inputStream: InputStream,
    extension: b_2,
  ): File {
    // The file is written under the temp name from cacheFileName.
    val filenamePrefix = cacheFileName(url, extension, true)
    val file = File(getNetworkCacheDir(), filenamePrefix)
    // The input stream is closed in finally, even when the write fails. The output stream is
    // closed by use.
    try {
      FileOutputStream(file).use { outputStream ->
        val buffer = ByteArray(1024)
        var read: Int
        while (true) {
          read = inputStream.read(buffer)
          if (read == -1) {
            break
          }
          outputStream.write(buffer, 0, read)
        }
        outputStream.flush()
      }
    } finally {
      inputStream.close()
    }
    return file
  }

  override fun onHolderBound(touchHelper: c1) {
    when (kind) {
      7 -> (target as HIS019WRF_V3ControllerListFragment).moduleTouchHelper.t(touchHelper)

      else -> (target as HWS019WRF_V2SensorListFragment).moduleTouchHelper.t(touchHelper)
    }
  }

  override fun g(
    menu: MenuBuilder,
    item: MenuItem,
  ): Boolean {
    target as NavigationView
    return false
  }

  override fun n(menu: MenuBuilder) {}

  fun createNodeInfo(virtualViewId: Int): F1.e_2? = null

  fun findFocus(focus: Int): F1.e_2? = null

  fun getPaddingRect(
    context: Context,
    resolvedLayoutDirection: Int,
  ): RectF {
    val paddings = target as Array<Float?>
    // Indices are ordinals of A_2; each later index is the fallback when the earlier ones are unset.
    fun firstNonNull(vararg indices: Int): Float =
      indices.firstNotNullOfOrNull { paddings[it] } ?: 0f
    // Bottom uses the same later fallbacks as top, after its own first two indexes.
    fun getBottom(): Float =
      paddings[10] ?: paddings[4] ?: paddings[11] ?: paddings[8] ?: paddings[0] ?: 0f
    when (resolvedLayoutDirection) {
      View.LAYOUT_DIRECTION_LTR -> {
        val start = firstNonNull(5, 1, 7, 0)
        val top = firstNonNull(9, 3, 11, 8, 0)
        val end = firstNonNull(6, 2, 7, 0)
        return RectF(start, top, end, getBottom())
      }

      View.LAYOUT_DIRECTION_RTL -> {
        // Read on every call. The preference defaults to true when absent, so start takes the
        // end-side indexes.
        val shouldFlipRtlStyles =
          context
            .getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", 0)
            .getBoolean("RCTI18nUtil_makeRTLFlipLeftAndRightStyles", true)
        if (shouldFlipRtlStyles) {
          val start = firstNonNull(6, 2, 7, 0)
          val top = firstNonNull(9, 3, 11, 8, 0)
          val end = firstNonNull(5, 1, 7, 0)
          return RectF(start, top, end, getBottom())
        } else {
          // Without flipping, only the first choice is swapped. The second choice keeps its LTR
          // side.
          val start = firstNonNull(6, 1, 7, 0)
          val top = firstNonNull(9, 3, 11, 8, 0)
          val end = firstNonNull(5, 2, 7, 0)
          return RectF(start, top, end, getBottom())
        }
      }

      else -> {
        throw IllegalArgumentException(
          "Expected resolved layout direction",
        )
      }
    }
  }

  fun addExtraDataToNodeInfo(
    virtualViewId: Int,
    info: F1.e_2?,
    extraDataKey: String?,
    arguments: Bundle?,
  ) {}

  fun onPerformAction(
    virtualViewId: Int,
    action: Int,
    arguments: Bundle?,
  ): Boolean {
    return false
  }

  override fun onWheelValueChange(
    picker: WheelPicker?,
    oldValue: String,
    newValue: String,
  ) {
    when (kind) {
      4 -> {
        val secondSensorCorrectionFragment = target as SecondSensorCorrectionFragment
        when (Business.mHome?.temperatureUnit) {
          // With unit 1, H holds tenths: "2.5" → 25. For any other unit, H keeps its old value,
          // but x1(true) still runs.
          1 -> {
            secondSensorCorrectionFragment.H = (newValue.toFloat() * 10).toInt()
          }

          0 -> {
            val result = (newValue.toFloat() * 10).toInt()
            // With temperatureUnit 0, the tenths value is multiplied by 1.8, rounded half up, then
            // clamped to ±100. "2.5" → 25 → 45. "6.0" → 60 → 108 → 100.
            secondSensorCorrectionFragment.H = BigDecimal(result * 1.8).setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
            if (secondSensorCorrectionFragment.H > 100) {
              secondSensorCorrectionFragment.H = 100
            }
            if (secondSensorCorrectionFragment.H < -100) {
              secondSensorCorrectionFragment.H = -100
            }
          }
        }
        secondSensorCorrectionFragment.x1(true)
      }

      18 -> {
        val hGPumpDurationPicker = target as HGPumpDurationPicker
        val initAdapterFor1Hour = hGPumpDurationPicker.x
        val initAdapterFor59Minutes = hGPumpDurationPicker.w
        val wheelPicker = hGPumpDurationPicker.t
        try {
          when (Integer.parseInt(newValue)) {
            // Going to 0 minutes swaps in the 59-minute adapter, and the earlier selection is
            // restored only if it is 10 or more.
            0 -> {
              if (hGPumpDurationPicker.y != initAdapterFor59Minutes) {
                val currentItem = wheelPicker.currentItem
                WheelPicker.setFormatter(wheelPicker, initAdapterFor59Minutes)
                hGPumpDurationPicker.y = initAdapterFor59Minutes
                if (Integer.parseInt(currentItem) >= 10) {
                  wheelPicker.setValue(currentItem)
                }
              }
              hGPumpDurationPicker.mListener
            }

            // At 60, the 1-hour adapter is used and the earlier selection is not restored.
            60 -> {
              if (hGPumpDurationPicker.y != initAdapterFor1Hour) {
                WheelPicker.setFormatter(wheelPicker, initAdapterFor1Hour)
                hGPumpDurationPicker.y = initAdapterFor1Hour
              }
              hGPumpDurationPicker.mListener
            }

            else -> {
              if (hGPumpDurationPicker.y != initAdapterFor59Minutes) {
                val currentItem = wheelPicker.currentItem
                WheelPicker.setFormatter(wheelPicker, initAdapterFor59Minutes)
                hGPumpDurationPicker.y = initAdapterFor59Minutes
                wheelPicker.setValue(currentItem)
              }
              hGPumpDurationPicker.mListener
            }
          }
        } catch (e: NumberFormatException) {
          P3.e_2.z(e, d4.b0_2.a, "onValueChange")
        }
      }

      else -> {
        val hGValveDurationPicker = target as HGValveDurationPicker
        val initAdapterFor24Hours = hGValveDurationPicker.y
        val initAdapterForLessThan12Hours = hGValveDurationPicker.A
        val wheelPicker2 = hGValveDurationPicker.t
        val type = hGValveDurationPicker.B
        // When B is false, the limit value is "60", otherwise "12". At the limit the second wheel
        // gets the short adapter and is locked. Any other value restores the full adapter, but
        // only if the wheel is locked.
        if (!type) {
          try {
            when (Integer.parseInt(newValue)) {
              60 -> hGValveDurationPicker.mListener
              else -> hGValveDurationPicker.mListener
            }
          } catch (e: NumberFormatException) {
            P3.e_2.z(e, d4.b0_2.a, "onValueChange")
          }
          if (newValue == "60") {
            WheelPicker.setFormatter(wheelPicker2, initAdapterForLessThan12Hours)
            wheelPicker2.setCanScroll(false)
          } else if (!wheelPicker2.getCanScroll()) {
            WheelPicker.setFormatter(wheelPicker2, initAdapterFor24Hours)
            wheelPicker2.setCanScroll(true)
          }
        } else {
          try {
            when (Integer.parseInt(newValue)) {
              12 -> hGValveDurationPicker.mListener
              else -> hGValveDurationPicker.mListener
            }
          } catch (e: NumberFormatException) {
            P3.e_2.z(e, d4.b0_2.a, "onValueChange")
          }
          if (newValue == "12") {
            WheelPicker.setFormatter(wheelPicker2, initAdapterForLessThan12Hours)
            wheelPicker2.setCanScroll(false)
          } else if (!wheelPicker2.getCanScroll()) {
            WheelPicker.setFormatter(wheelPicker2, initAdapterFor24Hours)
            wheelPicker2.setCanScroll(true)
          }
        }
      }
    }
  }

  override fun x(exception: Throwable?) {
    when (kind) {
      9 -> {
        c8.a_2.O(
          "VideoEncoderSession",
          "VideoEncoder configuration failed.",
          exception,
        )
        (target as I.g_2).l()
      }

      else -> {
        val consumer = (target as d_2).b as r_2
        // A MediaCodec.CodecException is reported with code 1, and anything else with code 0.
        if (exception is MediaCodec.CodecException) {
          consumer.a(1, exception.message, exception)
        } else {
          consumer.a(0, exception!!.message, exception)
        }
      }
    }
  }

  override fun r(
    ignoredStackTrace: Rb.c_2?,
    failure: Throwable?,
  ) {
    (target as g_2<Any?>).completeExceptionally(failure)
  }

  override fun f(
    ignoredStackTrace: Rb.c_2?,
    response: Rb.P_2?,
  ) {
    val future = target as g_2<Any?>
    // A successful response completes the future with its body. Otherwise it fails with the
    // exception built from the response.
    if (response!!.a.isSuccessful) {
      future.complete(response.b)
    } else {
      future.completeExceptionally(A1.h(response))
    }
  }

  override fun o(): File? {
    // Returns null when the context has no cache directory.
    val cacheDir = (target as Context).cacheDir ?: return null
    return File(cacheDir, "image_manager_disk_cache")
  }

  fun findViewHolderForPosition(position: Int): b0_2? {
    val recyclerView = target as RecyclerView
    val childCount = recyclerView.f.B()
    var hidden: b0_2? = null
    for (i in 0..<childCount) {
      val holder = RecyclerView.R(recyclerView.f.A(i)) ?: continue
      if (holder.j()) {
        continue
      } else if (holder.c == position) {
        // A holder whose view is in the hidden list is only kept as a second choice. A visible
        // match is returned at once.
        if (!(recyclerView.f.d as ArrayList<*>).contains(holder.a)) {
          return holder
        } else {
          hidden = holder
        }
      }
    }

    if (hidden != null && !(recyclerView.f.d as ArrayList<*>).contains(hidden.a)) {
      return hidden
    } else if (hidden != null) {
      if (RecyclerView.r1) {
        Log.d("RecyclerView", "assuming view holder cannot be find because it is hidden")
      }
    }

    return null
  }

  fun dispatchUpdate(op: f2.a_2) {
    val recyclerView = target as RecyclerView
    // Only op codes 1, 2, 4 and 8 are sent. Any other code is ignored.
    when (op.a) {
      1 -> recyclerView.n.d0(op.b, op.d)
      2 -> recyclerView.n.g0(op.b, op.d)
      4 -> recyclerView.n.h0(op.b, op.d)
      8 -> recyclerView.n.f0(op.b, op.d)
    }
  }

  fun removeInactiveItems(viewPosition: n5.a_2) {
    val viewList = target as h0.d_2
    // Goes from last to first, so removing index i does not shift the entries still to be checked.
    for (i in viewList.c - 1 downTo 0) {
      val view = viewList.a[i] as E0.e_2
      if (view.d.a == 0) {
        viewList.m(i)
      }
    }
  }

  fun pruneInactiveViews() {
    val viewList = target as h0.d_2
    var i = 0
    // i advances only when a view is kept, because m(i) moves the next entry into slot i.
    while (i < viewList.c) {
      val view = viewList.a[i] as E0.e_2
      if (view.c.l) {
        view.E()
        i++
        continue
      }
      view.H()
      viewList.m(i)
    }
  }

  fun dispatchToChildren(
    event: m_2,
    mode: I0.d_2,
    iterator: n5.a_2,
    isInterceptedBySlop: Boolean,
  ): Boolean {
    val viewList = target as h0.d_2
    var wasHandled = false
    val childCount = viewList.c
    if (childCount > 0) {
      val children = viewList.a
      var i = 0
      do {
        val view = children[i] as E0.e_2
        val handled = view.m(event, mode, iterator, isInterceptedBySlop)
        // handled comes first, so m runs on every child even after one has handled the event.
        wasHandled = handled || wasHandled
      } while (++i < childCount)
    }
    return wasHandled
  }

  override fun e() {
    (target as CountDownLatch).countDown()
  }

  override fun onFailure(e: Exception) {
    (target as CountDownLatch).countDown()
  }

  override fun onSuccess(result: Any?) {
    when (kind) {
      // Kinds 9 and 14 do not count the latch down on success.
      9 -> {}

      14 -> {}

      else -> (target as CountDownLatch).countDown()
    }
  }

  override fun onItemClick(position: Int) {
    when (kind) {
      7 -> {
        val hIS019WRF_V3ControllerListFragment = target as HIS019WRF_V3ControllerListFragment

        // An out-of-range position is printed and ignored.
        try {
          val module = hIS019WRF_V3ControllerListFragment.D[position] as ModuleBean
          // Only non-virtual modules with the m0 pCode react. Settings open if the sub-device
          // exists, otherwise x1() runs.
          if ((module.pCode == X2.d_2.m0.pCode) && !module.isVirtual) {
            if (Business.getSubDevice(hIS019WRF_V3ControllerListFragment.z, module.addr) != null) {
              val args = Bundle()
              args.putString("MID", hIS019WRF_V3ControllerListFragment.z)
              args.putInt("addr", module.addr)
              args.putBoolean("from_weather_station", true)
              val hCS666FRFXSettingsFragment = HCS666FRF_XSettingsFragment()
              hCS666FRFXSettingsFragment.arguments = args
              hIS019WRF_V3ControllerListFragment.startFragment(hCS666FRFXSettingsFragment)
            } else {
              hIS019WRF_V3ControllerListFragment.x1()
            }
          }
        } catch (indexOutOfBoundsException: IndexOutOfBoundsException) {
          indexOutOfBoundsException.printStackTrace()
        }
      }
    }
  }

  override fun h(menu: MenuBuilder): Boolean {
    val p = target as x_2
    val root = menu.k()
    // This always returns true. onMenuOpened is only sent for the root menu, when F is set and Q
    // is clear.
    val isCallbackForSubmenu = menu !== root
    if (isCallbackForSubmenu) {
      return true
    }
    if (!p.F) {
      return true
    }
    p.l.callback?.takeIf { !p.Q }?.onMenuOpened(108, menu)
    return true
  }

  fun offsetPositionsForMove(
    from: Int,
    to: Int,
  ) {
    val target = target as RecyclerView
    val childCount = target.f.B()
    var start: Int
    var end: Int
    val inBetweenOffset: Int
    // The range is inclusive at both ends. For from 2, to 5, the item at 2 moves by +3, and those
    // at 3..5 move by -1 to 2..4.
    if (from < to) {
      start = from
      end = to
      inBetweenOffset = -1
    } else {
      end = from
      start = to
      inBetweenOffset = 1
    }
    for (i in 0..<childCount) {
      val holder = RecyclerView.R(target.f.A(i))
      if (holder != null && holder.c >= start && holder.c <= end) {
        if (RecyclerView.r1) {
          Log.d("RecyclerView", "offsetPositionRecordsForMove attached child $i holder $holder")
        }
        if (holder.c == from) {
          holder.n(to - from, false)
        } else {
          holder.n(inBetweenOffset, false)
        }
        target.X0.f = true
      }
    }
    val cachedViews = target.c.e as ArrayList<*>
    val cachedViewSize = cachedViews.size
    for (i in 0..<cachedViewSize) {
      val holder = cachedViews[i] as b0_2?
      if (holder != null && holder.c >= start && holder.c <= end) {
        if (holder.c == from) {
          holder.n(to - from, false)
        } else {
          holder.n(inBetweenOffset, false)
        }
        if (RecyclerView.r1) {
          Log.d("RecyclerView", "offsetPositionRecordsForMove cached child $i holder $holder")
        }
      }
    }
    target.requestLayout()
    target.a1 = true
  }

  fun offsetPositionsForChange(
    positionStart: Int,
    itemCount: Int,
    payload: Any?,
  ) {
    val target = target as RecyclerView
    val childCount = target.f.B()
    // positionEnd is exclusive: positionStart 3 with itemCount 2 touches positions 3 and 4.
    val positionEnd = positionStart + itemCount
    for (i in 0..<childCount) {
      val view: View = target.f.A(i)
      val holder = RecyclerView.R(view)
      if (holder != null && !holder.q() && holder.c >= positionStart && holder.c < positionEnd) {
        holder.a(2)
        // A null payload marks a full rebind (flag 1024). Payloads are only collected while that
        // flag is clear, since a full rebind ignores them.
        if (payload == null) {
          holder.a(1024)
        } else if ((holder.j and 0x400) == 0) {
          if (holder.k == null) {
            holder.k = ArrayList<Any>()
            holder.l = Collections.unmodifiableList(holder.k)
          }
          holder.k.add(payload)
        }
        (view.layoutParams as carousel.snap.K_2).c = true
      }
    }

    val recycler = target.c
    val cachedViews = recycler.e as ArrayList<*>
    val cachedViewSize = cachedViews.size
    // Goes backwards because recycler.g(i) removes cached entry i. Cached views in the changed
    // range are dropped, not updated in place.
    for (i in cachedViewSize - 1 downTo 0) {
      val cachedView = cachedViews[i] as b0_2?
      if (cachedView != null) {
        val viewPosition = cachedView.c
        if (viewPosition in positionStart..<positionEnd) {
          cachedView.a(2)
          recycler.g(i)
        }
      }
    }
    target.b1 = true
  }

  companion object {
    private const val CACHE_PREFIX = "lottie_cache_"

    @JvmStatic
    fun cacheFileName(
      url: String,
      extension: b_2,
      addSpecialPrefix: Boolean,
    ): String {
      // With addSpecialPrefix, ".temp" goes before the extension, so the same URL gets a separate
      // name from its final file.
      val suffix = if (addSpecialPrefix) ".temp" + extension.a else extension.a
      // Every non-word character is removed, so the URL cannot add path separators or dots to the
      // name.
      var filename = url.replace("\\W+".toRegex(), "")
      // 255 is the usual file name length limit, less the prefix and suffix. With a 10-character
      // suffix the URL part may take 255 - 13 - 10 = 232 characters.
      val maxFileNameLength = 255 - CACHE_PREFIX.length - suffix.length
      if (filename.length > maxFileNameLength) {
        // A longer name is replaced by its MD5 digest as 32 hex characters. The same URL always
        // maps to the same name, and the name always fits.
        try {
          val mdDigest = MessageDigest.getInstance("MD5")
          val md = mdDigest.digest(filename.toByteArray())
          val sb = StringBuilder()
          for (i in md.indices) {
            sb.append(String.format("%02x", md[i]))
          }
          filename = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
          // If MD5 is unavailable, the name is cut to the longest allowed length, so long URLs
          // that share a prefix get the same file.
          filename = filename.substring(0, maxFileNameLength)
        }
      }
      return CACHE_PREFIX + filename + suffix
    }
  }
}

package app.dispatch9

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.g0_2
import androidx.recyclerview.widget.RecyclerView
import app.action.ViewActionListener
import app.async.AnimationUtils
import carousel.snap.BleEventDispatcher
import app.ble.BleSession
import app.bledata.BleDpDataType
import checks.Preconditions
import app.device2.ProductModels
import app.device3.AccountVerifyPresenter
import app.dialog.AddDeviceDialog
import app.dispatch2.ListenerHost
import app.drag.DragCallback
import app.gateway.GatewayClickHandler
import app.gateway.ViewHelpers
import app.home.HomeItemAnimator
import app.input.InputCompleteListener
import app.ui.adapter.LanguageAdapter
import app.language.ListItem
import app.language.ViewHandle
import app.net.body.NetCallback
import app.net.body.NetRequest
import app.net.body.ResponseHolder
import app.plan.PanelViewHolder
import app.plan.PlanItemListener
import app.async.DurationOption
import app.react.ReactTextHolder
import app.galois.GaloisField
import app.galois.ReedSolomonException
import app.result.DialogResultListener
import app.swipe.SwipeHandler
import app.tasks.Task
import app.ui.adapter.CompactViewHolder
import app.ui.adapter.ModuleViewHolder
import app.ui.adapter.DevicePanelListener
import app.ui.adapter.ExtendedViewHolder
import app.ui.adapter.HolderItemListener
import app.ui.adapter.ItemActionListener
import app.ui.adapter.ItemEventListener
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2ControllerListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7ModuleListFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGDatePicker
import com.lorrotor.ralnolix.ui.widget.timePicker.HGTimePicker
import com.facebook.react.uimanager.F0
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import k.f_2
import java.io.File
import java.util.Collections
import kotlin.coroutines.Continuation

class ActionDispatcher(var target: Any?, val kind: Int) :
    ViewActionListener, DevicePanelListener, ItemActionListener, ItemEventListener,
    NetCallback, HolderItemListener, InputCompleteListener, DialogResultListener, g0_2,
    SwipeHandler, DragCallback, PlanItemListener, LanguageAdapter {

    /**
     * kind selects what target holds: 5 a new Task, 8 a SparseIntArray, 23 a SparseArray with
     * capacity 10. Kind 19 leaves it null, and any other kind stores the class's simple name.
     */
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            5 -> target = Task<Any?>()
            8 -> target = SparseIntArray()
            19 -> {}
            23 -> {
                val array = SparseArray<Any>(10)
                target = array
            }
            else -> target = ActionDispatcher::class.java.simpleName
        }
    }

    // The handle is not kept; only the adapter is the target.
    constructor(handle: ViewHandle, adapter: LanguageAdapter) : this(adapter, 28)


    /**
     * Records the current code without sending a request.
     */

    override fun onValueChanged(picker: WheelPicker, oldVal: String, newVal: String) {
        // Kind 17 means target is an HGDatePicker. Every other kind is treated as an HGTimePicker,
        // which receives the new value together with the minute wheel's current item.
        when (kind) {
            17 -> {
                val datePicker = target as HGDatePicker
                datePicker.refreshDays()
            }
            else -> {
                val timePicker = target as HGTimePicker
                HGTimePicker.updateTime(timePicker, newVal, timePicker.minuteWheel.currentItem)
            }
        }
    }

    /**
     * Does nothing when target is null. "input_method" is the input-method service name, and flag
     * 0 asks for no special hide behavior.
     */
    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }
    }

    override val imageCacheDir: File?
        get() {
            // Returns null when the external cache directory is unavailable. The subdirectory
            // itself is not created here.
            val externalCacheDir = (target as Context).externalCacheDir
                ?: return null
            return File(externalCacheDir,
                "image_manager_disk_cache")
        }

    override fun onItemClick(clickPosition: Int) {
        when (kind) {
            10 -> {
                val controllerListFragment =
                    target as HWS019WRF_V2ControllerListFragment
                // Only non-virtual HCS666FRF_X modules react. A known sub-device opens its
                // settings with from_weather_station set; otherwise the list is refreshed. An
                // out-of-range clickPosition is logged and ignored.
                try {
                    val moduleBean: ModuleBean =
                        controllerListFragment.selectedModules[clickPosition]
                    if (moduleBean.pCode == ProductModels.sensorHcs666FrfX.pCode && !moduleBean.isVirtual) {
                        if (Business.getSubDevice(controllerListFragment.deviceId,
                                moduleBean.addr)
                            != null
                        ) {
                            val extras = Bundle()
                            extras.putString("MID", controllerListFragment.deviceId)
                            extras.putInt("addr", moduleBean.addr)
                            extras.putBoolean("from_weather_station", true)
                            val settingsFragment = HCS666FRF_XSettingsFragment()
                            settingsFragment.arguments = extras
                            controllerListFragment.startFragment(settingsFragment)
                        } else {
                            controllerListFragment.refreshModuleList()
                        }
                    }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
        }
    }


    // Appearance: animates a move when the pre-layout position differs, otherwise an add.
    fun animateChange(holder: ViewHolder, holder2: BleDpDataType?, holder3: BleDpDataType) {
        val listener = target as RecyclerView
        // Keeps the holder from being recycled while its animation runs.
        holder.setIsRecyclable(false)
        val animator = listener.M as HomeItemAnimator
        val removing: Boolean
        // A null holder2 counts as no position change.
        if (holder2 != null && (holder2.left != holder3.left || holder2.top != holder3.top)) {
            removing = animator.animatePosition(holder,
                holder2.left,
                holder2.top,
                holder3.left,
                holder3.top)
        } else {
            when (animator.animationMode) {
                0 -> {
                    animator.prepareForAnimation(holder)
                    val view: View = holder.itemView
                    AnimationUtils.cancelAnimations(view)
                    // Mode 0 starts the item one full height below its place, fully opaque. Other
                    // modes start it invisible at alpha 0.
                    view.translationY = view.height.toFloat()
                    view.alpha = 1f
                    animator.pendingChanges.add(holder)
                }
                else -> {
                    animator.resetAnimation(holder)
                    holder.itemView.alpha = 0f
                    animator.pendingChanges.add(holder)
                }
            }
            removing = true
        }
        // d0 runs whenever an animation was queued, and the else branch always queues one.
        if (removing) {
            listener.d0()
        }
    }

    // Disappearance: animates a move when the holder stays but changed position, otherwise a removal.
    fun animateMove(holder: ViewHolder, holder2: BleDpDataType, holder3: BleDpDataType?) {
        val listener = target as RecyclerView
        listener.c.n(holder)
        listener.j(holder)
        holder.setIsRecyclable(false)
        val animator = listener.M as HomeItemAnimator
        val startX = holder2.left
        val startY = holder2.top
        val view: View = holder.itemView
        // Without post-layout info, the view's current position is the destination.
        val toX = holder3?.left ?: view.left
        val toY = holder3?.top ?: view.top
        val removing: Boolean
        if (!holder.isRemoved() && (startX != toX || startY != toY)) {
            // The view is placed at its destination before animatePosition, so the move starts
            // from the old offset.
            view.layout(toX, toY, view.width + toX, view.height + toY)
            removing = animator.animatePosition(holder, startX, startY, toX, toY)
        } else {
            when (animator.animationMode) {
                0 -> {
                    animator.prepareForAnimation(holder)
                    AnimationUtils.cancelAnimations(holder.itemView)
                    animator.pendingMoves.add(holder)
                }
                else -> {
                    animator.resetAnimation(holder)
                    animator.pendingMoves.add(holder)
                }
            }
            removing = true
        }
        if (removing) {
            listener.d0()
        }
    }

    fun setException(e: Exception) {
        val task = target as Task<*>
        // The completed check and the writes happen under task.lock. notifyAll wakes threads
        // waiting on that lock, and listeners run before the lock is released.
        synchronized(task.lock) {
            if (!task.completed) {
                task.completed = true
                task.exception = e
                (task.lock as java.lang.Object).notifyAll()
                task.runListeners()
                return
            }
        }
        // Reached only when the task had already completed.
        throw IllegalStateException("Cannot set the error on a completed task.")
    }


    fun setResult(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        if (!(target as Task<Any?>).trySetResult(result)) {
            throw IllegalStateException("Cannot set the result of a completed task.")
        }
    }

    override fun onTypefaceChanged(typeface: Typeface) {
        val holder = target as ReactTextHolder
        if (holder.isTypefaceChanged(typeface)) {
            holder.updateTypeface(false)
        }
    }

    fun cancelTask() {
        if (!(target as Task<*>).trySetCancelled()) {
            throw IllegalStateException("Cannot cancel a completed task.")
        }
    }

    fun focusView() {
        val view = target as View?
        if (view != null) {
            val view3: View? =
                if (view.isInEditMode || view.onCheckIsTextEditor()) {
                    view.requestFocus()
                    view
                } else {
                    view.rootView.findFocus()
                }
            val findViewById = view3
                ?: view.rootView.findViewById<View>(android.R.id.content)
            // Work is posted only while that view has window focus.
            if (findViewById != null && findViewById.hasWindowFocus()) {
                findViewById.post(DurationOption(findViewById, 1))
            }
        }
    }

    fun checkSameThread() {
        val currentThread = Thread.currentThread()
        // The first call with a null target records the calling thread. Every later call must come
        // from that same thread, or checkState fails.
        if (target as Thread? == null) {
            target = currentThread
        }
        Preconditions.checkState(target as Thread? == currentThread)
    }

    /**
     * Reed-Solomon decoding: computes the syndromes, runs the Euclidean algorithm to get the
     * error locator and evaluator, then corrects [received] in place.
     * Returns the number of corrected errors.
     */
    @Throws(ReedSolomonException::class)
    fun correctErrors(ecBytes: Int, received: IntArray): Int {
        var coefficients = received
        val field = target as GaloisField
        // Empty input is rejected before any indexing.
        if (received.isEmpty()) {
            throw IllegalArgumentException()
        }
        val resultLength = received.size
        // Trimming makes coefficients[0] the first nonzero entry. An all-zero word collapses to a
        // single 0, every syndrome is zero, and the method returns 0.
        if (resultLength > 1 && received[0] == 0) {
            var leadingZeros = 1
            while (leadingZeros < resultLength && received[leadingZeros] == 0) {
                leadingZeros++
            }
            if (leadingZeros == resultLength) {
                coefficients = intArrayOf(0)
            } else {
                val trimmedLength = resultLength - leadingZeros
                coefficients = IntArray(trimmedLength)
                System.arraycopy(received, leadingZeros, coefficients, 0, trimmedLength)
            }
        }
        val syndromeCoefficients = IntArray(ecBytes)
        var noError = true
        for (i in 0 until ecBytes) {
            // Points are consecutive expTable entries starting at generatorBase, so generatorBase
            // + ecBytes - 1 must be a valid expTable index.
            val point = field.expTable[field.generatorBase + i]
            var evaluated: Int
            // At point 0 only the last coefficient survives. At point 1 every power is 1, so the
            // value is the xor of all coefficients. Otherwise Horner's rule runs with
            // coefficients[0] as the highest term.
            if (point == 0) {
                evaluated = coefficients[coefficients.size - 1]
            } else if (point == 1) {
                evaluated = 0
                for (coefficient in coefficients) {
                    evaluated = evaluated xor coefficient
                }
            } else {
                evaluated = coefficients[0]
                for (j in 1 until coefficients.size) {
                    evaluated = field.multiply(point, evaluated) xor coefficients[j]
                }
            }
            // Syndromes are stored in reverse order. With ecBytes = 4, i = 0 writes index 3 and i
            // = 3 writes index 0.
            syndromeCoefficients[ecBytes - 1 - i] = evaluated
            if (evaluated != 0) {
                noError = false
            }
        }
        // When all syndromes are zero, received is left untouched and no errors are reported.
        if (noError) {
            return 0
        }
        var previous = F0(field, syndromeCoefficients)
        val zero = field.zero
        if (ecBytes < 0) {
            throw IllegalArgumentException()
        }
        val monomialCoefficients = IntArray(ecBytes + 1)
        // Only the first coefficient is set, followed by ecBytes zeros. With ecBytes = 4 the array
        // is [1, 0, 0, 0, 0].
        monomialCoefficients[0] = 1
        var current = F0(field, monomialCoefficients)
        // The swap puts whichever polynomial has the larger or equal J() in previous, as the
        // division below requires.
        if (current.J() >= previous.J()) {
            val swap = current
            current = previous
            previous = swap
        }
        var t = field.one
        var tLast = zero
        // The loop stops once J() of current, doubled, drops below ecBytes. With ecBytes = 4 it
        // keeps going while J() is 2 or more.
        while (current.J() * 2 >= ecBytes) {
            if (current.O()) {
                throw ReedSolomonException("r_{i-1} was zero")
            }
            val dltInverse = field.inverse(current.I(current.J()))
            var quotient = zero
            // Each pass removes from previous a copy of current scaled by previous.I(previous.J())
            // times dltInverse. scaledCoefficients gets degreeDiff trailing zeros, which shifts
            // that copy up by degreeDiff places.
            while (previous.J() >= current.J() && !previous.O()) {
                val degreeDiff = previous.J() - current.J()
                val scale = field.multiply(previous.I(previous.J()), dltInverse)
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val monomial: F0
                if (scale == 0) {
                    monomial = zero
                } else {
                    val termCoefficients = IntArray(degreeDiff + 1)
                    termCoefficients[0] = scale
                    monomial = F0(field, termCoefficients)
                }
                quotient = quotient.w(monomial)
                val currentCoefficients = current.c as IntArray
                val currentField = current.b as GaloisField
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val scaled: F0
                if (scale == 0) {
                    scaled = currentField.zero
                } else {
                    val size = currentCoefficients.size
                    val scaledCoefficients = IntArray(degreeDiff + size)
                    for (k in 0 until size) {
                        scaledCoefficients[k] = currentField.multiply(currentCoefficients[k], scale)
                    }
                    scaled = F0(currentField, scaledCoefficients)
                }
                previous = previous.w(scaled)
            }
            val quotientField = quotient.b as GaloisField
            // The product below multiplies coefficients of quotient and t, so both must come from
            // the same field.
            if (quotientField != (t.b as GaloisField)) {
                throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
            }
            val product: F0
            if (!quotient.O() && !t.O()) {
                val quotientCoefficients = quotient.c as IntArray
                val quotientLength = quotientCoefficients.size
                val tCoefficients = t.c as IntArray
                val tLength = tCoefficients.size
                val productCoefficients = IntArray(quotientLength + tLength - 1)
                for (i in 0 until quotientLength) {
                    val quotientCoefficient = quotientCoefficients[i]
                    for (j in 0 until tLength) {
                        productCoefficients[i + j] = productCoefficients[i + j] xor
                            quotientField.multiply(quotientCoefficient, tCoefficients[j])
                    }
                }
                product = F0(quotientField, productCoefficients)
            } else {
                product = quotientField.zero
            }
            // t is advanced as quotient times t combined with tLast, in step with the remainder
            // swap below.
            val newT = product.w(tLast)
            // If division did not bring previous below current, the next pass would make no
            // progress, so this fails instead.
            if (previous.J() >= current.J()) {
                throw IllegalStateException("Division algorithm failed to reduce polynomial? r: " + previous + ", rLast: "
                    + current)
            }
            val reduced = previous
            previous = current
            current = reduced
            tLast = t
            t = newT
        }
        val sigmaTildeAtZero = t.I(0)
        // A zero constant term has no inverse, so sigma cannot be normalized.
        if (sigmaTildeAtZero == 0) {
            throw ReedSolomonException("sigmaTilde(0) was zero")
        }
        val inverse = field.inverse(sigmaTildeAtZero)
        // Both polynomials are scaled by the same inverse. That makes sigma's I(0) equal 1 and
        // leaves the ratio used for magnitudes unchanged.
        val sigmaOmega = arrayOf(t.Q(inverse), current.Q(inverse))
        val sigma = sigmaOmega[0]
        val omega = sigmaOmega[1]
        val numErrors = sigma.J()
        val errorLocations: IntArray
        // With a single error, the location is read directly from sigma.I(1) and no search runs.
        if (numErrors == 1) {
            errorLocations = intArrayOf(sigma.I(1))
        } else {
            errorLocations = IntArray(numErrors)
            var found = 0
            var i = 1
            // Each nonzero field element is tried, and every i where sigma.D(i) is zero yields
            // location inverse(i). The search stops once numErrors roots are found. Finding fewer
            // than numErrors throws.
            while (i < field.size && found < numErrors) {
                if (sigma.D(i) == 0) {
                    errorLocations[found] = field.inverse(i)
                    found++
                }
                i++
            }
            if (found != numErrors) {
                throw ReedSolomonException("Error locator degree does not match number of roots")
            }
        }
        val errorCount = errorLocations.size
        val errorMagnitudes = IntArray(errorCount)
        for (i in 0 until errorCount) {
            val xiInverse = field.inverse(errorLocations[i])
            var denominator = 1
            for (j in 0 until errorCount) {
                if (i != j) {
                    val term = field.multiply(errorLocations[j], xiInverse)
                    // Field addition is xor, so this expression is term xor 1, the factor 1 + term
                    // of the denominator. For example, term 6 gives 7 and term 7 gives 6.
                    denominator = field.multiply(denominator, if ((term and 1) == 0) term or 1 else term and 1.inv())
                }
            }
            errorMagnitudes[i] = field.multiply(omega.D(xiInverse), field.inverse(denominator))
            // With a nonzero generatorBase, each magnitude takes one more factor of xiInverse.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(errorMagnitudes[i], xiInverse)
            }
        }
        for (i in errorLocations.indices) {
            val lastIndex = received.size - 1
            val location = errorLocations[i]
            // Zero has no entry in logTable, so a zero location is rejected.
            if (location == 0) {
                throw IllegalArgumentException()
            }
            // Locations count back from the end of the word, so the untrimmed received length is
            // used and dropped leading zeros do not shift the index. With size 10 and
            // logTable[location] = 3, index 6 is corrected. A log value above lastIndex makes
            // position negative and throws.
            val position: Int = lastIndex - field.logTable[location]
            if (position < 0) {
                throw ReedSolomonException("Bad error location")
            }
            received[position] = received[position] xor errorMagnitudes[i]
        }
        return errorLocations.size
    }

    override fun indexOfItem(item: Any): Int {
        val item2 = item as ListItem
        // Lookup uses the key of the wrapped value, not the ListItem itself.
        return (target as LanguageAdapter).indexOfItem(item2.wrapped.key())
    }


    override fun onHolderBound(holder: ModuleViewHolder) {
        (target as HWS019WRF_V2ControllerListFragment).moduleTouchHelper.bindHolder(holder)
    }

    override fun onAction(actionId: Int) {
        when (kind) {
            10 -> {
                val controllerListFragment =
                    target as HWS019WRF_V2ControllerListFragment
                val mainDevice = controllerListFragment.mainDevice
                // enabled must be exactly 1. Otherwise the disabled hint is shown and nothing
                // changes.
                if (mainDevice == null || mainDevice.enabled == null || mainDevice.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else if (controllerListFragment.selectedModules.size <= actionId || actionId < 0) {
                    return
                } else {
                    // A placeholder with pCode 0 is inserted at maxModules + 1 and swapped with
                    // actionId, so the chosen module moves there and the placeholder takes its
                    // slot. With maxModules 3 and actionId 1, indices 1 and 4 swap. The list needs
                    // at least maxModules + 1 entries, or add throws.
                    controllerListFragment.selectedAdapter.list.add(
                        controllerListFragment.maxModules + 1,
                        ModuleBean(pCode = 0))
                    Collections.swap(controllerListFragment.selectedAdapter.list,
                        actionId,
                        controllerListFragment.maxModules + 1)
                    controllerListFragment.selectedAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun create(): Any {
        val helper = target as f_2
        return BleSession(helper.b as BleEventDispatcher, helper.c as ListenerHost)
    }

    @Suppress("UNCHECKED_CAST")
    override fun resumeContinuation(request: NetRequest, response: ResponseHolder) { val result: Result<Any> = Result.success(response); (target as Continuation<Any>).resumeWith(result) }
    @Suppress("UNCHECKED_CAST")
    override fun resumeWithException(request: NetRequest, throwable: Throwable) { val failure: Result<Any> = Result.failure(throwable); (target as Continuation<Any>).resumeWith(failure) }

    companion object {

        @JvmStatic
        fun obtainCollectionItemInfo(columnIndex: Int, columnSpan: Int, rowIndex: Int, rowSpan: Int, selected: Boolean, heading: Boolean): ActionDispatcher {
            val info = AccessibilityNodeInfo.CollectionItemInfo.obtain(
                columnIndex, columnSpan, rowIndex, rowSpan, selected, heading)
            return ActionDispatcher(info, 4)
        }
    }
}

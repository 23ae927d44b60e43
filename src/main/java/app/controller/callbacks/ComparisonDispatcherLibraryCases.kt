package app.controller.callbacks

import android.view.View
import android.widget.FrameLayout
import app.frame.TimestampedValue
import app.ui.adapter.CountryAdapter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanMW
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean
import com.facebook.react.bridge.DynamicFromMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.B0_2
import compat.WindowInsetsCompat2
import coroutines.CombinedContext
import coroutines.ContextElement
import coroutines.ContinuationInterceptor
import coroutines.CoroutineContext
import coroutines.EmptyCoroutineContext

// R8 leftover of library internals moved verbatim out of ComparisonDispatcher: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class ComparisonDispatcherLibraryCases(val type: Int) : (Any?, Any?) -> Any? {
    public override fun invoke(a: Any?, b: Any?): Any? {
        // Every branch casts a and b without checking, so passing arguments of the wrong type
        // throws ClassCastException.
        when (type) {
            3 -> {
                val paramName = a as ReadableMap
                val key = b as String
                // Types 3 to 10 each read the value at key b from map a, each with a different
                // DynamicFromMap function.
                return DynamicFromMap.b(paramName, key)
            }
            4 -> {
                val paramName = a as ReadableMap
                val key = b as String
                return DynamicFromMap.g(paramName, key)
            }
            5 -> {
                val paramName = a as ReadableMap
                val key = b as String
                return DynamicFromMap.c(paramName, key)
            }
            6 -> {
                val paramName = a as ReadableMap
                val key = b as String
                return DynamicFromMap.f(paramName, key)
            }
            7 -> {
                val paramName = a as ReadableMap
                val key = b as String
                return DynamicFromMap.d(paramName, key)
            }
            8 -> {
                val paramName = a as ReadableMap
                val key = b as String
                return DynamicFromMap.e(paramName, key)
            }
            9 -> {
                val paramName = a as ReadableMap
                val key = b as String
                return DynamicFromMap.a(paramName, key)
            }
            10 -> {
                val paramName = a as ReadableMap
                val key = b as String
                return DynamicFromMap.h(paramName, key)
            }
            11 -> {
                // 将窗口边距设置为视图的外边距
                val view = a as View
                val insets = b as WindowInsetsCompat2
                val s = insets.impl.getInsets(647)
                // This cast requires the view to sit in a FrameLayout; any other layout params
                // type throws.
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                layoutParams.setMargins(
                    s.left,
                    s.top,
                    s.right,
                    s.bottom
                )
                // CONSUMED is returned rather than the incoming insets.
                return WindowInsetsCompat2.CONSUMED
            }
            12 -> {
                val paramName = a as View
                val key = b as View
                // A null result counts as 0. The sign of the difference gives the order.
                val i = B0_2.a(paramName) ?: 0
                val i2 = B0_2.a(key) ?: 0
                return i - i2
            }
            13 -> {
                // 用逗号拼接上下文元素的字符串
                val strSeparator = a as String
                val elements = b as ContextElement
                // With an empty accumulator the element stands alone. For example, "" with A gives
                // "A", then "A" with B gives "A, B".
                return if (strSeparator.isEmpty()) elements.toString() else "$strSeparator, $elements"
            }
            14 -> {
                // 拼接上下文元素
                val plusContext = a as CoroutineContext
                val plusElement = b as ContextElement
                // Removing any element with the same key first means the new element replaces it
                // instead of sitting beside it.
                var combined: CoroutineContext = plusContext.minusKey(plusElement.key)
                if (combined === EmptyCoroutineContext) {
                    combined = plusElement
                } else {
                    // When there is a ContinuationInterceptor, it is taken out and always put back
                    // in the first slot of the outermost CombinedContext.
                    val interceptor = combined.get(ContinuationInterceptor.Key) as ContinuationInterceptor?
                    if (interceptor == null) {
                        combined = CombinedContext(plusElement, combined)
                    } else {
                        val left = combined.minusKey(ContinuationInterceptor.Key)
                        combined = if (left === EmptyCoroutineContext) {
                            // Once the interceptor is removed, nothing else remains, so the result
                            // is just the interceptor paired with the new element.
                            CombinedContext(interceptor, plusElement)
                        } else {
                            CombinedContext(interceptor, CombinedContext(plusElement, left))
                        }
                    }
                }
                return combined
            }
            15 -> {
                // 利用 timestamp 属性比较 TimestampedValue
                val tv1 = a as TimestampedValue
                val tv2 = b as TimestampedValue
                // Only the sign of the time difference is returned, so the result is always -1, 0
                // or 1.
                return java.lang.Long.signum(tv1.time - tv2.time)
            }
        }
        throw IllegalArgumentException("Unknown type: $type")
    }
}

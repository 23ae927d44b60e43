// Stand-in for react-native-linear-gradient's view manager (the library is not served). It registers
// the "BVLinearGradient" component as a view whose background is a linear gradient of the "colors"
// prop, drawn from top to bottom.
package com.BV.LinearGradient

import android.graphics.drawable.GradientDrawable
import android.view.View
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class LinearGradientManager : SimpleViewManager<View>() {
    override fun getName(): String = "BVLinearGradient"

    override fun createViewInstance(reactContext: ThemedReactContext): View = View(reactContext)

    @ReactProp(name = "colors")
    fun setColors(view: View, colors: ReadableArray?) {
        if (colors == null || colors.size() == 0) return
        val values = IntArray(colors.size()) { colors.getInt(it) }
        view.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, if (values.size == 1) intArrayOf(values[0], values[0]) else values)
    }
}

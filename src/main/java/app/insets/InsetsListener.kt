/*
 * Adapts a single listener to three inset handlers and picks one by the kind fixed at
 * construction. Kind 0 compares and caches inset pairs on a ViewWrapper, kind 1 hands the insets
 * to a SearchView, and any other value forwards them to a React Native safe-area view. The target
 * must match the type its kind expects, or the cast throws ClassCastException. The listener
 * returns whatever the chosen handler returns.
 */
package app.insets

import z.H0
import g.x_2
import app.bundle.BundleUtils

import android.view.View

import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.views.safeareaview.ReactSafeAreaView
import com.google.android.material.search.SearchView

class InsetsListener(@JvmField val target: Any, @JvmField val kind: Int) : x_2 {

    override fun b(
        view: View,
        insets: H0
    ): H0 = when (kind) {
        0 -> insets.applyCutoutListener(target as ViewWrapper)
        1 -> (target as SearchView).applyAppbarListener(insets)
        else -> insets.applySafeAreaListener(target as ReactSafeAreaView)
    }

    private fun H0.applySafeAreaListener(safeAreaView: ReactSafeAreaView): H0 {
        val insets = a.f(647)

        val stateWrapper = safeAreaView.b

        // With a state wrapper, the four edges are pushed as a map of doubles, each converted
        // through P5.b_2.C. Without one, the update is posted to the native modules queue thread
        // instead.
        if (stateWrapper != null) {
            val map = WritableNativeMap()
            map.putDouble("left", P5.b_2.C(insets.a.toDouble()))
            map.putDouble("top", P5.b_2.C(insets.b.toDouble()))
            map.putDouble("bottom", P5.b_2.C(insets.d.toDouble()))
            map.putDouble("right", P5.b_2.C(insets.c.toDouble()))
            stateWrapper.updateState(map)
        } else {
            val context = safeAreaView.a
            context.runOnNativeModulesQueueThread(X5.e_2(safeAreaView, insets, context))
        }

        // This path returns H0.b rather than the incoming insets.
        return H0.b
    }


    private fun H0.applyCutoutListener(wrapper: ViewWrapper): H0 {
        val groups = wrapper.groups
        val impl = a
        val cutoutInsets = w1.b_2.b(impl.f(519), impl.f(64))
        val fullInsets = w1.b_2.b(impl.g(519), impl.g(64))
        // The stored pair changes only when either value differs, so a repeat of identical insets
        // does no work.
        if (cutoutInsets != wrapper.cutoutInsets || fullInsets != wrapper.fullInsets) {
            wrapper.cutoutInsets = cutoutInsets
            wrapper.fullInsets = fullInsets
            for (i in groups.size - 1 downTo 0) {
                val entries = (groups[i] as EntryGroup).entries
                val last = entries.size - 1
                if (last >= 0) {
                    throw BundleUtils.indexOutOfBounds(last, entries)
                }
            }
        }
        return this
    }

    private fun SearchView.applyAppbarListener(insets: H0): H0 {
        SearchView.e(this, insets)
        return insets
    }
}

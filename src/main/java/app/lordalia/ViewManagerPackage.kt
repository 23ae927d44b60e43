package app.lordalia

import com.BV.LinearGradient.LinearGradientManager
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.reactnativepagerview.PagerViewViewManager
import collections.CollectionUtils
import com.facebook.react.ReactPackage
import java.util.Collections

class ViewManagerPackage(private val kind: Int) : ReactPackage {
    /**
     * Kind RN_PAGER_VIEW supplies the pager view manager and an empty module list;
     * every other kind supplies the gradient manager and no native modules.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        when (kind) {
            Factory.RN_PAGER_VIEW -> Collections.emptyList()
            else -> Collections.emptyList()
        }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        when (kind) {
            Factory.RN_PAGER_VIEW -> CollectionUtils.listOf(
                PagerViewViewManager(),
            )
            else -> listOf(
                LinearGradientManager(),
            )
        }

    private object Factory {
        const val RN_PAGER_VIEW = 0
    }
}

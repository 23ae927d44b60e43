/*
 * Builds and caches the React Native host that runs a screen's JS bundle, and formats colors as
 * hex strings. getReactHost asks the overridable createReactHost and keeps the first non-null
 * result. Subclasses can call buildReactHost, which passes their context, packages and asset path
 * to the companion factory that wires the bundle loader, Hermes runtime, error handler and Fabric
 * components together.
 */
package app.mvp

import android.content.Context
import android.graphics.Color
import app.device.DeviceResponseHandler
import app.react.BaseDelegate
import com.lorrotor.ralnolix.base.BaseRnActivity
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.common.annotations.FrameworkAPI
import com.facebook.react.common.annotations.UnstableReactNativeAPI
import com.facebook.react.defaults.DefaultComponentsRegistry
import com.facebook.react.defaults.DefaultReactHostDelegate
import com.facebook.react.defaults.DefaultTurboModuleManagerDelegate
import com.facebook.react.fabric.ComponentFactory
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.hermes.HermesInstance
import java.util.ArrayList
import java.util.Locale

open class ReactActivityDelegate(activity: BaseRnActivity) : BaseDelegate(activity) {

    /**
     * Stays null until createReactHost returns a host; a null result is asked for again on the
     * next getReactHost call.
     */
    private var host: ReactHost? = null

    /** The host the screen's bundle runs in, made once by createReactHost. */
    override fun getReactHost(): ReactHost? = host ?: createReactHost()?.also { host = it }

    /** A screen's delegate makes its host here, from its packages and bundle. */
    open fun createReactHost(): ReactHost? = null

    /**
     * Same as the companion createReactHost with this delegate passed in.
     */
    fun buildReactHost(context: Context, rePack: ArrayList<ReactPackage>, jsBundleAssetPath: String): ReactHostImpl =
        createReactHost(this, context, rePack, jsBundleAssetPath)

    companion object {
        // Formats a color as upper-case RRGGBB hex.
        @JvmStatic
        fun toHexColor(color: Int): String {
            // Alpha is dropped; for 0xFF0A0B0C red, green and blue are 10, 11 and 12, giving a, b
            // and c, each padded to two digits and upper-cased to 0A0B0C.
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            val hexColor = red.toString(16)
            val redHex = if (hexColor.length == 1) "0" + hexColor else hexColor
            val hexColor2 = green.toString(16)
            val greenHex = if (hexColor2.length == 1) "0" + hexColor2 else hexColor2
            val hexColor3 = blue.toString(16)
            val rgbHex = redHex + greenHex + (if (hexColor3.length == 1) "0" + hexColor3 else hexColor3)
            return rgbHex.uppercase(Locale.ENGLISH)
        }

        @OptIn(UnstableReactNativeAPI::class, FrameworkAPI::class)
        @JvmStatic
        fun createReactHost(delegate: ReactActivityDelegate, context: Context, rePack: ArrayList<ReactPackage>, jsBundleAssetPath: String): ReactHostImpl {
            val dev = DeviceResponseHandler(16)
            val bundleLoader = JSBundleLoader.createAssetLoader(context, "assets://" + jsBundleAssetPath, true)
            val jsRuntimeReactDelegateBuilder = DefaultTurboModuleManagerDelegate.Builder()
            val hermesInstance = HermesInstance(false)
            // "index" is the JS entry module resolved inside the bundle loaded from the assets
            // path.
            // dev rethrows whatever the JS runtime reports; no bindings are installed.
            @Suppress("UNCHECKED_CAST")
            val hostDelegate = DefaultReactHostDelegate("index", bundleLoader, rePack, hermesInstance, null, dev as (Exception) -> Unit, jsRuntimeReactDelegateBuilder)
            val componentFactory = ComponentFactory()
            // Registers the default Fabric components on the factory before the host is built with
            // it.
            DefaultComponentsRegistry.register(componentFactory)
            return ReactHostImpl(context, hostDelegate, componentFactory, false, false)
        }
   }
}

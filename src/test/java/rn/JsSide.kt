package rn

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JSBundleLoaderDelegate
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptContextHolder
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UIManager
import com.facebook.react.common.annotations.UnstableReactNativeAPI
import com.facebook.react.runtime.ReactHostDelegate
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder
import com.lorrotor.ralnolix.base.BaseRnActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import device.DeviceHome
import stubserver.StubServer
import testkit.openHomeCardPage
import java.lang.reflect.Proxy

/** The RN panel of the seeded home's pump ("Well pump", HTP115FRF), opened from its home card. */
fun openWellPumpPanel(server: StubServer): RnActivity {
    val main = DeviceHome.open(server, """{"model":"HTP115FRF","modelCode":33,"productCode":33,"portNumber":1,"isMainDevice":false}""",
        """{"addr":2,"sid":"s2","did":"p2","pcode":33,"modelCode":33,"name":"Well pump","model":"HTP115FRF","softVer":"1",
        "portDescribe":"","param":"","style":"","function":"","portNumber":1}""", mapOf())
    return openHomeCardPage(main, "Well pump") as RnActivity
}

/**
 * The JS side of a panel, played by the test since the stand-in runtime runs no bundle: the native modules
 * are made by the packages the activity's React host holds, calls reach them with JS values as the bridge
 * hands them over (numbers, strings, maps, callbacks), and the events the app emits to JS are kept.
 */
@OptIn(UnstableReactNativeAPI::class)
class JsSide(val activity: BaseRnActivity) : ReactApplicationContext(activity) {
    val events = mutableListOf<Pair<String, Any?>>()
    private val hostDelegate = ReactHostImpl::class.java.getDeclaredField("reactHostDelegate")
        .apply { isAccessible = true }.get(activity.mDelegate.reactHost) as ReactHostDelegate
    private val modules = mutableMapOf<String, NativeModule>()

    init {
        onHostResume(activity)
    }

    /** The script the host loads: the asset path its bundle loader hands to the runtime. */
    fun bundlePath(): String = hostDelegate.jsBundleLoader.loadScript(
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(JSBundleLoaderDelegate::class.java)) { _, _, _ -> null } as JSBundleLoaderDelegate)

    /** NativeModules[module][method](...args) with JS numbers as Double, objects as maps, functions as lambdas. */
    fun call(module: String, method: String, vararg args: Any?) {
        val target = getNativeModule(module) ?: error("no native module $module")
        val m = target.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        val converted = m.parameterTypes.mapIndexed { i, type ->
            val a = args[i]
            when {
                a is Number && type == Int::class.javaPrimitiveType -> a.toInt()
                a is Number && type == Double::class.javaPrimitiveType -> a.toDouble()
                a is Map<*, *> -> JavaOnlyMap().apply { a.forEach { (k, v) -> putDynamic(this, k as String, v) } }
                a is Function1<*, *> -> com.facebook.react.bridge.Callback { values -> @Suppress("UNCHECKED_CAST") (a as (Array<out Any?>) -> Unit)(values) }
                else -> a
            }
        }
        m.invoke(target, *converted.toTypedArray())
    }

    private fun putDynamic(map: JavaOnlyMap, key: String, v: Any?) = when (v) {
        null -> map.putNull(key)
        is Number -> map.putDouble(key, v.toDouble())
        is Boolean -> map.putBoolean(key, v)
        else -> map.putString(key, v.toString())
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(jsInterface)) { _, m, a ->
            if (m.name == "emit") events += (a[0] as String) to a.getOrNull(1)
            null
        } as T

    /** As the runtime looks a module up: a lazy package makes it by name, an older one makes all its modules. */
    override fun getNativeModule(moduleName: String): NativeModule? = modules.getOrPut(moduleName) {
        hostDelegate.reactPackages.firstNotNullOfOrNull { p ->
            if (p is BaseReactPackage) p.getModule(moduleName, this) else p.createNativeModules(this).firstOrNull { it.name == moduleName }
        } ?: return null
    }
    override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>): T? = modules.values.filterIsInstance(nativeModuleInterface).firstOrNull()
    override fun <T : NativeModule> hasNativeModule(nativeModuleInterface: Class<T>) = getNativeModule(nativeModuleInterface) != null
    override fun getNativeModules(): Collection<NativeModule> = modules.values
    override fun getCatalystInstance(): CatalystInstance = throw UnsupportedOperationException("bridgeless")
    override fun hasActiveCatalystInstance() = false
    override fun hasActiveReactInstance() = true
    override fun hasCatalystInstance() = false
    override fun hasReactInstance() = true
    override fun destroy() {}
    override fun handleException(e: Exception) = throw e
    override fun isBridgeless() = true
    override fun getJavaScriptContextHolder(): JavaScriptContextHolder? = null
    override fun getJSCallInvokerHolder(): CallInvokerHolder? = null
    override fun getFabricUIManager(): UIManager? = null
    override fun getSourceURL(): String = bundlePath()
    override fun registerSegment(segmentId: Int, path: String, callback: com.facebook.react.bridge.Callback) {}
}

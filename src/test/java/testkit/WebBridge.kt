package testkit

import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.URL
import java.util.concurrent.TimeUnit

/** What the page's script does: call a method of the bridge the page's host registered as "ralnolixObject". */
fun callBridge(webView: WebView, method: String, vararg args: Any): Any? {
    val bridge = shadowOf(webView).getJavascriptInterface("ralnolixObject")
    val m = bridge.javaClass.methods.single { it.name == method && it.isAnnotationPresent(JavascriptInterface::class.java) }
    return m.invoke(bridge, *args).also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
}

/** The page the web view loaded, from the server: it talks to the app through the bridge; no "reload" box over it. */
fun assertServedPage(webView: WebView, url: String) {
    assertEquals(url, shadowOf(webView).lastLoadedUrl)
    assertTrue(URL(url).readText().contains("ralnolixObject"))
    assertNoErrorBox(webView)
}

/** The web page's error box (its hint and reload button) is not shown. */
fun assertNoErrorBox(webView: WebView) {
    for (id in listOf(com.lorrotor.ralnolix.R.id.btn_reload, com.lorrotor.ralnolix.R.id.btn_webLoad_reload))
        assertTrue("error box shown", webView.rootView.findViewById<android.view.View>(id)?.isShown != true)
}

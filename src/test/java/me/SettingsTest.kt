package me

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.bean.LanguageBean
import app.util2.StringKey
import app.util2.AppUtils
import app.util2.LocaleText
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.LanguageFragment
import com.lorrotor.ralnolix.ui.fragment.MeFragment
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import stubserver.StubServer
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Job 28: Me > Settings > Language lists the server's languages; picking the second downloads its pack and the texts change. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer(0).start()
        StartLauncher.seed(server)
        server.addLanguage("de", "Deutsch", 1, 1, 3)
        val keys = StringKey.values().map { it.name.lowercase(Locale.ENGLISH) }
        server.addLanguagePack("de", StubServer.textsFromKeys(keys) + ("settings_language" to "Sprache"))
        System.setProperty("ralnolix.baseUrl", server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(what + " " + server.requests(), cond())
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    fun pickingSecondLanguageLoadsItsPack() {
        // Signed in as the login screen does it: the language is saved on the user's account.
        server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        var signedIn = false
        Business.login("ann@example.com", "secret12", { signedIn = true }, { throw it })
        waitFor("sign-in") { signedIn }
        LocaleText.loadTexts { } // what the splash does at start
        val intent = QMUIFragmentActivity.intentOf(RuntimeEnvironment.getApplication(), WebActivity::class.java, MeFragment::class.java, null)
        val controller = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        val activity = controller.get()
        ShadowLooper.idleMainLooper()
        Thread.sleep(600) // the app drops a click that comes within 500 ms of the last one (an earlier test's too)
        activity.findViewById<View>(R.id.rlSettings).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the page's enter animation
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        Thread.sleep(600) // the app drops a click that comes within 500 ms of the last one
        settings.requireView().findViewById<View>(R.id.rl_language).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<LanguageFragment>().single()
        waitFor("language list") { page.languageList.size == 2 }
        val list = page.requireView().findViewById<ListView>(R.id.set_language_itemListview)
        val de = page.languageList.indexOfFirst { (it as LanguageBean).code == "de" }
        list.performItemClick(list, de, de.toLong())
        waitFor("German pack") { server.requests().contains("GET /lang/text_de.json") }
        waitFor("German texts loaded") { LocaleText.getText(StringKey.SETTINGS_LANGUAGE) == "Sprache" }
        waitFor("German title") { texts(controller.get().window.decorView).contains("Sprache") }
    }
}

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
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.LanguageFragment
import com.lorrotor.ralnolix.ui.fragment.MeFragment
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import stubserver.StubServer
import testkit.awaitTrue
import testkit.storeSignIn
import testkit.tap
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Me > Settings > Language lists the server's languages; picking the second downloads its pack and the texts change. */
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

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    fun pickingSecondLanguageLoadsItsPack() {
        // Signed in as the login screen does it: the language is saved on the user's account.
        server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        storeSignIn("ann@example.com", "secret12")
        LocaleText.loadTexts { } // what the splash does at start
        val intent = QMUIFragmentActivity.intentOf(RuntimeEnvironment.getApplication(), WebActivity::class.java, MeFragment::class.java, null)
        val controller = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        val activity = controller.get()
        ShadowLooper.idleMainLooper()
        tap(activity.findViewById(R.id.rlSettings))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the page's enter animation
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        tap(settings.requireView().findViewById(R.id.rl_language))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<LanguageFragment>().single()
        awaitTrue({ "language list " + server.requests() }) { page.languageList.size == 2 }
        val list = page.requireView().findViewById<ListView>(R.id.set_language_itemListview)
        val de = page.languageList.indexOfFirst { (it as LanguageBean).code == "de" }
        list.performItemClick(list, de, de.toLong())
        awaitTrue({ "German pack " + server.requests() }) { server.requests().contains("GET /lang/text_de.json") }
        awaitTrue({ "German texts loaded " + server.requests() }) { LocaleText.getText(StringKey.SETTINGS_LANGUAGE) == "Sprache" }
        awaitTrue({ "German title " + server.requests() }) { texts(controller.get().window.decorView).contains("Sprache") }
    }
}

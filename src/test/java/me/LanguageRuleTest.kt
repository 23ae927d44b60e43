package me

import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import stubserver.StubServer
import java.util.Locale

/** The start picks the language from the device locale: Chinese of Hong Kong (no script) gets traditional Chinese (zh-TW). */
@RunWith(RobolectricTestRunner::class)
class LanguageRuleTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer(0).start()
        StartLauncher.seed(server)
        val keys = StringKey.values().map { it.name.lowercase(Locale.ENGLISH) }
        server.addLanguage("zh-CN", "简体中文", 0, 0, 3)
        server.addLanguagePack("zh-CN", StubServer.textsFromKeys(keys) + ("login_guest" to "游客"))
        server.addLanguage("zh-TW", "繁體中文", 0, 0, 3)
        server.addLanguagePack("zh-TW", StubServer.textsFromKeys(keys) + ("login_guest" to "訪客"))
        System.setProperty("ralnolix.baseUrl", server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    fun hongKongChineseGetsTraditionalPack() {
        StartLauncher.runFromLauncher(3000)
        assertEquals("zh-TW", Business.language)
        assertTrue(server.requests().toString(), server.requests().contains("GET /lang/text_zh-TW.json"))
        assertEquals("訪客", LocaleText.getText(StringKey.LOGIN_GUEST))
    }
}

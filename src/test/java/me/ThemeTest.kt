package me

import android.view.View
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.ThemeSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.openMeTab
import testkit.tap

/** Me > Settings > Theme: picking the third theme marks it and puts its style on the screen. */
@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun pickingThirdThemeMarksAndAppliesIt() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val activity = StartLauncher.runFromLauncher(3000) as MainActivity
        val me = openMeTab(activity)
        tap(me.requireView().findViewById(R.id.rlSettings))
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        tap(settings.rlTheme)
        val theme = activity.supportFragmentManager.fragments.filterIsInstance<ThemeSettingsFragment>().single()
        assertEquals("Settings theme settings", theme.tvTitle.text.toString())
        assertEquals(View.VISIBLE, theme.ivSelected1.visibility)

        tap(theme.tlTheme3)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
            listOf(theme.ivSelected1, theme.ivSelected2, theme.ivSelected3, theme.ivSelected4, theme.ivSelected5).map { it.visibility })
        assertEquals(R.style.AppTheme_e3, activity.themeResId)
    }
}

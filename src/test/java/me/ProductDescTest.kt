package me

import android.view.View
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.AboutFragment
import com.lorrotor.ralnolix.ui.fragment.ProductDescFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.assertServedPage
import testkit.awaitFragment
import testkit.callBridge
import testkit.openMeTab
import testkit.tap

/** Me > About > product introduction (switched on in the shipped UIConfig) opens the server's product page, which titles it through its bridge. */
@RunWith(RobolectricTestRunner::class)
class ProductDescTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun aboutOpensProductPage() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val activity = StartLauncher.runFromLauncher(3000) as MainActivity
        tap(openMeTab(activity).requireView().findViewById<View>(R.id.rlAbout))
        val about = awaitFragment<AboutFragment>(activity) { StartLauncher.describe(activity) }
        assertTrue(about.rlProductDesc.isShown)

        tap(about.rlProductDesc)
        val page = awaitFragment<ProductDescFragment>(activity) { StartLauncher.describe(activity) }
        assertServedPage(page.wvProduct, Business.productUrl)
        callBridge(page.wvProduct, "setTitle", "Product description")
        assertEquals("Product description", page.tvTitle.text.toString())
    }
}

package home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.idle
import testkit.tap

/** Without Google Play services the location page takes the phone's position, and the owner saves it as the home's. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun ownerSavesThePhonePosition() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.locationLayout)
        val page = top(main) as GoogleMapFragment
        tap(page.btnSync)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        idle(300)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm))
        idle(1000)

        val home = server.homes(uid)[0].asJsonObject
        assertEquals(StartLauncher.describe(main), 52520000, home.get("lat").asInt)
        assertEquals(13405000, home.get("lon").asInt)
        assertEquals(1, home.get("config").asString.toInt(16) and 1)
    }
}

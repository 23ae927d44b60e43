package sensor

import android.app.Activity
import android.widget.TextView
import com.lorrotor.ralnolix.R
import android.widget.ListView
import app.util2.SoilTypeCache
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSoilTypeFragment
import android.widget.ImageView
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSettingsFragment
import device.DeviceHome
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.lastOpenedCardPage
import testkit.tapEachWhenShown
import testkit.SeededHome
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.tap

/** The HCS021FRF sensor's card opens its page (SecondSensorFragment) with the temperature, humidity and light the server holds; its settings save the soil type picked. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class SecondSensorPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun secondSensorPageShowsItsReadings() {
        val server = stub.server
        // 23.5 °C (743 tenths of a °F), 61 %, light 12340 (shown in tens: 1234).
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"s1","pcode":72,"modelCode":72,"name":"Lawn probe","model":"HCS021FRF","portNumber":1}""", mapOf("D01" to "1;743,61,G=12340")), "Lawn probe")

        assertTrue(page.supportFragmentManager.fragments.any { it is SecondSensorFragment })
        assertEquals(listOf("23", ".5", "61", "1234"), texts(page,
            R.id.tv_big_temper, R.id.tv_small_temper, R.id.tv_big_relative_humidity, R.id.tv_big_light))
    }

    /** Its settings' soil-type row opens the soil types the server's dictionary lists. */
    @Test
    fun soilTypePageListsTheServersSoilTypes() {
        val server = stub.server
        server.setDictSection("soilType", """[{"param":"010000000000000000000000"},{"param":"020000000000000000000000"}]""")
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"s1","pcode":72,"modelCode":72,"name":"Lawn probe","model":"HCS021FRF","portNumber":1,"softVer":"51"}""",
            mapOf(), gateway = ",\"softVer\":\"1.3.1019\""), "Lawn probe")
        tapEachWhenShown(page, R.id.btn_settings, R.id.rl_second_sensor_settings_soil_type)
        awaitFragment<SecondSensorSoilTypeFragment>(page) { StartLauncher.describe(page) }
        // Two rows, each with its check icon, and the hint below them.
        val list = page.findViewById<ListView>(R.id.sensor_soil_type_list)
        assertEquals(StartLauncher.describe(page), 3, list.childCount)
        assertTrue((0..1).all { list.getChildAt(it).findViewById<ImageView>(R.id.image).drawable != null })
        lastOpenedCardPage.pause().stop().destroy() // closed: its pages stop taking the next test's device updates
    }

    @Test
    fun soilTypePickedIsSavedAtTheServer() {
        val server = stub.server
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"sid":"s1","did":"s1","pcode":72,"modelCode":72,"name":"Lawn probe","model":"HCS021FRF","portNumber":1,"softVer":"51",
            "param":"00,${SoilTypeCache.defaultSoilTypes[0].param},00,00,00"}""", mapOf("D01" to "1;743,61,G=12340")), "Lawn probe")
        tap((page.supportFragmentManager.fragments.last() as SecondSensorFragment).btnSettings)
        tap((page.supportFragmentManager.fragments.last() as SecondSensorSettingsFragment).rlSoilType)
        val soil = page.supportFragmentManager.fragments.last() as SecondSensorSoilTypeFragment
        val list = soil.requireView().findViewById<ListView>(R.id.sensor_soil_type_list)
        list.performItemClick(null, 2, 2L)
        tap(soil.requireView().findViewById(R.id.iv_save))

        val picked = SoilTypeCache.defaultSoilTypes[2].param
        awaitTrue({ server.requests() }) { server.device(SeededHome.mid)!!.getAsJsonArray("subDevices")[0].asJsonObject["param"].asString.split(",")[1] == picked }
        awaitTrue({ "soil page closed" }) { page.supportFragmentManager.fragments.last() is SecondSensorSettingsFragment }
        // Back to the sensor page: the settings page stops listening for the device's updates.
        tap((page.supportFragmentManager.fragments.last() as SecondSensorSettingsFragment).btnBack)
    }

    private fun texts(page: Activity, vararg ids: Int): List<String> = ids.map { page.findViewById<TextView>(it).text.toString() }
}

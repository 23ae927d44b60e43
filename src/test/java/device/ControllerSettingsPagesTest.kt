package device

import android.view.View
import android.widget.ListView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.BindingSoilSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.lorrotor.ralnolix.ui.fragment.device.StopWateringHumidityFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.tap

/** A valve's settings bind a soil sensor to the port and stop watering at a chosen soil humidity; the start-watering page opens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ControllerSettingsPagesTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun soilSensorIsBoundAndStopHumiditySaved() {
        val main = DeviceHome.open(stub.server, """{"model":"HTV103FRF","modelCode":31,"productCode":31,"portNumber":1,"isMainDevice":false},
            {"model":"HCS021FRF","modelCode":72,"productCode":72,"portNumber":1,"isMainDevice":false}""",
            """{"addr":2,"sid":"s2","did":"v2","pcode":31,"modelCode":31,"name":"Bed valve","model":"HTV103FRF","softVer":"1",
            "portDescribe":"","param":"58020a001e0000000000000000d7","style":"","function":"","portNumber":1},
            {"addr":3,"sid":"s3","did":"h3","pcode":72,"modelCode":72,"name":"Bed sensor","model":"HCS021FRF","softVer":"1",
            "portDescribe":"","param":"","style":"","function":"","portNumber":1}""", mapOf("D02" to "1,0,0;0,0,0,0,0"))
        val page = openDeviceCard(main, "Bed valve")
        val controller = page.supportFragmentManager.fragments.first() as ControllerFragment
        tap(controller.requireView().findViewById(R.id.more_button))
        val settings = awaitFragment<ControllerSettingsFragment>(page) { StartLauncher.describe(page) }
        assertEquals(View.GONE, settings.rlStopIrrHum1.visibility)

        tap(settings.rlSoilHygr1)
        val bind = awaitFragment<BindingSoilSensorFragment>(page) { StartLauncher.describe(page) }
        val list = bind.requireView().findViewById<ListView>(R.id.soil_sensor_list)
        assertEquals("Bed sensor", bind.sensorList[1].name)
        Thread.sleep(510)
        list.performItemClick(list.getChildAt(1), 1, 1)
        // Back on the settings page, the stop humidity row shows once a sensor is bound.
        awaitTrue({ StartLauncher.describe(page) }) { settings.isResumed && settings.rlStopIrrHum1.visibility == View.VISIBLE }

        tap(settings.rlStopIrrHum1)
        val stop = awaitFragment<StopWateringHumidityFragment>(page) { StartLauncher.describe(page) }
        stop.slider.setCurrentProgress(40)
        tap(stop.btnSave)
        awaitTrue({ StartLauncher.describe(page) }) { settings.isResumed && settings.tvStopIrrHum1.text.toString() == "40%" }
        // The start-watering page opens too and goes back.
        tap(settings.rlStartIrrHum1)
        val start = awaitFragment<StartWateringHumidityFragment>(page) { StartLauncher.describe(page) }
        assertEquals("10Time minute s", start.tvDuration.text.toString())
        tap(start.btnBack)
        awaitTrue({ StartLauncher.describe(page) }) { settings.isResumed }

        tap(settings.btnSave)
        // Sensor address 3 and humidity 40 (0x28) in the port record.
        awaitTrue({ stub.server.requests() }) { Business.getSubDevice(SeededHome.mid, 2)!!.param == "58020a001e00" + "03" + "28" + "00000000" + "00d7" }
    }
}

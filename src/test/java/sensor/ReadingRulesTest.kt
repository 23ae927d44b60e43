package sensor

import com.google.gson.Gson
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.WarningBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules the sensor pages rest on: raw readings to shown values, the home's unit switches, warning thresholds. */
@RunWith(RobolectricTestRunner::class)
class ReadingRulesTest {
    private fun home(unit: String) {
        Business.mHome = Gson().fromJson("""{"hid":"h1","homeName":"Lakeside","unit":"$unit"}""", Home::class.java)
    }

    private fun panel(pCode: Int, status: String) = DevicePanel("m_1", "s", null, 1, 1, pCode, "", pCode, null, status)

    @Test
    fun temperatureFollowsTheHomesUnitAndKeepsSentinels() {
        home("00")
        assertEquals(25.0f, panel(71, "1;770,55").displayTemperature, 0.001f)
        assertEquals(55, panel(71, "1;770,55").humidity)
        assertEquals(-1, panel(71, "1;770,255").humidity)
        assertEquals(32767f, panel(71, "1;32767,55").displayTemperature)
        assertEquals(5000f, panel(71, "0;32766,55").displayTemperature)
        home("02") // bit 1: Fahrenheit
        assertEquals(77.0f, panel(71, "1;770,55").displayTemperature, 0.001f)
    }

    @Test
    fun flowAndUsageFollowTheHomesVolumeUnit() {
        home("00")
        assertEquals(12.5f, panel(80, "1;0,125,0,0,0,0,35,532").getWaterRealSpeed())
        assertEquals(53.2f, panel(80, "1;0,125,0,0,0,0,35,532").totalWaterUsage)
        home("10") // bit 4: gallons
        assertEquals(3.3f, panel(80, "1;0,125,0,0,0,0,35,532").getWaterRealSpeed())
        assertEquals(14.1f, panel(80, "1;0,125,0,0,0,0,35,532").totalWaterUsage)
        assertEquals(0f, panel(80, "1;0,1,0,0,0,0,35,532").getWaterRealSpeed())
    }

    @Test
    fun warningThresholdsAreKeptInFahrenheitAndSurviveTheParam() {
        home("00")
        val bean = WarningBean(isHighTempOn = true, isLowTempOn = true, isHighHumidityOn = true)
        bean.setHighTemp(31f, 0)
        bean.setLowTemp(-10f, 0)
        assertEquals(87.8f, bean.highTemp)
        // 87.8 °F and 14.0 °F as tenths, low byte first, then 80 % high humidity.
        assertEquals("0b6e038c0050", bean.warningParam)
        val back = WarningBean.getWarningBeanByParam(bean.warningParam)
        assertEquals(bean, back)
        assertEquals(31f, back.displayHighTemp, 0.01f)
        assertTrue(!WarningBean.getWarningBeanByParam("00").isHighTempOn)
    }

    @Test
    fun negativeFreezeThresholdSurvivesTheParam() {
        home("00")
        val bean = WarningBean(isFreezeOn = true)
        bean.setFreezeTemp(-30f, 0)
        assertEquals(-22f, bean.freezeTemp)
        // -22.0 °F is -220 tenths = 0xFF24, low byte first.
        assertEquals("0424ff", bean.warningParam)
        assertEquals(-22f, WarningBean.getWarningBeanByParam(bean.warningParam).freezeTemp, 0.01f)
    }
}

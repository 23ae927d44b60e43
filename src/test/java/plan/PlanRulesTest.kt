package plan

import com.google.gson.Gson
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.T4Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules plans rest on: their wire encoding, the days they run on, and the overlap that refuses a new plan. */
@RunWith(RobolectricTestRunner::class)
class PlanRulesTest {

    @Test
    fun planRecordKeepsItsScheduleOnTheWire() {
        val days = arrayOf(false, true, false, true, false, false, false) // Monday and Wednesday
        val plan = PlanBeanNew(hour = 8, minute = 30, duration = 90, repeatMode = PlanBeanNew.REPEAT_CUSTOM, repeatDay = days, port = 2)
        val record = PlanBeanNew.getParamByPlan(plan, false)
        // Flags byte: on (0x80) + Monday and Wednesday (0x0A); time and duration words little-endian.
        assertEquals("8a1e625a00", record)
        val back = PlanBeanNew.getPlansByParam("x,$record", 2)!!.single()
        assertEquals(listOf(true, 8, 30, 90, PlanBeanNew.REPEAT_CUSTOM, 2, 1), listOf(back.isTakeOn, back.hour, back.minute, back.duration, back.repeatMode, back.port, back.planIndex))
        assertTrue(days.contentEquals(back.repeatDay))
    }

    @Test
    fun planRunsOnlyOnItsDaysAndNotOnceItsTimeHasPassed() {
        val odd = PlanBeanNew(hour = 8, minute = 0, repeatMode = PlanBeanNew.REPEAT_ODD_DAY, port = 1)
        assertEquals(listOf(true, false, false), listOf(
            odd.canExecute(T4Date(0, 0, 7, 3, 5, 2026)), odd.canExecute(T4Date(0, 0, 7, 4, 5, 2026)), odd.canExecute(T4Date(0, 0, 9, 3, 5, 2026))))
        val even = PlanBeanNew(hour = 8, minute = 0, repeatMode = PlanBeanNew.REPEAT_EVEN_DAY, port = 1)
        assertEquals(listOf(false, true), listOf(even.canExecute(T4Date(0, 0, 7, 3, 5, 2026)), even.canExecute(T4Date(0, 0, 7, 4, 5, 2026))))
    }

    @Test
    fun aPlanOverlappingAnotherOnThePortIsRefused() {
        // A valve port with a daily plan at 06:30 for 600 s; BlePlanSettingsFragment refuses a plan
        // when the port's largest seasonal multiple with it falls below 100 %.
        val valve = Gson().fromJson("""{"addr":1,"sid":"501","pcode":31,"modelCode":269,"model":"HTV0535FRF","param":"00,809e495802","portNumber":1}""", SubDevice::class.java)
        val at0635 = PlanBeanNew(hour = 6, minute = 35, duration = 600, port = 1)
        val at0700 = PlanBeanNew(hour = 7, minute = 0, duration = 600, port = 1)
        assertTrue(valve.getPortMaxSeasonMultiple(1, at0635) < 100)
        assertTrue(valve.getPortMaxSeasonMultiple(1, at0700) >= 100)
    }

    @Test
    fun multiZonePlanKeepsEachZonesDurationOnTheWire() {
        val plan = MultiZonePlanBean(isTakeOn = true, zones = arrayListOf(1, 3), zoneDuration = arrayListOf(10, 25))
        val back = MultiZonePlanBean.getPlansByParam(MultiZonePlanBean.getParamByPlans(arrayListOf(plan)))!!.single()
        assertEquals(listOf(1, 3), back.zones)
        assertEquals(listOf(10, 25), back.zoneDuration)
    }
}

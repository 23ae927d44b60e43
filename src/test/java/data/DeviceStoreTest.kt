package data

import app.support.AppUtils
import com.google.gson.Gson
import com.lorrotor.ralnolix.bean.MainDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local database keeps a home's devices as the home list sends them: new ones stored, known ones updated, gone ones deleted. */
@RunWith(RobolectricTestRunner::class)
class DeviceStoreTest {
    private fun device(mid: String, name: String): MainDevice =
        Gson().fromJson(
            """{"mid":"$mid","hid":"other","did":"d$mid","iotId":"i$mid","productKey":"pk","deviceName":"n$mid","mac":"m$mid",
               "model":"HWG004WRF","name":"$name","param":"","modelCode":260,"pcode":26}""",
            MainDevice::class.java,
        )

    @Test
    fun savingAHomesDevicesStoresUpdatesAndDeletesByMid() {
        AppUtils.saveDevicesForHome("H1", arrayListOf(device("M1", "Gateway"), device("M2", "Timer")))
        val db = AppUtils.dbHelper!!
        assertEquals(listOf("Gateway", "Timer"), db.getDevicesByHid("H1").map { it.name }.sorted())

        AppUtils.saveDevicesForHome("H1", arrayListOf(device("M2", "Back timer")))

        val stored = db.getDevicesByHid("H1")
        assertEquals(listOf("M2" to "Back timer"), stored.map { it.mid to it.name })
        assertEquals("H1", stored.single().hid)
    }
}

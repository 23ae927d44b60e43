package home

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.DevicePanelAdapter
import app.util2.DeviceModelCache
import app.util2.GlobalModelCache
import com.google.gson.Gson
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Rule: the home card's builder follows the panel's pCode, model code and catalogue panel id. */
@RunWith(RobolectricTestRunner::class)
class CardTypeRuleTest {
    private fun model(code: Int, pCode: Int, name: String, main: Boolean) =
        """{"modelCode":$code,"productCode":$pCode,"model":"$name","displayModel":"$name","panelId":"$code","isMainDevice":$main,"portNumber":1}"""

    private fun panel(id: String, addr: Int, modelCode: Int, pCode: Int) = DevicePanel(id, id, "", addr, 1, modelCode, "", pCode, "", "", 0)

    /** The builder class the holder was made by (holders keep it in a field). */
    private fun builderOf(holder: RecyclerView.ViewHolder): String {
        var c: Class<*>? = holder.javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.type.simpleName.endsWith("HolderBuilder") }?.let { it.isAccessible = true; return it.get(holder).javaClass.simpleName }
            c = c.superclass
        }
        return holder.javaClass.simpleName
    }

    @Test
    fun cardBuilderFollowsPCodeModelCodeAndPanelId() {
        DeviceModelCache.saveModelCache("""{"version":"1","groupCodes":[],"groups":[],"modelCodes":[],"models":[
            ${model(339, 2, "HIC1200LT", true)},${model(307, 3, "HWG040WLBRF", true)},${model(313, 1, "HTP149W", true)},
            ${model(328, 74, "HCS596WB", true)},${model(260, 1, "HWG007WRF", true)},${model(35, 35, "HCS003FRF", false)}]}""")
        GlobalModelCache.reInit().blockingFirst()
        Business.deviceList.add(Gson().fromJson("""{"mid":"hub","name":"Hub","model":"HWG007WRF","pcode":1,"modelCode":260,
            "subDevices":[{"addr":1,"sid":"s1","pcode":78,"modelCode":78,"model":"HWS019WRF-V2","name":"Weather"}]}""", MainDevice::class.java))
        val expected = listOf(
            panel("lt", 0, 339, 2) to "339 HIC1200LTHolderBuilder", // by catalogue panel id
            panel("wlb", 0, 307, 3) to "3 HWG040WRFHolderBuilder", // by pCode
            panel("wb", 0, 328, 74) to "74 HCS596WBHolderBuilder",
            panel("tp", 0, 313, 1) to "313 HTP149WHolderBuilder", // by its own model code
            panel("hub", 0, 260, 1) to "77 WeatherStationViewHolderBuilder", // by its first sub-device's pCode
            panel("bare", 0, 260, 1) to "1 MainViewHolderBuilder",
            panel("odd", 0, 4242, 1) to "-1 MainViewHolderBuilder", // not in the catalogue
            panel("hub_2", 2, 35, 35) to "35 HCS003FRFHolderBuilder", // a sub-device by its pCode
            panel("hub_3", 3, 4343, 43) to "-2 SubViewHolderBuilder",
        )
        val adapter = DevicePanelAdapter(RuntimeEnvironment.getApplication(), ArrayList(), true)
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        list.layoutManager = GridLayoutManager(RuntimeEnvironment.getApplication(), 2)
        list.adapter = adapter
        adapter.setDevicePanelsWithPlaceholder(true, "hub", ArrayList(expected.map { it.first }))

        val chosen = (0 until adapter.itemCount).map { i ->
            val type = adapter.getItemViewType(i)
            "$type ${builderOf(adapter.onCreateViewHolder(list, type))}"
        }
        assertEquals(expected.map { it.second } + "-3 ImportantViewHolder", chosen)
    }
}

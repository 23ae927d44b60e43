package adddevice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.DeviceModelCache
import app.util2.GlobalModelCache
import app.util2.GlobalModelUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.ProductColumn
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import testkit.StubServerRule

/** Job 10: home "+" opens the product picker, listing the distributed products of the cached model JSON. */
@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    private fun model(code: Int, name: String, column: Int, main: Boolean, distributed: Boolean) =
        """{"modelCode":$code,"productCode":$code,"model":"$name","displayModel":"$name","isMainDevice":$main,
           "hasDistribution":$distributed,"productColumn":$column,"portNumber":0,"sort":$code}"""

    @Test
    fun plusShowsTheDistributedProducts() {
        // What the splash stores: the model JSON (kind 28), then read into the lists (kind 29), then the columns of the dictionary.
        val json = """{"version":"1","groupCodes":[],"groups":[],"modelCodes":[],"models":[
            ${model(260, "HUB-A", 1, true, true)},${model(31, "VALVE-B", 2, false, true)},${model(71, "HIDDEN-C", 2, false, false)}]}"""
        DeviceModelCache.saveModelCache(json)
        GlobalModelCache.reInit().blockingFirst()
        GlobalModelUtils.saveProductColumns(arrayListOf(ProductColumn(1, "hub", "", "c1", ""), ProductColumn(2, "valve", "", "c2", "")))

        val intent = QMUIFragmentActivity.intentOf(RuntimeEnvironment.getApplication(), SmartConfigActivity::class.java, ChooseRealDeviceFragment::class.java, null)
        val activity = Robolectric.buildActivity(SmartConfigActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.rv_product)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val texts = ArrayList<String>()
        fun collect(v: View) {
            if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(list)
        assertEquals(listOf("HUB-A", "VALVE-B"), texts.filter { it.endsWith("-A") || it.endsWith("-B") || it.endsWith("-C") })
    }
}

package device

import android.text.Spanned
import android.text.style.ClickableSpan
import app.dialog.PumpDurationDialog
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.MistModeSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testkit.StubServerRule

/** The valve port's parameter record and the mist values the page accepts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ValveRulesTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun portParameterRecordIsLittleEndianHexWithRainBreakInBit7() {
        val param = ControllerPortParam(duration = 3725, mistTime = 8, mistInterval = 45, soilDevice = 4, breakHumidityValue = 40,
            isRainBreak = true, rainDelayDate = T4Date(0, 30, 6, 17, 3, 2026), correctionFactor = -5, pressureFactor = -41)
        val hex = "8d0e" + "0800" + "2d00" + "04" + "a8" + "8067e218" + "fb" + "d7"
        assertEquals(hex, param.getParamByPort())
        assertEquals(param, ControllerPortParam.getPortParam(hex))
        assertEquals(null, ControllerPortParam.getPortParam(hex.substring(0, 22)))
    }

    @Test
    fun mistTimeUnderFiveSecondsIsRefusedAndAValidOneIsSent() {
        val main = DeviceHome.open(server, """{"model":"HTV103FRF","modelCode":31,"productCode":31,"portNumber":1,"isMainDevice":false}""",
            """{"addr":2,"sid":"s2","did":"v2","pcode":31,"modelCode":31,"name":"Bed valve","model":"HTV103FRF","softVer":"1",
            "portDescribe":"","param":"58020a001e0000000000000000d7","style":"","function":"","portNumber":1}""", mapOf("D02" to "1,0,0;0,0,0,0,0"))
        val page = DeviceHome.openCard(main, "Bed valve") as DeviceActivity
        val port = (page.supportFragmentManager.fragments.first() as ControllerFragment).childFragmentManager.fragments.single() as ControllerPortFragment
        Thread.sleep(600)
        port.btnMist.performClick()
        // The mist dialog's mist time links to the mist settings.
        val mistDialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
        val text = mistDialog.secondText.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(mistDialog.secondText)
        ShadowLooper.idleMainLooper()
        val mist = page.supportFragmentManager.fragments.last() as MistModeSettingsFragment

        fun pickMistTime(seconds: String) {
            Thread.sleep(600)
            mist.rlMistTime.performClick()
            val picker = ShadowDialog.getLatestDialog() as PumpDurationDialog
            picker.durationPicker.minutePicker.setValue("0")
            picker.durationPicker.secondPicker.setValue(seconds)
            Thread.sleep(600)
            picker.confirmButton.performClick()
            Thread.sleep(600)
            mist.btnSave.performClick()
        }
        pickMistTime("3")
        assertEquals("Mist mode err hint", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requests().count { it == "POST /app/device/sub/update" })

        pickMistTime("8")
        DeviceHome.waitFor("mist time sent") { Business.getSubDevice(DeviceHome.mid, 2)!!.param.startsWith("580208001e00") }
    }
}

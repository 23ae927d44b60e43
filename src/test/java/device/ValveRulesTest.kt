package device

import android.text.Spanned
import android.text.style.ClickableSpan
import app.dialog.PumpDurationDialog
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.T4Date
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
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.tap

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
        val page = DeviceHome.openValvePage(server, "58020a001e0000000000000000d7")
        val port = DeviceHome.controllerPortOf(page)
        tap(port.btnMist)
        // The mist dialog's mist time links to the mist settings.
        val mistDialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
        val text = mistDialog.secondText.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(mistDialog.secondText)
        ShadowLooper.idleMainLooper()
        val mist = page.supportFragmentManager.fragments.last() as MistModeSettingsFragment

        fun pickMistTime(seconds: String) {
            tap(mist.rlMistTime)
            val picker = ShadowDialog.getLatestDialog() as PumpDurationDialog
            picker.durationPicker.minutePicker.setValue("0")
            picker.durationPicker.secondPicker.setValue(seconds)
            tap(picker.confirmButton)
            tap(mist.btnSave)
        }
        pickMistTime("3")
        assertEquals("Mist mode err hint", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requests().count { it == "POST /app/device/sub/update" })

        pickMistTime("8")
        awaitTrue({ "mist time sent" }) { Business.getSubDevice(SeededHome.mid, 2)!!.param.startsWith("580208001e00") }
    }
}

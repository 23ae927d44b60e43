package service

import android.os.Environment
import app.util2.AppUtils
import app.util2.FileUtils
import com.lorrotor.ralnolix.ui.activity.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.OssEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.nextStarted
import testkit.openSignInScreen
import testkit.submitSignInForm
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** For an account the server asks logs of, the log service uploads the phone's log file to OSS on the server's STS token. */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun logFileIsUploadedToOss() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(ann, "Lakeside", "Europe/Berlin")
        OssEndpoints.of(server).setLogUpload(ann, true)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val log = File(FileUtils.getLogDir(), "log" + SimpleDateFormat("MMdd").format(Date()) + "_000000.txt")
        log.writeText("[08:00:00]HomeFragment|an earlier run\n")

        val (login, form) = openSignInScreen()
        submitSignInForm(form, "ann@example.com", "secret12")
        Robolectric.buildActivity(MainActivity::class.java, nextStarted(login, 5000)).setup()

        val key = "015/$ann/" + SimpleDateFormat("yyyyMM").format(Date()) + "/"
        val uploaded = { OssEndpoints.of(server).objects().filterKeys { it.startsWith(key) && it.endsWith(log.nameWithoutExtension + ".txt") } }
        val end = System.currentTimeMillis() + 20000
        while (uploaded().isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            StartLauncher.runStartedServices()
            Thread.sleep(100)
        }
        assertTrue(server.requests().toString() + OssEndpoints.of(server).objects().keys, uploaded().isNotEmpty())
        assertArrayEquals(log.readBytes(), uploaded().values.single())
    }
}

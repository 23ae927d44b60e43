package testkit

import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.MainActivity
import stubserver.StartLauncher
import stubserver.StubServer

/** A signed-in owner (ann@example.com) whose home "Lakeside" holds one gateway, reached from the launcher. */
object SeededHome {
    lateinit var uid: String
    lateinit var mid: String

    /**
     * models: the product catalogue (JSON); gateway: the gateway's device record (JSON, with its sub-devices);
     * held is called with the home's hid (mid already set) to seed what else the server holds.
     */
    fun open(server: StubServer, models: String, gateway: String, held: (String) -> Unit = {}): MainActivity {
        // The English pack StartLauncher.seed made, with a real date pattern where the app formats dates.
        server.addLanguagePack("en", StartLauncher.englishTexts() + ("unit_settings_date_format_0" to "yyyy/MM/dd"))
        server.setDeviceModels(models)
        uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        mid = server.addDevice(hid, gateway)
        held(hid)
        storeSignIn("ann@example.com", "secret12")
        return StartLauncher.runFromLauncher(3000) as MainActivity
    }
}

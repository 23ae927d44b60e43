package app.dispatch5

import android.database.sqlite.SQLiteDatabase
import app.device3.AppInitPresenter
import app.device3.SplashCallback
import app.device3.SwitchConsumer
import app.util2.GlobalModelCache
import app.util2.Preference
import app.base.BleDeviceCallback
import app.presenter.BasePresenter
import app.support.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.response.RecDeviceModelResponse
import com.lorrotor.ralnolix.base.BaseMvpActivity
import app.database.DeviceDbManager
import app.database.SingleRowQuery
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

/**
 * Home-table steps run on the app database (written for the kinds app.support.AppUtils uses):
 * 2 adds a home row with only hid, uid and name, 3 removes the home row of hid and uid together with
 * the main devices stored for that home, 4 reads the home row of hid and uid into a Ref.
 * Kind 22 is the splash's step after a new model list was written to the model cache: it stores the
 * list's version when the write succeeded, then reloads the models (SplashCallback 14 / 15).
 * Kind 6 is BleAttributeReporter's success step (see its constructor).
 */
class TaskContinuation(val hid: String, val uid: String, val extra: Any?, val kind: Int) : (Any?) -> Any? {
    private var modelResponse: RecDeviceModelResponse? = null
    private var splashPresenter: AppInitPresenter? = null
    private var modelVersion: Preference<String>? = null

    constructor(response: RecDeviceModelResponse, presenter: AppInitPresenter, cache: Preference<String>, kind: Int) : this("", "", null, kind) {
        modelResponse = response
        splashPresenter = presenter
        modelVersion = cache
    }

    private var bleSubDevice: SubDevice? = null
    private var bleInfo: BleDeviceInfo? = null
    private var bleReporter: BasePresenter<*>? = null

    /** Kind 6: the server took the BLE sub-device's reported attributes (BleAttributeReporter). */
    constructor(subDevice: SubDevice, info: BleDeviceInfo, presenter: BasePresenter<*>, kind: Int) : this("", "", null, kind) {
        bleSubDevice = subDevice
        bleInfo = info
        bleReporter = presenter
    }

    override fun invoke(receiver: Any?): Any? {
        if (kind == 22) {
            val presenter = splashPresenter!!
            if (receiver == true) {
                modelVersion!!.setValue(AppInitPresenter.preferenceProperties[0], modelResponse!!.version)
            }
            GlobalModelCache.reInit().compose(RxScheduler.Obs_local_io_main())
                .`as`((presenter.view as BaseMvpActivity<*>).bindAutoDispose())
                .subscribe(SwitchConsumer(20, SplashCallback(presenter, 14)), SwitchConsumer(21, SplashCallback(presenter, 15)))
            return Unit
        }
        if (kind == 6) {
            // The cached sub-device takes the reported attributes, then the BLE step goes on.
            val device = bleSubDevice!!
            val mainDevice = Business.getMainDevice(device.mid ?: "")
            val cached = Business.getSubDevice(device.mid ?: "", device.addr)
            if (mainDevice != null && cached != null) {
                cached.attributeKv = bleInfo!!.attributeList
                mainDevice.setSubDevice(cached)
                AppUtils.saveMainDevice(mainDevice)
                Business.updateMainDevice(mainDevice)
            }
            (bleReporter!!.view as BleDeviceCallback?)?.onBleState(true)
            return Unit
        }
        val database = receiver as SQLiteDatabase
        return when (kind) {
            2 -> database.insert("HomeInfoTable", "hid" to hid, "uid" to uid, "home_name" to extra as String)
            3 -> {
                val manager = extra as DeviceDbManager
                for (device in manager.getDevicesByHid(hid)) {
                    manager.deleteMainDevice(device.mid)
                }
                database.delete("HomeInfoTable", "hid = {HID} and uid = {UID}", "HID" to hid, "UID" to uid)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val ref = extra as Ref.ObjectRef<Any?>
                database.select("HomeInfoTable").whereSimple("(hid=?) and (uid=?)", hid, uid)
                    .exec(SingleRowQuery(ref, hid, 4))
            }
        }
    }
}

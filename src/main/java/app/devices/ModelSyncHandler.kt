package app.devices

import app.apconfig.ApConnectResult
import app.device3.AddMainDevicePresenter
import app.device3.GatewayConnector
import app.support.AppUtils
import app.util2.DeviceModelCache
import app.util2.GlobalModelUtils
import com.google.gson.Gson
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.RecDeviceModel
import com.lorrotor.ralnolix.bean.AddScanDevBean
import com.lorrotor.ralnolix.api.http.response.RecDeviceModelResponse
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.presenter.SplashDeviceModelToken
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import util.ViewUtils
import java.io.IOException

/**
 * The model and local-data loads the presenters run off the main thread, picked by kind; target is
 * what the caller hands over. Kind 25: the device-AP answer (below). Kind 26: the smart-config replies of the devices (below). Kind 27 (HomePresenter.loadLocalData): the current home's devices as
 * last stored become Business.deviceList; their number is emitted. Kind 28: target is the device-model JSON the server sent; it becomes
 * the model cache file and the write's result is emitted. Kind 29 (target: the GlobalModelUtils
 * instance): the cache file fills the model lists, and whether it held models is emitted. Kinds are
 * written here as their logic comes into the build; a kind without it ends the stream with an error.
 */
class ModelSyncHandler(private val target: Any?, private val kind: Int) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            28 -> {
                emitter.onNext(DeviceModelCache.saveModelCache(target as String))
                emitter.onComplete()
            }
            29 -> {
                val json = DeviceModelCache.readModelCache()
                val response: RecDeviceModelResponse? =
                    if (json.isNullOrEmpty()) null else Gson().fromJson(json, SplashDeviceModelToken().type)
                synchronized(GlobalModelUtils.lock) { fillLists(response) }
                emitter.onNext(!response?.models.isNullOrEmpty())
                emitter.onComplete()
            }
            27 -> {
                val hid = Business.mHome?.hid
                // A home only listed so far (stored without a version) was never loaded: the load
                // fails, and the screen loads that home from the server (RequestCallback 4).
                if (hid != null && AppUtils.getHome(hid, Business.UID)?.homeVersion == null) {
                    emitter.onError(IllegalStateException("home $hid not loaded yet"))
                    return
                }
                Business.deviceList = (if (hid == null) null else AppUtils.getDevicesByHid(hid)) ?: ArrayList()
                Business.setSubInfo()
                emitter.onNext(Business.deviceList.size)
                emitter.onComplete()
            }
            26 -> {
                // Smart config (AddMainDeviceFragment, target: its AddMainDevicePresenter): listens on the
                // presenter's UDP server until sending stops; each device reply is emitted with the
                // address and port it came from, which the page answers to.
                val presenter = target as AddMainDevicePresenter
                while (!presenter.stopped) {
                    val server = presenter.udpServer ?: break
                    val data = try { server.receive(500) } catch (e: IOException) { null }
                        ?: if (server.closed) break else continue
                    val device = ViewUtils.parseDeviceInfo(data) ?: continue
                    server.sender?.let {
                        device.targetAddress = it.address.hostAddress ?: ""
                        device.port = it.port
                    }
                    emitter.onNext(device)
                }
                emitter.onComplete()
            }
            25 -> {
                // Device AP (AddMainDeviceApFragment, target: its GatewayConnector): listens on the
                // connector's UDP server until it stops; the device's answer to the Wi-Fi data is
                // emitted once: its info packet (0x11) as result 0, its error packet (0x12) with
                // the error code, as the device sends them over BLE (BleDataCallback).
                val connector = target as GatewayConnector
                while (!connector.stopped) {
                    val server = connector.udpServer ?: break
                    val data = try { server.receive(500) } catch (e: IOException) { null }
                        ?: if (server.closed) break else continue
                    val result = when (data.firstOrNull()?.toInt()) {
                        0x11 -> ViewUtils.parseDeviceInfo(data)?.let { ApConnectResult(it.model, it.name, 0) }
                        0x12 -> AddScanDevBean.fromErrParam(data)?.let { ApConnectResult(it.model, it.iotId, it.errCode) }
                        else -> null
                    } ?: continue
                    emitter.onNext(result)
                    break
                }
                emitter.onComplete()
            }
            else -> emitter.onError(UnsupportedOperationException("model sync kind $kind is not written yet"))
        }
    }

    /**
     * Every model goes to deviceModels, main devices also to gatewayModels and the others to
     * secondaryModels. Each product group becomes one product entry (code = group code, codes = the
     * group's model codes, its first known model's codes and name): main-device groups in
     * subDeviceModels, the others in extraModels and, by category, the controller, sensor and
     * other lists of the add-device screen.
     */
    private fun fillLists(response: RecDeviceModelResponse?) {
        val lists = listOf(GlobalModelUtils.deviceModels, GlobalModelUtils.gatewayModels, GlobalModelUtils.secondaryModels,
            GlobalModelUtils.subDeviceModels, GlobalModelUtils.extraModels, GlobalModelUtils.ctrlDeviceModels,
            GlobalModelUtils.sensorDeviceModels, GlobalModelUtils.otherDeviceModels)
        lists.forEach { it.clear() }
        GlobalModelUtils.deviceGroups.clear()
        if (response == null) return
        // Gson leaves a list the JSON lacks null.
        for (rec in response.models ?: emptyList()) {
            val model = toDeviceModel(rec)
            GlobalModelUtils.deviceModels.add(model)
            (if (model.isMainDevice) GlobalModelUtils.gatewayModels else GlobalModelUtils.secondaryModels).add(model)
        }
        val groups = response.groups ?: ArrayList()
        GlobalModelUtils.deviceGroups.addAll(groups)
        for (group in groups.sortedBy { it.sort }) {
            val codes = group.modelCode ?: continue
            val first = GlobalModelUtils.deviceModels.firstOrNull { codes.contains(it.modelCode) } ?: continue
            val product = first.copy().also {
                it.code = group.groupCode
                it.addImage = group.imagePath
                it.modelCodeArray = codes.toIntArray()
                it.productColumn = group.productColumn
                it.sort = group.sort
                it.isMainDevice = first.isMainDevice
                it.subDeviceType = first.subDeviceType
                it.displayModel = first.displayModel
                it.defaultSubDevice = first.defaultSubDevice
            }
            if (product.isMainDevice) {
                GlobalModelUtils.subDeviceModels.add(product)
            } else {
                GlobalModelUtils.extraModels.add(product)
                val category = (group.productCategory ?: "").lowercase()
                when {
                    category.contains("control") -> GlobalModelUtils.ctrlDeviceModels
                    category.contains("sensor") -> GlobalModelUtils.sensorDeviceModels
                    else -> GlobalModelUtils.otherDeviceModels
                }.add(product)
            }
        }
        GlobalModelUtils.fillModelNames()
    }

    private fun toDeviceModel(rec: RecDeviceModel): DeviceModel = DeviceModel(rec.productCode, rec.portNumber, rec.modelCode, rec.model ?: "").also {
        it.productColumn = rec.productColumn
        it.productBrand = rec.productBrand
        it.childRange = rec.supportedSubDevice
        it.realImage = rec.productImage?.firstOrNull()?.path ?: ""
        it.panelId = rec.panelId
        it.isMainDevice = rec.isMainDevice
        it.accessoryFlag = rec.accessoryFlag
        it.displayModel = rec.displayModel
        it.defaultSubDevice = rec.defaultSubDevice
        it.supportSmart = rec.supportSmart ?: 7
        it.hasDistribution = rec.hasDistribution
        it.distributionName = rec.distributionName
        it.modelCodeArray = intArrayOf(rec.modelCode)
        it.dpList = rec.dp
        it.subDeviceType = rec.subDeviceType
        it.sort = rec.sort
        it.test = rec.test
    }
}

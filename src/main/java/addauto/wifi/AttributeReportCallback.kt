package addauto.wifi

import app.device3.AddAutoDevicePresenter
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.SubDevice

/**
 * Success of the automatic add's attribute report (AddAutoActionCallback kind 2; kind 5): the
 * server has the device's attributes, so the view is told the report is over.
 */
class AttributeReportCallback(
    private val subDevice: SubDevice,
    private val info: BleDeviceInfo,
    private val presenter: AddAutoDevicePresenter,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        presenter.view?.onAttributeReported(info.did!!)
    }
}

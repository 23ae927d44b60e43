package sydaTra

import app.presenter.BasePresenter
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment

class Handler6(val fragment: ChooseRealDeviceFragment) : BasePresenter(4, false) {
    /**
     * Items of view type 1 span 3 columns, and every other item spans 1.
     */
    override fun getSpanSize(i: Int): Int {
        return if (fragment.productAdapter.getItemViewType(i) == 1) {
            3
        }else {
            1
        }
    }
}

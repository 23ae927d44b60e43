/*
 * Gives productAdapter items of view type 1 a span of 3 and all others a span of 1, so in a 3-span
 * grid a type-1 item fills a row.
 */
package sydaTra

import androidx.recyclerview.widget.GridLayoutManager
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment

class RealDeviceSpanSizeLookup(val fragment: ChooseRealDeviceFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(i: Int): Int {
        return if (fragment.productAdapter.getItemViewType(i) == 1) {
            3
        }else {
            1
        }
    }
}

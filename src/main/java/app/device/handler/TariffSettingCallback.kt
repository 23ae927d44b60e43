/*
 * Handles the tariff setting screen's two actions by kind: 0 pops the screen, and any other kind
 * opens TariffItemSettingsFragment to add an item. The new item is passed as an empty
 * TariffItemBean with "is_new" set to true and the main device id under "MID". "position" is set
 * to the index the item will take, which equals the current item count. At six items the add is
 * refused with a fixed toast.
 */
package app.device.handler

import android.os.Bundle
import com.lorrotor.ralnolix.bean.TariffItemBean
import com.lorrotor.ralnolix.ui.fragment.device.TariffItemSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffSettingFragment
import app.util2.AppUtils

/**
 * TariffSettingFragment 的回调。
 * kind: 0=返回，其他=添加规则按钮点击。
 */
class TariffSettingCallback(
    val fragment: TariffSettingFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                fragment.navigateBack()
            }
            else -> {
                val tariffItems = fragment.tariff.getTariffItems()
                // Six is the cap, and the check returns before any arguments or fragment are
                // built.
                if (tariffItems.size >= 6) {
                    AppUtils.showToast("数量已达上限111")
                    return
                }
                // Both branches pass the same keys. With an empty list, position is 0, which
                // equals the size; with three items, position is 3, the slot after the last.
                if (tariffItems.isEmpty()) {
                    val args = Bundle().apply {
                        putString("MID", fragment.mainDeviceId)
                        putParcelable("data", TariffItemBean())
                        putBoolean("is_new", true)
                        putInt("position", 0)
                    }
                    val target = TariffItemSettingsFragment()
                    target.arguments = args
                    fragment.startFragment(target)
                } else {
                    val args = Bundle().apply {
                        putString("MID", fragment.mainDeviceId)
                        putParcelable("data", TariffItemBean())
                        putBoolean("is_new", true)
                        putInt("position", fragment.tariff.getTariffItems().size)
                    }
                    val target = TariffItemSettingsFragment()
                    target.arguments = args
                    fragment.startFragment(target)
                }
            }
        }
    }
}

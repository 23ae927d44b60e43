/*
 * Handles three actions on the product search screen, chosen by kind. Kind 0 navigates back. Kind
 * 1 clears the search text and filtered list, reloads searchResults from the locally cached JSON
 * history, and shows the filtered list in adapter mode 2. Any other kind erases the stored history
 * and shows an empty list in mode 1. Both list-changing kinds keep the list view hidden whenever
 * nothing is shown.
 */
package sydaTra

import android.view.View
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment
import com.google.gson.reflect.TypeToken
import errors.ExceptionFormatter
import app.util2.AppLogger

class SearchProductClickHandler(
    val fragment: SearchProductFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                fragment.navigateBack()
            }
            1 -> {
                val tag = fragment.logTag
                fragment.etSearchContent.text.clear()
                fragment.filteredResults.clear()
                try {
                    // Reload the search history cached locally as JSON
                    fragment.searchResults = fragment.gson.fromJson(
                        fragment.historyStrData2,
                        object : TypeToken<ArrayList<DeviceModel>>() {}.type
                    )
                } catch (e: Exception) {
                    // A parse failure leaves searchResults as it was and is only logged, so the
                    // list update below still runs.
                    AppLogger.logError(tag, "解析本地缓存搜索历史记录异常")
                    AppLogger.logError(tag, ExceptionFormatter.format(e))
                }
                fragment.adapter.updateData(2, fragment.filteredResults)
                // Visibility tracks the list handed to the adapter: visible with items, gone when
                // empty.
                if (!fragment.filteredResults.isEmpty()) {
                    fragment.rvProduct.visibility = View.VISIBLE
                } else {
                    fragment.rvProduct.visibility = View.GONE
                }
            }
            else -> {
                fragment.filteredResults.clear()
                // The history string is reset to empty and the adapter gets a fresh empty list
                // instead of the cleared filteredResults.
                fragment.historyStrData = ""
                fragment.adapter.updateData(1, ArrayList())
                fragment.rvProduct.visibility = View.GONE
            }
        }
    }
}

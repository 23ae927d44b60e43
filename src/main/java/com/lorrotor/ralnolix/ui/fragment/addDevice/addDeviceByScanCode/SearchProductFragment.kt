package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.DeviceListAdapter
import app.util2.GlobalModelCache
import app.util2.Preference
import app.widget.MultiTextWatcher
import click.ClickUtils
import com.google.gson.Gson
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import sydaTra.SearchFocusListener
import sydaTra.SearchProductClickHandler

/**
 * Product search of the add-device flow, opened from ChooseRealDeviceFragment with the main
 * device's "MID". Typing filters every distributed product model (MultiTextWatcher); an empty box
 * lists the products searched before, kept as JSON in historyStrData.
 */
class SearchProductFragment : BaseFragment() {
    companion object

    val gson = Gson()
    var mid = ""
    // DeviceListAdapter's mode as last reported: 1 lists query results, 2 the history.
    var searchState = 2
    var historyStrData: String by Preference("search_product_history", "")
    val historyStrData2: String
        get() = historyStrData
    var allProducts = ArrayList<DeviceModel>()
    var searchResults = ArrayList<DeviceModel>()
    // The list on show: query results, or the history read back from historyStrData.
    val filteredResults: ArrayList<DeviceModel>
        get() = searchResults
    lateinit var swipeAction: QMUIRVItemSwipeAction
    lateinit var btnBack: ImageButton
    lateinit var etSearchContent: EditText
    lateinit var btnClearContent: View
    lateinit var rvProduct: RecyclerView
    lateinit var emptyLayout: View
    lateinit var adapter: DeviceListAdapter

    override fun getLayoutId(): Int = R.layout.fragment_search_product

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = arguments?.getString("MID") ?: ""
    }

    override fun initData() {
        allProducts = GlobalModelCache.distributedProducts.clone() as ArrayList<DeviceModel>
        btnBack = requireView().findViewById(R.id.btn_back)
        etSearchContent = requireView().findViewById(R.id.et_search_content)
        btnClearContent = requireView().findViewById(R.id.btn_clear_content)
        rvProduct = requireView().findViewById(R.id.rv_product)
        emptyLayout = requireView().findViewById(R.id.empty_layout)
        adapter = DeviceListAdapter(hostContext, searchResults)
        rvProduct.layoutManager = LinearLayoutManager(hostContext)
        rvProduct.adapter = adapter
    }

    override fun initView() {
        ClickUtils.setClickListener(btnBack, SearchProductClickHandler(this, 0))
        ClickUtils.setClickListener(btnClearContent, SearchProductClickHandler(this, 1))
        etSearchContent.onFocusChangeListener = SearchFocusListener(this)
        // The watcher's product search is its fallback branch, taken by any kind past 20.
        etSearchContent.addTextChangedListener(MultiTextWatcher(this, 21))
        // Starts on the history, as after clearing the box.
        SearchProductClickHandler(this, 1).invoke(null)
    }
}

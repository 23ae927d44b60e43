/*
 * Shows a list of currencies, marks the chosen one, and sends a changed choice to the server
 * through the presenter's setHome call. Two fields hold the state: savedCurrency is the value last
 * stored, and selectedCurrency is the current pick. When they differ, there is an unsaved change.
 * onCreate seeds both fields, initData builds the presenter, views and adapter, and initView hooks
 * up the click listeners. The back key and saveCurrency both check whether the two fields differ
 * before leaving the screen.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.ui.adapter.MultiViewAdapter
import callback.ErrorCallback
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.CurrencyBean
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import contract.ApiView
import app.util3.setSafeClick as setSafeClickListener
import handler.ResultHandler
import app.ui.callback.SoilAndCurrencyItemClickListener
import app.listener.click.CurrencySettingsClickListener
import app.device3.ApiPresenter
import app.device3.FunctionConsumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.util2.CurrencyManager
import app.util2.LocaleText
import app.util2.StringKey

/**
 * 货币设置
 */
class CurrencySettingsFragment : BaseMvpFragment<ApiPresenter>(), ApiView {

    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton
    lateinit var lvCurrency: ListView
    lateinit var adapter : MultiViewAdapter
    /**
     * Both fields start at DEFAULT_CURRENCY and are reset in onCreate, so selectedCurrency copies
     * savedCurrency only at construction.
     */
    var savedCurrency : Int = DEFAULT_CURRENCY
    var selectedCurrency : Int = savedCurrency
    val currencies : ArrayList<CurrencyBean> = CurrencyManager.getCurrencyList()

    override fun getLayoutId(): Int = R.layout.fragment_currency_settings

    /**
     * Consumes only the back key by returning true; any other key returns false so it is handled
     * elsewhere.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, with savedCurrency 0 and a picked code of 3, a discard/save dialog
            // appears instead of the screen closing.
            if (savedCurrency != selectedCurrency) {
                DialogBuilder(hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        CurrencySettingsClickListener(this@CurrencySettingsFragment, 2)
                    )
                    setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        CurrencySettingsClickListener(this@CurrencySettingsFragment, 3)
                    )
                    // Not cancelable, so the dialog can only close through one of its two buttons.
                    setCancelable(false).show()
                }
            } else {
                popBackStack()
            }
            return true
        }

        return false
    }


    override fun initView() {
        btnBack.setSafeClickListener(CurrencySettingsClickListener(this, 0))
        btnSave.setSafeClickListener(CurrencySettingsClickListener(this, 1))
        lvCurrency.onItemClickListener = SoilAndCurrencyItemClickListener(
            this,
            1
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when there is no settings home or its currency is null.
        val currency = Business.mSettingHome?.currency ?: DEFAULT_CURRENCY
        savedCurrency = currency
        selectedCurrency = currency
    }

    override fun onResume() {
        super.onResume()
        // Reattaches this fragment as the presenter's view each time it becomes visible again.
        presenter.view = this
    }

    /**
     * Assigns the lateinit views used by initView, so it must run before initView or those
     * accesses throw.
     */
    override fun initData() {
        presenter = ApiPresenter()
        presenter.view = this
        btnBack = requireView().findViewById(R.id.title_bar_left_button)
        tvTitle = requireView().findViewById(R.id.title_bar_title)
        btnSave = requireView().findViewById(R.id.drawer_title_right_button)
        lvCurrency = requireView().findViewById(R.id.currency_list)
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_CURRENCY)

        // Clears every flag first, then sets the ones whose code matches selectedCurrency. If no
        // code matches, nothing is marked; if several match, all are marked.
        currencies.forEach {
            it.isSelected = false
        }
        currencies.filter {
            it.code == selectedCurrency
        }.forEach {
            it.isSelected = true
        }
        adapter = MultiViewAdapter(hostContext, currencies, 2)
        lvCurrency.adapter = adapter
    }

    /**
     * Sends a request only when the pick differs from the stored value; otherwise it just pops the
     * back stack.
     */
    fun saveCurrency() {
        if (savedCurrency != selectedCurrency) {
            val currentPresenter = presenter
            Business.mSettingHome?.hid
            val currency = selectedCurrency
            val loadingView = currentPresenter.view as ApiView?
            if (loadingView != null) {
                (loadingView as BaseMvpFragment<*>).showLoading(true)
            }
            // Builds a body like {"hid": ..., "currency": 3}; with a null hid, org.json on Android
            // drops that key.
            val json = JSONObject()
            json.put("hid", Business.mSettingHome?.hid)
            json.put("currency", currency)
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val observable = currentPresenter.api.setHome(body).configuration()
            val view = currentPresenter.view!!
            // Success goes to ResultHandler with the chosen currency, and errors go to
            // ErrorCallback.
            observable.`as`((view as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    FunctionConsumer(3, ResultHandler(currency, 12, currentPresenter)),
                    FunctionConsumer(4, ErrorCallback(currentPresenter, 11))
                )
            // Returning here keeps the fragment open while the request is in flight, rather than
            // popping it at once.
            return
        }
        popBackStack()
    }


    companion object {
        /**
         * The currency code used whenever no saved value is available.
         */
        const val DEFAULT_CURRENCY = 0
    }
}

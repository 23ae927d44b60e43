/*
 * Base for MVP fragments. It holds the presenter and drives the loading dialog that BaseFragment
 * builds in onViewCreated. On destroy it closes that dialog, detaches the view from the presenter
 * and stops the work of two known presenter types before the base teardown runs.
 */
package com.lorrotor.ralnolix.base

import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import app.device3.AddMainDevicePresenter
import app.device3.GatewayConnector
import errors.ExceptionFormatter
import app.mvp.ViewRef
import app.presenter.BasePresenter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.device.DialogRequestHelper
import app.util2.AppUtils
import app.util2.Logger2

abstract class BaseMvpFragment<T : BasePresenter<*>> : BaseFragment(), ViewRef {
    @get:JvmName("presenterValue")
    lateinit var presenter: T
    fun getPresenter(): T {
        return presenter
    }
    fun requirePresenter(): T = presenter

    /**
     * Nothing happens before onViewCreated has built the dialog or while it is already showing.
     * The fl flag decides whether back can cancel it, and a cancel disposes the pending request
     * through BaseFragment's listener.
     */
    override fun showLoadingDialog(fl: Boolean) {
        tipDialog?.let {
            if (it.isShowing) {
                return
            }
            it.setCancelable(fl)
            it.show()
        }
    }

    override fun showLoading() {
        showLoadingDialog(true)
    }

    /** true shows the loading dialog (back cancels it), false hides it. */
    fun showLoading(show: Boolean) = if (show) showLoadingDialog(true) else hideLoading()

    override fun hideLoading() {
        // Dismissal goes through the host context's UI thread, so presenters may call this from
        // another thread.
        DialogRequestHelper.runOnUiThread(getHostContext()) {
            tipDialog?.dismiss()
        }
    }

    override fun showErrorMessage(errorMsg: String) {
        DialogRequestHelper.runOnUiThread(getHostContext()) {
            AppUtils.showToast(errorMsg)
        }
    }

    /** showErrorMessage under the name the handlers call it by. */
    fun showError(errorMsg: String) = showErrorMessage(errorMsg)

    /**
     * The qualified super call picks BaseFragment's version, which shows the toast through
     * AppUtils.
     */
    override fun showToast(message: String) = super<BaseFragment>.showToast(message)

    /**
     * A stream bound with this converter is disposed when the fragment reaches ON_DESTROY.
     */
    override fun <V> bindAutoDispose(): AutoDisposeConverter<V> {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
    }

    override fun onDestroy() {
        tipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        try {
            if (this@BaseMvpFragment::presenter.isInitialized) {
                getPresenter().view = null
                // A GatewayConnector is disconnected. An AddMainDevicePresenter stops sending and
                // then stops all work. Any other presenter only loses its view.
                when (val presenter = getPresenter()) {
                    is GatewayConnector -> {
                        presenter.disconnect()
                    }

                    is AddMainDevicePresenter -> {
                        presenter.stopSending()
                        presenter.stopAll()
                    }

                    else -> {}
                }
            }
        } catch (e: UninitializedPropertyAccessException) {
            Logger2.logError(TAG, ExceptionFormatter.format(e))
        }
        // Called last, so the EventBus unregister and the removal from the activity's fragment
        // list happen after the presenter is cleaned up.
        super.onDestroy()
    }
}

package com.lorrotor.ralnolix.base

import androidx.lifecycle.Lifecycle
import binding.ScopeBinding
import converter.CompletableWrapper
import app.device3.DevicePresenter3
import app.device3.GatewayConnector
import errors.ExceptionFormatter
import app.mvp.ViewRef
import presenter.BasePresenter
import scope.LifecycleScopes
import app.device.DialogRequestHelper
import app.util2.AppUtils
import app.util2.Logger2

abstract class BaseMvpFragment<T : BasePresenter> : BaseFragment(), ViewRef {
    lateinit var mPresenter: T
    fun getPresenter(): T {
        return mPresenter
    }

    /**
     * Does nothing when there is no dialog or it is already showing. fl decides whether back can
     * cancel it, which disposes the request.
     */
    fun showLoadingDialog(fl: Boolean) {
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

    override fun hideLoading() {
        // Posted to the UI thread so this method can be called from any thread.
        DialogRequestHelper.runOnUiThread(getHostContext()) {
            tipDialog?.dismiss()
        }
    }

    override fun showErrorMessage(errorMsg: String) {
        DialogRequestHelper.runOnUiThread(getHostContext()) {
            AppUtils.showToast(errorMsg)
        }
    }

    override fun bindToLifecycle(): CompletableWrapper {
        return ScopeBinding.bind(LifecycleScopes.of(this, Lifecycle.Event.ON_DESTROY))
    }

    override fun onDestroy() {
        // The dialog is dismissed before the fragment is torn down.
        tipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        try {
            // A presenter that was never assigned is skipped instead of throwing.
            if (this@BaseMvpFragment::mPresenter.isInitialized) {
                getPresenter().view = null
                // The view is cleared first. Presenters that hold a connection or ongoing sends
                // are then stopped; all others only lose their view.
                when (val presenter = getPresenter()) {
                    is GatewayConnector -> {
                        presenter.disconnect()
                    }

                    is DevicePresenter3 -> {
                        presenter.stopSending()
                        presenter.stopAll()
                    }

                    else -> {}
                }
            }
        } catch (e: UninitializedPropertyAccessException) {
            Logger2.logError(TAG, ExceptionFormatter.format(e))
        }
        super.onDestroy()
    }
}

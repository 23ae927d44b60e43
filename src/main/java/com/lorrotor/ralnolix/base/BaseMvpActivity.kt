package com.lorrotor.ralnolix.base

import androidx.lifecycle.Lifecycle
import binding.ScopeBinding
import converter.CompletableWrapper
import app.mvp.ViewRef
import presenter.BasePresenter
import scope.LifecycleScopes
import app.util2.AppUtils

abstract class BaseMvpActivity<T : BasePresenter> : BaseActivity(), ViewRef {
    lateinit var mPresenter: T

    fun getPresenter(): T {
        return mPresenter
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showErrorMessage(errorMsg: String) {
        AppUtils.showToast(errorMsg)
    }

    override fun bindToLifecycle(): CompletableWrapper {
        return ScopeBinding.bind(LifecycleScopes.of(this, Lifecycle.Event.ON_DESTROY))
    }

    override fun onDestroy() {
        try {
            // The view is detached before super.onDestroy so the presenter stops referring to this
            // activity. If mPresenter was never assigned, the exception is only printed.
            getPresenter().view = null
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}

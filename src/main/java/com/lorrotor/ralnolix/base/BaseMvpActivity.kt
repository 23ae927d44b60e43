package com.lorrotor.ralnolix.base

import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import app.mvp.ViewRef
import app.presenter.BasePresenter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.util2.AppUtils

abstract class BaseMvpActivity<T : BasePresenter<*>> : BaseActivity(), ViewRef {
    @get:JvmName("presenterValue")
    lateinit var presenter: T

    fun getPresenter(): T {
        return presenter
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showErrorMessage(errorMsg: String) {
        AppUtils.showToast(errorMsg)
    }

    override fun <V> bindAutoDispose(): AutoDisposeConverter<V> {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
    }

    override fun onDestroy() {
        try {
            // The view is detached before super.onDestroy so the presenter stops referring to this
            // activity. If presenter was never assigned, the exception is only printed.
            getPresenter().view = null
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}

package com.lorrotor.ralnolix.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.lorrotor.ralnolix.msg.EventMsg
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.disposables.Disposable
import app.util2.AppUtils
import app.util2.Logger2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseFragment : QMUIFragment() {
    val TAG: String = javaClass.simpleName
    lateinit var root: View
    lateinit var mContext: Context
    var disposable: Disposable? = null

    val hostContext: Context
        @JvmName("hostContextValue") get() = mContext

    fun getHostContext(): Context {
        return mContext
    }
    fun hostContext(): Context = mContext

    /** The page's tag under the names its handlers read it by. */
    val logTag: String get() = TAG
    val fragmentTag: String get() = TAG
    val pageTag: String get() = TAG
    /** The tag a background picker sends its result to (the style pages match it against TAG). */
    val backgroundTarget: String get() = TAG

    fun goBack() = popBackStack()

    /** Back and forward steps under the names the pages and their handlers call them by. */
    open fun navigateBack() = popBackStack()
    open fun closePage() = popBackStack()
    open fun showToast(message: String) = AppUtils.showToast(message)
    fun openFragment(fragment: QMUIFragment) = startFragment(fragment)
    /** Whether this page is still attached to its activity, under the names its handlers use. */
    val isFragmentActive: Boolean get() = isAttachedToActivity
    val isFragmentAlive: Boolean get() = isAttachedToActivity
    val isAlive: Boolean get() = isAttachedToActivity
    val isAttached: Boolean get() = isAttachedToActivity
    val isUiAvailable: Boolean get() = isAttachedToActivity
    /** Opens fragment in place of this page: this one leaves the back stack first. */
    fun replaceWithFragment(fragment: QMUIFragment) {
        val host = activity as? com.qmuiteam.qmui.arch.QMUIFragmentActivity
        popBackStack()
        host?.startFragment(fragment)
    }

    /** Closes the whole host activity, not just this page. */
    open fun finishPage() {
        AppUtils.getBaseActivity(this)?.finish()
    }

    /** Runs action on the UI thread of the host activity; dropped when detached. */
    fun runOnUi(action: Runnable) {
        activity?.runOnUiThread(action)
    }

    /** Posts task to the main thread, to run after the current work (postTask and postRunnable are the names pages call). */
    fun postTask(task: Runnable) {
        android.os.Handler(android.os.Looper.getMainLooper()).post(task)
    }
    fun postRunnable(task: Runnable) = postTask(task)

    abstract fun getLayoutId(): Int
    open fun initData() {}
    abstract fun initView()

    /** Listener hooks some pages use after initView; they run in this order. */
    open fun initListener() {}
    open fun initEvent() {}

    override fun canDragBack(): Boolean {
        return false
    }

    override fun onCreateView(): View? {
        // The view is inflated without a parent. Any existing parent is removed because a view can
        // be attached to only one parent.
        root = LayoutInflater.from(activity).inflate(getLayoutId(), null)
        if (root.parent != null) {
            var viewGroup: ViewGroup = root.parent as ViewGroup
            viewGroup.removeView(root)
        }
        return root
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.logError(TAG, "$this onCreate")
        // mContext is set only here. getHostContext throws UninitializedPropertyAccessException if
        // called before onCreate.
        mContext = requireContext()
        val baseActivity = AppUtils.getBaseActivity(this)
        if (baseActivity is BaseFragmentActivity) {
            Logger2.logError(baseActivity.tag, "addFragment:" + this)
            baseActivity.fragments.add(this)
        }
        // This registration is undone by unregister in onDestroy, so the two calls must stay
        // paired.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(rootView: View) {
        // The dialog is built before initData and initView so they can already show it. Touching
        // outside never cancels it. Cancelling it, for example with back, disposes the pending
        // request.
        tipDialog = QMUITipDialog.Builder(getHostContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        tipDialog?.setCanceledOnTouchOutside(false)
        tipDialog?.setOnCancelListener {
            disposeRequest()
        }
        // initData always runs before initView.
        initData()
        initView()
        initListener()
        initEvent()
    }

    @Subscribe
    fun doPublishEvent(msg: EventMsg) {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        Logger2.logError(TAG, "$this onDestroy")
        val baseActivity = AppUtils.getBaseActivity(this)
        if (baseActivity is BaseFragmentActivity) {
            Logger2.logError(baseActivity.tag, "removeFragment:" + this)
            baseActivity.fragments.remove(this)
        }
    }

    /**
     * Disposes only a live subscription. Calling it with no request, or a second time, does
     * nothing.
     */
    open protected fun disposeRequest() {
        val disposable = disposable
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    var tipDialog: QMUITipDialog? = null

    override fun startActivity(intent: Intent) {
        // Starts through the base activity when there is one, otherwise through the fragment
        // itself.
        var activity: RalnoLixBaseActivity? = AppUtils.getBaseActivity(this)
        activity?.startActivity(intent) ?: super.startActivity(intent)
    }

    companion object {
        fun hideKeyboard(view: View) {
            val inputManager = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
            view.clearFocus()
        }

        fun showKeyboard(view: View) {
            val inputManager = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            view.requestFocus()
            inputManager.showSoftInput(view, 0)
        }
    }
}

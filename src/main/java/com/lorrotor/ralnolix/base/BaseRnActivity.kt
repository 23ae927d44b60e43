package com.lorrotor.ralnolix.base

import k.f_2
import k.e_2
import x4.g_2
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Trace
import android.view.KeyEvent
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import d.a_2
import ea.h
import e.i
import app.rnbase.RnActivityDelegate

abstract class BaseRnActivity(): RalnoLixBaseActivity(), a_2,
    h {
    open fun createDelegate(): RnActivityDelegate {
        return RnActivityDelegate(this)
    }

    /**
     * createDelegate is open and called while this object is being constructed. An override runs
     * before the subclass's own fields are initialised.
     */
    val mDelegate = createDelegate()
    /**
     * The callback disables itself before calling onBackPressed, so the back event is not
     * dispatched back into it again.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            isEnabled = false
            this@BaseRnActivity.onBackPressed()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Null is passed instead of savedInstanceState, so no saved activity state is restored.
        super.onCreate(null)
        f_2.g("ReactActivityDelegate.onCreate::init")
        // The finally always ends the trace section, even if setup throws.
        try {
            val componentName = mDelegate.b as String?
            val options = mDelegate.g()
            val hostActivity = mDelegate.a as AppCompatActivity
            if (hostActivity.window != null) {
                j7.h.a
            }
            // Without the bridgeless architecture, creation always fails, either at the cast or at
            // the RuntimeException.
            if (!a6.a_2.enableBridgelessArchitecture()) {
                hostActivity.application as g_2
                throw RuntimeException("You should not use ReactNativeHost directly in the New Architecture")
            }
            // mDelegate.e must be set here. onResume, onPause, onActivityResult and onDestroy cast
            // it to I5.h and fail if it is missing.
            mDelegate.e = I5.h(hostActivity, mDelegate.i(), componentName, options)
            if (componentName != null) {
                mDelegate.n(componentName)
            }
        } finally {
            Trace.endSection()
        }
        // The back callback is registered only when both the device SDK and the target SDK are 36
        // or higher.
        if (Build.VERSION.SDK_INT >= 36) {
            if (this.getApplicationInfo().targetSdkVersion >= 36) {
                this.getOnBackPressedDispatcher()
                    .addCallback(this, this.backPressCallback)
            }
        }

        tipDialog = QMUITipDialog.Builder(hostContext)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create()
        tipDialog?.setCanceledOnTouchOutside(false)
    }
    override fun onDestroy() {
        // super.onDestroy runs first. The dialog is then dropped and c() is called on mDelegate.e.
        super.onDestroy()
        tipDialog?.let {
            it.dismiss()
            tipDialog = null
        }
        (mDelegate.e as I5.h).c()
    }

    protected override fun onResume() {
        super.onResume()
        val reactHost = mDelegate.e as I5.h
        reactHost.e()
        // The permission result queued in onRequestPermissionsResult is delivered here, after
        // resume. It is then cleared so it runs only once.
        val callback = mDelegate.d as e_2?
        if (callback != null) {
            callback.invoke()
            mDelegate.d = null
        }
    }

    protected override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        mDelegate.u()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mDelegate.v(hasFocus)
    }

    protected override fun onPause() {
        super.onPause()
        val reactHost = mDelegate.e as I5.h
        reactHost.d()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val reactHost = mDelegate.e as I5.h
        reactHost.b(requestCode, resultCode, data, true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The delegate is asked only when there is an event. The result is true if either the
        // delegate or super handled the key.
        val handled = event != null && mDelegate.q(keyCode, event)
        return super.onKeyDown(keyCode, event) || handled
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val handled = event != null && mDelegate.s(keyCode)
        return super.onKeyUp(keyCode, event) || handled
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        val handled = event != null && mDelegate.r(keyCode)
        return super.onKeyLongPress(keyCode, event) || handled
    }

    /**
     * Skips the delegate. The callback is disabled so this back press goes straight to the default
     * handling.
     */
    final override fun n() {
        this.backPressCallback.isEnabled = false
        super.onBackPressed()
    }

    override fun C0(
        permissions: Array<String>,
        requestCode: Int,
        listener: i?
    ) {
        // The listener stays on the delegate until the result arrives.
        mDelegate.c = listener
        (mDelegate.a as AppCompatActivity).requestPermissions(permissions, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is not delivered here. It is queued for the next onResume.
        mDelegate.d = e_2(mDelegate, requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        // The delegate sees back presses first. super runs only if the delegate did not consume
        // it.
        if (!mDelegate.o()) {
            super.onBackPressed()
        }
    }

    protected override fun onNewIntent(intent: Intent) {
        // The intent goes to the delegate first. super runs only if the delegate did not handle
        // it.
        if (!mDelegate.t(intent)) {
            super.onNewIntent(intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDelegate.p()
    }

    var tipDialog: QMUITipDialog? = null
}

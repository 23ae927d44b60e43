/*
 * Hosts a React Native screen by passing lifecycle, key, back, intent, permission and
 * configuration calls to an RnActivityDelegate. The delegate is built during construction through
 * the overridable createDelegate, so a subclass can supply its own. Back goes to the delegate
 * first and falls through to the platform when the delegate does not use it. On API 36 and above,
 * when the app also targets 36, a dispatcher callback sends system back into that same path. A
 * loading dialog is made in onCreate and released in onDestroy.
 */
package com.lorrotor.ralnolix.base

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Trace
import android.view.KeyEvent
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import app.rnbase.RnActivityDelegate
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener

abstract class BaseRnActivity(): RalnoLixBaseActivity(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {
    /**
     * This runs from the mDelegate initializer while the object is still being built. An override
     * must therefore not read the subclass's own properties, which are not yet set.
     */
    open fun createDelegate(): RnActivityDelegate {
        return RnActivityDelegate(this)
    }

    val mDelegate = createDelegate()
    /**
     * The callback disables itself while it calls onBackPressed, because super.onBackPressed goes
     * back through the dispatcher and would otherwise call this callback again. It is re-enabled
     * afterward.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            isEnabled = false
            this@BaseRnActivity.onBackPressed()
            isEnabled = true
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Both super and the delegate receive null, so saved state is not restored after the
        // activity is recreated.
        super.onCreate(null)
        // React Native sets up its host and, with a main component, loads the app.
        mDelegate.onCreate(null)
        // The callback is added only when the device runs API 36 or above and the app targets 36
        // or above. Otherwise back reaches onBackPressed the usual way.
        if (Build.VERSION.SDK_INT >= 36) {
            if (this.getApplicationInfo().targetSdkVersion >= 36) {
                this.onBackPressedDispatcher
                    .addCallback(this, this.backPressCallback)
            }
        }

        tipDialog = QMUITipDialog.Builder(hostContext)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create()
        tipDialog?.setCanceledOnTouchOutside(false)
    }
    override fun onDestroy() {
        // super.onDestroy runs first. The dialog is then dropped and the delegate destroyed.
        super.onDestroy()
        // The field is cleared after dismissal, so a later call finds no dialog.
        tipDialog?.let {
            it.dismiss()
            tipDialog = null
        }
        mDelegate.onDestroy()
    }

    protected override fun onResume() {
        super.onResume()
        // The delegate also delivers a permission result queued in onRequestPermissionsResult,
        // once, after resume.
        mDelegate.onResume()
    }

    protected override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        mDelegate.onUserLeaveHint()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mDelegate.onWindowFocusChanged(hasFocus)
    }

    protected override fun onPause() {
        super.onPause()
        mDelegate.onPause()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mDelegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The delegate is asked only for a non-null event, and super always runs. For example,
        // super returning false and the delegate returning true gives true.
        val handled = event != null && mDelegate.onKeyDown(keyCode, event)
        return super.onKeyDown(keyCode, event) || handled
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val handled = event != null && mDelegate.onKeyUp(keyCode, event)
        return super.onKeyUp(keyCode, event) || handled
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        val handled = event != null && mDelegate.onKeyLongPress(keyCode, event)
        return super.onKeyLongPress(keyCode, event) || handled
    }

    /**
     * React Native calls this when the screen does not handle back. Turning the callback off first
     * lets super.onBackPressed reach the default handling instead of re-entering this class. The
     * callback stays off afterward.
     */
    final override fun invokeDefaultOnBackPressed() {
        this.backPressCallback.isEnabled = false
        super.onBackPressed()
    }

    override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener?
    ) {
        // Permission requests go through the delegate, which keeps the listener until the result
        // arrives.
        mDelegate.requestPermissions(permissions, requestCode, listener)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        // When the delegate takes the press, the default handling runs only if
        // invokeDefaultOnBackPressed is called later.
        if (!mDelegate.onBackPressed()) {
            super.onBackPressed()
        }
    }

    protected override fun onNewIntent(intent: Intent) {
        // The delegate either consumes the intent or passes it to the activity.
        if (!mDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDelegate.onConfigurationChanged(newConfig)
    }

    var tipDialog: QMUITipDialog? = null
}

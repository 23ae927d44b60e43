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

/**
 * React Native activity-delegate internals that BaseRnActivity held inlined under R8 names; it now
 * calls the served ReactActivityDelegate's public methods instead. Kept verbatim.
 */
object BaseRnActivityLibraryCases {
    // Each piece below is the body BaseRnActivity had before the delegate call replaced it.
    fun pieces(mDelegate: RnActivityDelegate) {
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

        (mDelegate.e as I5.h).c()

        val reactHost = mDelegate.e as I5.h
        reactHost.e()
        // The permission result queued in onRequestPermissionsResult is delivered here, after
        // resume. It is then cleared so it runs only once.
        val callback = mDelegate.d as e_2?
        if (callback != null) {
            callback.invoke()
            mDelegate.d = null
        }

        mDelegate.u()

        mDelegate.v(hasFocus)

        val pausedReactHost = mDelegate.e as I5.h
        pausedReactHost.d()

        val resultReactHost = mDelegate.e as I5.h
        resultReactHost.b(requestCode, resultCode, data, true)

mDelegate.q(keyCode, event)
mDelegate.s(keyCode)
mDelegate.r(keyCode)
    final override fun n() {
    override fun C0(
        permissions: Array<String>,
        requestCode: Int,
        listener: i?
    ) {
        // The listener stays on the delegate until the result arrives.
        mDelegate.c = listener
        (mDelegate.a as AppCompatActivity).requestPermissions(permissions, requestCode)
    }
        // The result is not delivered here. It is queued for the next onResume.
        mDelegate.d = e_2(mDelegate, requestCode, permissions, grantResults)
        if (!mDelegate.o()) {
        if (!mDelegate.t(intent)) {
        mDelegate.p()

    }
}

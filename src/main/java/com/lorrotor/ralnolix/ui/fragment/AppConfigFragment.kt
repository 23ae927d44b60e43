/*
 * A settings screen for the log flag, the platform and the device-test mode. Its fields take
 * construction-time snapshots of the stored log preference, Business.platform and
 * Business.deviceTest. initData checks the matching radio buttons from those snapshots, and the
 * radio listeners and click handlers receive the fragment itself, identified by an index.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioGroup
import click.ClickUtils
import app.feedback.web.AppConfigClickHandler
import app.feedback.web.AppConfigRadioListener
import app.util2.PreferenceDelegate
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment

class AppConfigFragment : BaseFragment() {
    lateinit var btnBack: ImageButton
    lateinit var btnSave: Button
    lateinit var rgLog: RadioGroup
    lateinit var rgPlatform: RadioGroup
    lateinit var rgTestDevice: RadioGroup
    /**
     * The value is stored under "ralnolix_log_flag" and reads as false if it was never written.
     */
    val logFlagPref =
        PreferenceDelegate("ralnolix_log_flag", false)
    /**
     * Each get and set goes through logFlagPref. That property must stay declared above this one
     * and logFlag, because initializers run top to bottom and logFlag reads savedLogFlag during
     * construction.
     */
    var savedLogFlag: Boolean by logFlagPref
    /** The log radio buttons' choice; the save button (AppConfigClickHandler) writes it to savedLogFlag. */
    @JvmField var logFlag: Boolean = savedLogFlag

    // Log setting as read when the screen was created
    var logEnabled = logFlag
    /**
     * These are copies taken when the fragment is built, so later changes to Business are not
     * reflected. initialDeviceTest keeps the starting value after deviceTest changes.
     */
    @JvmField var platform = Business.platform
    val initialDeviceTest = Business.deviceTest
    @JvmField var deviceTest = Business.deviceTest

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.activity_app_config
    }

    /**
     * Indices 0 and 1 separate back from save, and 0 to 2 separate the log, platform and
     * device-test groups for the shared listener class.
     */
    override fun initView() {
        ClickUtils.setOnClick(btnBack, AppConfigClickHandler(this, 0))
        ClickUtils.setOnClick(btnSave, AppConfigClickHandler(this, 1))
        rgLog.setOnCheckedChangeListener(AppConfigRadioListener(this, 0))
        rgPlatform.setOnCheckedChangeListener(AppConfigRadioListener(this, 1))
        rgTestDevice.setOnCheckedChangeListener(AppConfigRadioListener(this, 2))
    }

    override fun initData() {
        btnBack = requireView().findViewById(R.id.btnBack)
        btnSave = requireView().findViewById(R.id.btnSave)
        rgLog = requireView().findViewById(R.id.rg_log)
        rgPlatform = requireView().findViewById(R.id.rg_platform)
        rgTestDevice = requireView().findViewById(R.id.rg_device_test)

        val logRes = if (logEnabled) R.id.log_on else R.id.log_off
        rgLog.check(logRes)

        // A platform value outside 0 to 2 leaves no platform radio checked by this code.
        when (platform) {
            0 -> rgPlatform.check(R.id.platform_usa)
            1 -> rgPlatform.check(R.id.platform_usa2)
            2 -> rgPlatform.check(R.id.platform_dev)
        }

        // Only deviceTest 1 selects the config option. Every other value, including 0, selects
        // manual.
        val testRes = if (deviceTest == 1) R.id.rb_test_config else R.id.rb_test_manual
        rgTestDevice.check(testRes)
    }
}

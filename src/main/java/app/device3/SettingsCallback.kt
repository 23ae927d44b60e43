/*
 * Dispatches a three-argument callback by kind to one of three actions on its owner. Kind 0
 * downloads a web cache zip through a HomePresenter's client. Kind 1 writes a picked date into an
 * AlarmSettingsFragment's temporary alarm, and any other kind writes it into a
 * TimerSettingsFragment's temporary timer. Each branch casts owner and the arguments to the types
 * it expects, so a kind that does not match its owner throws ClassCastException. handle always
 * returns Unit.
 */
package app.device3

import app.device3.ErrorToastCallback2 as StatusHandler
import app.device3.FunctionConsumer as WrappedConsumer
import android.content.Context
import app.callback.TriFunction
import app.hash.DeviceViewHelper
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment

class SettingsCallback(val owner: Any, val kind: Int) : TriFunction<Any?, Any?, Any?, Any?> {
    override fun handle(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val presenter = owner as HomePresenter
                val filePath = p1 as String
                val context = p2 as Context
                val fileName = p3 as String?
                val cacheUrl = Business.getWebCacheDownloadUrl(filePath)
                val observable = presenter.client.getWebCacheZip(cacheUrl)
                    .compose(RxScheduler.Obs_local_io_main())
                // view!! throws if the presenter has no attached view; otherwise the download is
                // bound to the fragment's lifecycle.
                val subscribeProxy = observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                val onSuccess = WrappedConsumer(0, com.swmansion.rnscreens.RequestResultHandler(16, context, fileName))
                val onError = StatusHandler(presenter, 8)
                subscribeProxy.subscribe(onSuccess, WrappedConsumer(1, onError))
            }
            1 -> {
                val fragment = owner as AlarmSettingsFragment
                val year = p1 as Int
                val month = p2 as Int
                val day = p3 as Int
                // The year argument is an offset from 2020 and the month is zero-based: year 4,
                // month 0, day 15 gives 2024, 1, 15. repeatMode is reset to 0 before tvRepeat is
                // refreshed from getRepeatTime.
                fragment.tempAlarm.year = year + 2020
                fragment.tempAlarm.month = month + 1
                fragment.tempAlarm.day = day
                fragment.tempAlarm.repeatMode = 0
                fragment.tvRepeat.text = fragment.tempAlarm.getRepeatTime()
            }
            else -> {
                val presenter = owner as TimerSettingsFragment
                val year = p1 as Int
                val month = p2 as Int
                val day = p3 as Int
                // Unlike kind 1, the year is stored as given; only the month is shifted from
                // zero-based, so month 11 becomes 12.
                presenter.tempTimer.year = year
                presenter.tempTimer.month = month + 1
                presenter.tempTimer.day = day
                presenter.tempTimer.repeatMode = 0
                var repeatSuffix = presenter.tempTimer.repeatTime
                // Chinese text uses the full-width colon and other languages use the ASCII colon
                // between the repeat-once label and the timer's repeatTime.
                val separator = if (Business.language == "zh-CN") "\uFF1A" else ":"
                if (presenter.tempTimer.repeatMode == 0) {
                    val prefix = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
                    repeatSuffix = DeviceViewHelper.concatThree(prefix, separator, repeatSuffix)
                }
                presenter.tvRepeat.text = repeatSuffix
            }
        }
        return Unit
    }
}

package com.lorrotor.ralnolix.rn.modules

import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.service.BleService
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.facebook.react.bridge.Callback
import app.util2.BleErrorCode
import app.util2.StringKey as TextKey
import app.util2.LocaleText as TextProvider
import app.util2.AppUtils
import errors.ErrorResult
import org.greenrobot.eventbus.EventBus

/**
 * One Runnable whose behaviour is chosen by kind. target, firstArg and secondArg are cast only
 * inside run(), so passing the wrong types for a kind fails with ClassCastException when the task
 * runs, not when it is built. The app builds kinds 0, 1 and 6; any other kind does nothing.
 */
class ActionRunnable(
    val target: Any?,
    val firstArg: Any?,
    val secondArg: Any?,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val module = target as OperateModule
                val result = firstArg as BleErrorCode
                val callback = secondArg as Callback
                module.dismissLoading()
                // Branches on the ordinal, so reordering the BleErrorCode constants changes which
                // message is shown. Ordinals above 5 throw before the callback is invoked.
                when (result.ordinal) {
                    0 -> {
                        AppUtils.showToast(TextProvider.getText(TextKey.DEVICE_OFFLINE))
                    }

                    1 -> {
                        AppUtils.showToast(TextProvider.getText(TextKey.DEVICE_OFFLINE))
                    }

                    2 -> {
                        AppUtils.showToast(TextProvider.getText(TextKey.UNKNOWN_ERROR))
                    }

                    3 -> {
                        AppUtils.showToast(TextProvider.getText(TextKey.UNKNOWN_ERROR))
                    }

                    4 -> {
                        AppUtils.showToast(TextProvider.getText(TextKey.REASON_DEVICE_LOW_POWER))
                    }

                    5 -> {
                        AppUtils.showToast(TextProvider.getText(TextKey.FREQUENTLY_OPERATE_HINT))
                    }

                    else -> {
                        throw ErrorResult()
                    }
                }

                // Reached only for ordinals 0–5. Every one of them reports false to the callback,
                // after the toast.
                callback.invoke(false)
            }
            1 -> {
                val service = target as BleService
                val data = firstArg as ByteArray
                val device = secondArg as BleDevice
                // Blocks whichever thread runs this task for 500 ms before the write starts.
                Thread.sleep(500)
                service.bluetoothManager.writeData(data, device)
            }
            6 -> {
                val activity = target as SmartConfigActivity
                val tag = firstArg as String
                val eventMsg = secondArg as EventMsg
                val defaultValue = SmartConfigActivity.DEFAULT_VALUE
                // When the fragment for this tag cannot be shown, the activity finishes and no
                // route is kept.
                if (!activity.hasFragment(tag)) {
                    activity.finish()
                } else {
                    if (activity.resumed) {
                        // Flag 0 pops the entries above the tagged one and leaves the tagged entry
                        // on the stack.
                        activity.supportFragmentManager.popBackStackImmediate(tag, 0)
                        // The router message is posted only when the event carries data2.
                        if (eventMsg.data2 != null) {
                            val msg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg(tag)
                            msg.action = Action.FRAGMENT_ROUTER // 设置 Action
                            msg.data1 = eventMsg.data2 as String
                            EventBus.getDefault().post(msg)
                        }
                    } else {
                        // Remember the route until the activity is resumed.
                        activity.targetFragmentTag = tag
                        if (eventMsg.data2 != null) {
                            activity.wifiFragmentTag = eventMsg.data2 as String
                        }
                    }
                }
            }
        }
    }
}

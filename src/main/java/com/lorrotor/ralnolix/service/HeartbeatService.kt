/*
 * Keeps a background thread that, while the user is logged in, a home is set and the network state
 * is not "NONE", calls getHomeList on the API at most once per 600000 ms (ten minutes) and logs
 * the result. The service lifecycle starts and stops that thread. Sticky EventBus messages in
 * dealEvent stop it when the app goes to the background, and restart it with an immediate send on
 * foreground or reset. The flags inBackground and lastHeartbeatTime are shared between the event
 * handler and the worker thread.
 */
package com.lorrotor.ralnolix.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import util.Logger
import app.util2.Preference
import kotlin.math.abs

class HeartbeatService : Service(), Runnable {
    val tag = "HeartbeatService"
    private var heartbeatThread: Thread? = null
    private var inBackground = false
    /**
     * Starting at creation time means the first send waits the full ten minutes unless an event
     * sets this to zero.
     */
    private var lastHeartbeatTime = System.currentTimeMillis()
    private var currentHomeId: String by Preference(Business.SHARE_TARGET + "-current_home_" + Business.UID, "")

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Replaces the worker: a live thread is interrupted, which ends its run loop at the sleep, and
     * a new thread on this same Runnable is started; a thread that has already finished is just
     * dropped.
     */
    fun restartThread() {
        if (heartbeatThread != null && heartbeatThread!!.isAlive) {
            heartbeatThread!!.interrupt()
            heartbeatThread = null
        }
        heartbeatThread = Thread(this)
        heartbeatThread!!.start()
    }

    //更改心跳时间的事件
    @Subscribe(sticky = true)
    fun dealEvent(msg: EventMsg) {
        // Messages with mode "multi" carry foreground and background changes; any other message
        // counts only when it is addressed to this tag with RESET_HEART_BEAT.
        if (msg.mode == "multi") {
            if (msg.action == Action.APP_BACKGROUND) {
                inBackground = true
                if (heartbeatThread != null) {
                    if (heartbeatThread!!.isAlive) {
                        heartbeatThread!!.interrupt()
                        heartbeatThread = null
                    }
                }
            } else if (msg.action == Action.APP_FOREGROUND) {
                inBackground = false
                // Zero makes abs(now - 0) far above 600000, so the restarted thread sends a
                // heartbeat on its first pass instead of waiting out the interval.
                lastHeartbeatTime = 0
                restartThread()
            }
        } else {
            if (msg.target == tag) {
                if (msg.action == Action.RESET_HEART_BEAT) {
                    lastHeartbeatTime = 0
                    restartThread()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Registering lets EventBus deliver any pending sticky EventMsg to dealEvent.
        EventBus.getDefault().register(this)
        heartbeatThread = Thread(this)
        heartbeatThread!!.start()
    }

    override fun onDestroy() {
        if (heartbeatThread != null) {
            if (heartbeatThread!!.isAlive) {
                heartbeatThread!!.interrupt()
                heartbeatThread = null
            }
        }
        EventBus.getDefault().unregister(this)
        Logger.log(tag, "onDestroy")
        super.onDestroy()
    }

    override fun run() {
        // The loop, and the thread, end once Business.isLogin is false; only an event or a new
        // service starts another thread.
        while (Business.isLogin) {
            try {
                if (Business.mHome != null && Business.networkState != "NONE") {
                    // Returning ends the thread entirely; only an APP_FOREGROUND or reset event
                    // brings it back.
                    if (inBackground) {
                        return
                    } else {
                        val now = System.currentTimeMillis()
                        // Example: the last send was at 1,000,000 ms and passes run every 30 s, so
                        // the next call goes on the first pass where now reaches 1,600,000.
                        if (abs(now - lastHeartbeatTime) >= 600000L && !inBackground
                        ) {
                            val mHome = Business.mHome
                            if (mHome != null) {
                                // This is set before the request, so a failed call still waits the
                                // full interval before the next try.
                                lastHeartbeatTime = now

                                //发送心跳消息
                                ServiceGenerator.createRalnolixService(Business.mToken).getHomeList().configuration()
                                    .subscribe({
                                        Logger.log(tag, "heartbeat")
                                    }, {
                                        Logger.log(tag, "heartbeat error: " + it.message)
                                    })
                            }//endof if (mHome != null)
                        }//endof if(abs(now - lastHeartbeatTime) >= 600000L&&!inBackground)
                    }
                }//endof if (Business.mHome != null && Business.networkState != "NONE")
                // The thread wakes every 30 s to check again; an interrupt during this sleep goes
                // to the catch below and stops the thread.
                Thread.sleep(30000L)
            } catch (e: InterruptedException) {
                Logger.log(tag, "InterruptedException")
                return
            }
        }//endof while(Business.isLogin)
    }
}

/*
 * Queues event messages for one device and hands them one at a time to the ActionDispatcher
 * callback, starting a TimerThread for each one handed over. Messages sit in two maps that share
 * integer keys. beginKey marks where the next insert probes, currentKey marks the message in
 * flight, and confirmFlag shows whether one awaits removal. addMsg sends at once only when nothing
 * is in flight. removeMsg drops the in-flight entry and sends the next stored one, so each send
 * must be followed by removeMsg for the queue to move on. Both methods hold lock, but cancelAll
 * does not.
 */
package app.ble2

import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.service.BleService
import app.device.hcs008frf.TimerThread
import ble.BleTask
import app.timer.TimerCallback
import app.util2.Logger2

class EventMsgQueue(
    val service: BleService,
    val formationListener: BleDeviceInfo,
    val callback: ActionDispatcher) {
    /**
     * Key to message; notifyValueList holds the bytes for the same key, and a null there means the
     * message is never handed to callback.
     */
    val msgList = hashMapOf<Int, EventMsg>()
    var beginKey = 0
    val notifyValueList = hashMapOf<Int, ByteArray?>()
    /**
     * -1 means no message is in flight.
     */
    var currentKey = -1
    /**
     * 1 from a send until removeMsg runs, otherwise 0.
     */
    var confirmFlag = 0
    /**
     * Highest key the removeMsg scan visits before it wraps to 0; it is raised to beginKey when
     * insertion wraps.
     */
    var endKey = 10
    var retryTimer: TimerThread? = null
    val lock = Any()

    fun addMsg(feedbackMsg: EventMsg, notifyValue: ByteArray?) {
        synchronized(this.lock) {
            // Computed before the insert, so isEmpty refers to the queue as it was before this
            // message.
            val flag = msgList.isEmpty() || confirmFlag == 0
            // Skips keys that are still occupied after a wrap, so an insert never overwrites a
            // queued message.
            while (msgList.containsKey(beginKey)) {
                beginKey += 1
            }
            msgList[beginKey] = feedbackMsg
            notifyValueList[beginKey] = notifyValue
            val oldKey = beginKey
            beginKey = oldKey + 1
            // wrap the keys back to 0 once slot 0 is free again
            if (beginKey > 10 && msgList[0] == null) {
                endKey = beginKey
                beginKey = 0
            }
            Logger2.logError(service.tag, "FormationMsg addMsg did=${formationListener.did}, inputKey=$oldKey, toDoFlag=$flag")
            if (flag) {
                currentKey = oldKey
                if (notifyValueList[oldKey] != null) {
                    confirmFlag = 1
                    callback.invoke(notifyValueList[currentKey]!!)
                    try {
                        // A null data5 gives 6. A non-Int data5 or listener makes a cast throw,
                        // and the catch then starts a timer with a null timeout and no listener.
                        val timeout = feedbackMsg.data5?.let { (it as Int?)!! } ?: 6
                        sendWithTimeout(Integer.valueOf(timeout), feedbackMsg.listener as TimerCallback?)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        sendWithTimeout(null, null)
                    }
                } else {
                    // A message without bytes stays stored but unsent, and the queue goes idle
                    // with currentKey on it.
                    val timer = retryTimer
                    if (timer != null) {
                        timer.interrupt()
                        retryTimer = null
                    }
                    confirmFlag = 0
                    return
                }
            }
        }
    }

    /**
     * It does not lock. It calls onCancel on every stored listener and stops both the retry timer
     * and the service's event thread, but leaves messages and keys stored.
     */
    fun cancelAll() {
        for (msg in msgList.values) {
            (msg.listener as TimerCallback?)?.onCancel()
        }
        val timer = retryTimer
        if (timer != null) {
            timer.interrupt()
            retryTimer = null
        }
        confirmFlag = 0
        val poller = service.eventThreadDelegate
        if (poller != null) {
            poller.interrupt()
            service.eventThreadDelegate = null
        }
    }

    fun getDevice(): BleDeviceInfo {
        return formationListener
    }

    fun removeMsg() {
        synchronized(this.lock) { 
            msgList.remove(currentKey)
            notifyValueList.remove(currentKey)
            Logger2.logError(service.tag, "FormationMsg removeMsg did=${formationListener.did}, remain ${msgList.size} msg wait to do")
            val timer = retryTimer
            if (timer != null) {
                timer.interrupt()
                retryTimer = null
            }
            confirmFlag = 0
            if (!msgList.isEmpty()) {
                Logger2.logError(service.tag, "FormationMsg removeMsg did=${formationListener.did}, removeOld,sendNewMsg")
                var swapFlag = false
                currentKey += 1
                // look for the next stored message, wrapping around to 0 at most once
                while (msgList[currentKey] == null || notifyValueList[currentKey] == null) {
                    currentKey += 1
                    if (currentKey > endKey) {
                        if (swapFlag) {
                            currentKey = -1
                            return
                        } else {
                            swapFlag = true
                            currentKey = 0
                        }
                    }
                }
                confirmFlag = 1
                val notifyValue = notifyValueList[currentKey]!!
                callback.invoke(notifyValue)
                try {
                    val timeout = msgList[currentKey]!!.data5?.let { (it as Int?)!! } ?: 6
                    sendWithTimeout(Integer.valueOf(timeout), msgList[currentKey]!!.listener as TimerCallback?)
                } catch (e: Exception) {
                    e.printStackTrace()
                    sendWithTimeout(null, null)
                }
            } else {
                currentKey = -1
            }
        }
    }

    /**
     * Interrupts any earlier timer first, so retryTimer holds only the newest; the BleTask gets
     * this queue and the listener.
     */
    fun sendWithTimeout(timeout: Int?, callback: TimerCallback?) {
        val timer = this.retryTimer
        if (timer != null) {
            timer.interrupt()
            this.retryTimer = null
        }
        val timerThread = TimerThread(timeout, BleTask(service, this, callback, 2))
        this.retryTimer = timerThread
        timerThread.start()
    }
}

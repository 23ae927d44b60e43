/*
 * Scans the log directory every five seconds on a worker thread. At most once a minute, and only
 * when the per-user "log_upload" preference equals 1, it prunes logs outside the last three months
 * and starts uploading the remaining .txt files. uploadLog asks the API for a storage name for one
 * file, then hands the file to LangSyncAndUploadLambda with LogUploadCallback objects that hold
 * this service, the index and the list. Sticky EventBus messages targeted "multi" stop the thread
 * on background, restart it on foreground and end its loop on logout. inBackground, lastUploadTime
 * and loggedOut are shared between the handler and the thread.
 */
package com.lorrotor.ralnolix.service

import android.app.Service
import android.content.Intent
import android.icu.util.Calendar
import android.os.Build
import android.os.IBinder
import app.text.StringUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.response.base.ResponseTransformer
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.util2.FileUtils
import app.ble2.LogUploadCallback
import app.device3.LangSyncAndUploadLambda
import util.Logger
import app.util2.Preference
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

class LogService : Service(), Runnable {
    private var logThread: Thread? = null
    val tag = "LogService"
    private var inBackground = false
    /**
     * Starting 55 s in the past makes the first upload check pass about 5 s after start: the first
     * loop sees a 55000 ms gap, below 60000, and after one 5 s sleep the gap reaches 60000.
     */
    private var lastUploadTime = System.currentTimeMillis() - 55000L
    private var loggedOut = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @Subscribe(sticky = true)
    fun dealEvent(msg: EventMsg) {
        if (msg.target == "multi") {
            if (msg.action == Action.APP_BACKGROUND) {
                inBackground = true
                if (logThread != null) {
                    if (logThread!!.isAlive) {
                        logThread!!.interrupt()
                        logThread = null
                    }
                }
            } else if (msg.action == Action.APP_FOREGROUND) {
                inBackground = false
                // Zeroing makes the gap huge, so the restarted thread uploads on its first pass
                // that finds files.
                lastUploadTime = 0
                Logger.log(tag, "resetThread")
                if (logThread != null) {
                    if (logThread!!.isAlive) {
                        logThread!!.interrupt()
                        logThread = null
                    }
                }
                logThread = Thread(this)
                logThread!!.start()
            } else if (msg.action == Action.APP_LOGOUT) {
                Logger.log(tag, "APP_LOGOUT")
                // This does not interrupt the thread; the loop condition is checked again only
                // after the current pass and its sleep finish.
                loggedOut = true
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        Logger.log(tag, "onCreate")
        logThread = Thread(this)
        logThread!!.start()
        loggedOut = false
    }

    override fun onDestroy() {
        if (logThread != null) {
            if (logThread!!.isAlive) {
                logThread!!.interrupt()
                logThread = null
            }
        }
        EventBus.getDefault().unregister(this)
        Logger.log(tag, "onDestroy")
        super.onDestroy()
    }

    /**
     * Uploads only fileList[next]; going on to later entries is left to the callbacks, which get
     * the same index and list, and isLast marks whether this is the final entry.
     */
    public fun uploadLog(next: Int, fileList: ArrayList<String>) {
        val fileName = fileList[next]
        // The text before the first dot is the base name, e.g. "0512.txt" gives "0512"; it is used
        // as the last part of the requested name and in the log line.
        val nameArr = fileName.split(".")

        val path = FileUtils.getLogDir()
        val wholePath = path + fileList[next]

        val simpleName = nameArr[0]

        val isLast = next == fileList.size - 1

        // ends this upload round
        val onFinish = { Logger.log(tag, "upload end: " + fileList[next]) }

        val gson = Gson()

        // The requested name is built as year and month, then the device model with the OS release
        // in parentheses, then the base name, in the form yyyyMM/MODEL(RELEASE)/base.
        ServiceGenerator.createRalnolixService(Business.mToken).aliyunOssLogFileName(
            "txt",
            SimpleDateFormat("yyyyMM").format(Date()) + "/" + Build.MODEL + "(" + Build.VERSION.RELEASE + ")/" + simpleName,
            "015",
        ).compose(
            ResponseTransformer.handleResult(),
        ).subscribe({ response ->
            Logger.log(tag, "upload " + simpleName + " (" + wholePath + "): " + gson.toJson(response))
            // The file goes to OSS under the object key answered; its callbacks go on with the next file.
            LangSyncAndUploadLambda(gson, wholePath, simpleName, isLast,
                LogUploadCallback(this, next, fileList, 0), LogUploadCallback(this, next, fileList, 1)).invoke(response.get())
        }, {
            // On failure the chain stops here: only the end is logged and no later file is tried
            // in this round.
            onFinish()
        })

    }

    override fun run() {
        while (!loggedOut) {
            try {
                val path = FileUtils.getLogDir()
                val dir = File(path)
                val fileList: ArrayList<String> = ArrayList()
                // Only regular files whose names end in ".txt" are collected; directories and
                // other files are skipped.
                for (file in dir.listFiles()) {
                    if (file.isFile) {
                        val name = file.name
                        if (name.endsWith(".txt")) {
                            fileList.add(name)
                        }
                    }
                }

                if (fileList.size > 0) {
                    if (inBackground) {
                        // Going to the background ends the thread; APP_FOREGROUND starts a new
                        // one.
                        return
                    }
                    deleteOldLogs(fileList)
                    // Drops the names whose files deleteOldLogs just removed, so the upload only
                    // sees files still on disk.
                    fileList.removeAll { !File(path + it).exists() }
                    val now = System.currentTimeMillis()
                    if (abs(
                            now - lastUploadTime
                        ) >= 60000L && !inBackground
                    ) {
                        lastUploadTime = now

                        // Read again on every pass, so a change to the per-user preference takes
                        // effect without restarting the thread.
                        val logFlag: Int by Preference(Business.UID + "-log_upload", 0)
                        if (logFlag == 1) {
                            // With no Business.fileName set, all remaining files are queued,
                            // starting from index 0.
                            if (StringUtils.isBlank(Business.fileName)) {
                                if (fileList.size > 0) uploadLog(0, fileList)


                            } else {
                                val toUploadList: ArrayList<String> = ArrayList()
                                for (fileName in fileList) {
                                    val nameArr = fileName.split(".")
                                    // Plain string comparison: with Business.fileName "0512",
                                    // "0512.txt" and "0513.txt" pass while "0511.txt" is skipped;
                                    // the list keeps the order listFiles returned, without
                                    // sorting.
                                    if (nameArr[0].compareTo(Business.fileName) >= 0) {
                                        toUploadList.add(fileName)
                                    }
                                }


                                // Copying gives a separate list that uploadLog and its callbacks
                                // hold.
                                val listToUpload: ArrayList<String> = ArrayList()
                                listToUpload.addAll(toUploadList)
                                if(listToUpload.size > 0){
                                    uploadLog(0, listToUpload)

                                }



                            }
                        }


                    }
                }


                // Five-second poll; an interrupt during this sleep ends the thread through the
                // catch.
                Thread.sleep(5000L)
            } catch (e: InterruptedException) {
                Logger.log(tag, "InterruptedException：" + e.stackTraceToString())
                return
            }
        }//endof while(!loggedOut)
    }

    // keeps the logs of the current month and the two months before it
    fun deleteOldLogs(fileList: ArrayList<String>) {

        for (fileName in fileList) {
            // The characters at indexes 3 and 4 of the file name are read as a two-digit month.
            val monthStr = fileName.substring(3, 5)
            val monthNum = monthStr.toInt()
            val now = Calendar.getInstance()
            // Calendar.MONTH counts from zero, so one is added to get a value from 1 to 12.
            var monthNow = now.get(Calendar.MONTH) + 1

            var monthBefore = monthNow - 1
            // Wraps across the year: in January monthNow is 1, monthBefore becomes 12 and
            // monthBefore2 becomes 11, so months 1, 12 and 11 are kept.
            if (monthBefore < 1) {
                monthBefore += 12
            }
            var monthBefore2 = monthNow - 2
            if (monthBefore2 < 1) {
                monthBefore2 += 12
            }

            // Only the month is compared, not the year, so a file from the same month of an
            // earlier year counts as current and is kept.
            if (monthNum != monthNow && monthNum != monthBefore && monthNum != monthBefore2) {
                val path = FileUtils.getLogDir()
                val wholePath = path + fileName

                val file = File(wholePath)
                if (file.exists() && file.isFile()) {
                    file.delete()
                }
            }
        }
    }
}

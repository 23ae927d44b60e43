/*
 * Shows scene execution records as a grouped list with pull-to-refresh and load-more. initData
 * binds the views, styles the refresh header and footer, and builds the adapter. It then calls
 * refreshLogs and starts an automatic refresh. initView wires the back button, both refresh
 * listeners and the adapter delegate to dispatch objects. refreshLogs flattens the raw records in
 * list into day headers, scene headers and result rows for the adapter. showErrorMessage closes
 * any running refresh or load-more, so the indicators do not stay active after a failed request.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.anim.setClickDispatcher
import app.mvp.ViewRef
import app.device3.RalnolixPresenterThree
import app.dispatch2.TaggedDelegate
import app.plan.SceneLogBean
import app.text2.RefreshListener
import theme.applyImportantIcon
import theme.applyLevel3ContentFont
import theme.applyNavigationTitleFont
import app.util2.ActionDispatcher
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.SmartSceneLogRecord
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SmartLogRecordResult
import com.lorrotor.ralnolix.smartPlus.ui.adapter.SpSmartLogsAdapter
import com.lorrotor.ralnolix.ui.widget.RalnolixFooter
import com.lorrotor.ralnolix.ui.widget.RalnolixHeader
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import java.util.TimeZone
import com.scwang.smart.refresh.layout.constant.RefreshState

class SpSmartLogsFragment : BaseMvpFragment<RalnolixPresenterThree>(), ViewRef {
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var lvLogs: ListView
    lateinit var llHint: LinearLayout
    lateinit var tvHint: TextView
    lateinit var adapter: SpSmartLogsAdapter
    lateinit var headView: RalnolixHeader
    lateinit var footerView: RalnolixFooter
    /**
     * Raw log records, read by refreshLogs in stored order; each call rebuilds the displayed items
     * from the whole list rather than appending, so re-running it does not duplicate rows.
     */
    val list = arrayListOf<SmartSceneLogRecord>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_sp_smart_logs
    }

    /**
     * Uses btnBack, refreshLayout and adapter, which are lateinit fields assigned in initData; if
     * this runs before initData, Kotlin throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        btnBack.setClickDispatcher(ActionDispatcher(this, 16))

        // One RefreshListener type serves both pull-to-refresh and load-more, each given its own
        // instance bound to this fragment.
        refreshLayout.setOnRefreshListener(RefreshListener(this))
        refreshLayout.setOnLoadMoreListener(RefreshListener(this))
        adapter.delegate = TaggedDelegate(this, 25)
    }

    override fun onResume() {
        super.onResume()
        // Re-binds the presenter's view and re-reads both localized labels on every resume, not
        // only at creation.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.SCENE_LOGS)
        tvHint.text = LocaleText.getText(StringKey.SCENE_NO_LOGS)
    }

    override fun initData() {
        presenter = RalnolixPresenterThree()
        presenter.view = this
        // Views are looked up through requireView(), so this must run after the fragment's view
        // exists, or requireView throws IllegalStateException.
        refreshLayout = requireView().findViewById(R.id.refreshLayout)
        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        lvLogs = requireView().findViewById(R.id.lvLogs)
        llHint = requireView().findViewById(R.id.llHint)
        tvHint = requireView().findViewById(R.id.tvHint)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()
        tvHint.applyLevel3ContentFont()

        refreshLayout.setBackgroundResource(R.color.np_bg_01)

        // Header and footer both take the secondary-icon colour from the current UI config, and
        // get their texts set before they are attached to the layout.
        headView = RalnolixHeader(mContext)
        headView.setBackgroundResource(R.color.np_bg_01)
        headView.applyStyle()
        headView.setAccentColor(UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon.colorBean.argb)
        footerView = RalnolixFooter(mContext)
        footerView.setBackgroundResource(R.color.np_bg_01)
        footerView.setAccentColor(UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon.colorBean.argb)

        headView.updateTexts()
        footerView.updateTexts()
        refreshLayout.setRefreshHeader(headView)
        refreshLayout.setRefreshFooter(footerView)

        adapter = SpSmartLogsAdapter(mContext)
        lvLogs.adapter = adapter

        // Load-more starts enabled only if list already holds records; refreshLogs then renders
        // whatever list holds now, showing the empty hint when nothing qualifies.
        refreshLayout.setEnableLoadMore(list.isNotEmpty())
        refreshLayout.setEnableRefresh(true)
        refreshLogs()

        // Start the initial refresh, delayed while the layout is not yet attached
        refreshLayout.autoRefresh()
    }

    /**
     * Rebuilds adapter.logItems from list in one pass. A record is kept only if its sceneMainId
     * matches a scene in Business.sceneList and its result string is non-empty. The string must
     * also parse to a non-empty array. Items use three types: 0 is a day header, 1 a scene header
     * and 2 one result row. Within a day, a scene's rows stay grouped under that scene's header.
     */
    fun refreshLogs() {
        val sceneList = ArrayList<SceneLogBean>()
        // Trigger time of the last kept record; 0 means nothing has been kept yet, which forces a
        // day header for the first kept record.
        var lastTime = 0L

        for (log in list) {
            val scene = Business.sceneList.find { it.id == log.sceneMainId }

            if (scene != null && log.result.isNotEmpty()) {
                // The TypeToken keeps the generic element type, so Gson builds
                // SmartLogRecordResult objects instead of generic maps.
                val type = object : TypeToken<ArrayList<SmartLogRecordResult>>() {}.type
                val results = Gson().fromJson<ArrayList<SmartLogRecordResult>>(log.result, type)

                if (results != null && results.isNotEmpty()) {
                    // A day header is added for the first kept record, or when this record's
                    // midnight is strictly earlier than the previous kept record's. Example:
                    // previous at 10:00 on the 5th, this at 23:00 on the 4th gives midnights of
                    // the 4th and the 5th, so a header is added. A record later than the previous
                    // one adds none.
                    val isNewDay = lastTime == 0L || run {
                        // Days are cut at midnight in the home's zone, falling back to UTC when
                        // the zone name is null or empty.
                        val zoneName = Business.mHome?.zoneName.orEmpty().ifEmpty { "UTC" }

                        val newTime = Calendar.getInstance(TimeZone.getTimeZone(zoneName))
                        newTime.timeInMillis = log.triggerTime
                        newTime[Calendar.HOUR_OF_DAY] = 0
                        newTime[Calendar.MINUTE] = 0
                        newTime[Calendar.SECOND] = 0
                        newTime[Calendar.MILLISECOND] = 0

                        val oldTime = Calendar.getInstance(TimeZone.getTimeZone(zoneName))
                        oldTime.timeInMillis = lastTime
                        oldTime[Calendar.HOUR_OF_DAY] = 0
                        oldTime[Calendar.MINUTE] = 0
                        oldTime[Calendar.SECOND] = 0
                        oldTime[Calendar.MILLISECOND] = 0

                        Logger2.logError(logTag, "newTime=${newTime.time},oldTIme=${oldTime.time}")

                        newTime.time < oldTime.time
                    }

                    // On the same day, find the end of this scene's existing block to insert into
                    var index = -1
                    // On the same day, walks backwards only through the current day's items,
                    // stopping at its day header, looking for this scene's header.
                    if (!isNewDay) {
                        for (j in sceneList.reversed()) {
                            if (j.type == 0) {
                                break
                            }

                            if (j.type == 1 && j.sceneId == scene.id.toLong()) {
                                index = sceneList.indexOf(j)

                                // Starts at the matched header itself; type-2 rows never stop the
                                // walk, only another scene's header or the end does. Example:
                                // [day, A, a1, a2, B, b1] for scene A yields index 4, so new rows
                                // go in just before B.
                                for (i in index until sceneList.size) {
                                    val sceneLogBean = sceneList[i]
                                    if (sceneLogBean.type == 1 && sceneLogBean.sceneId != scene.id.toLong()) {
                                        break
                                    }

                                    index++
                                }

                                break
                            }
                        }
                    }

                    // On a new day index stays -1, so both a day header and a fresh scene header
                    // are appended.
                    if (isNewDay) {
                        sceneList.add(
                            SceneLogBean(
                                value = "",
                                state = 0,
                                type = 0,
                                sceneName = scene.sceneName,
                                sceneId = -1L,
                                logTime = log.triggerTime
                            )
                        )
                    }

                    // When no block for this scene exists yet in the current day, one is started
                    // with a scene header, and its rows are appended after it.
                    if (index == -1) {
                        sceneList.add(
                            SceneLogBean(
                                value = "",
                                state = 0,
                                type = 1,
                                sceneName = scene.sceneName,
                                sceneId = scene.id.toLong(),
                                logTime = log.triggerTime
                            )
                        )
                    }

                    for (j in results) {
                        // Level is 2 for any rt whose decimal text has four characters and for
                        // 200. It is 0 for rt 0 and 1 for anything else. Example: rt 1234 has four
                        // characters, so 2; rt 101 gives 1.
                        val level = if (j.rt.toString().length != 4) {
                            when (j.rt) {
                                0 -> 0
                                200 -> 2
                                else -> 1
                            }
                        } else {
                            2
                        }

                        val s: String
                        // A zero mid yields the notification-sent text with no device lookup;
                        // otherwise the device is looked up as a sub-device when addr is non-zero,
                        // else as a main device.
                        if (j.mid != 0) {
                            val deviceName = if (j.addr != 0) {
                                Business.getSubDevice(j.mid.toString(), j.addr)?.displayName
                            } else {
                                Business.getMainDevice(j.mid.toString())?.getDisplayName(1)
                            }

                            // An unknown device gives only the no-device text. A four-character rt
                            // gives the failed text plus the error-code text, without the device
                            // name. Otherwise the device name precedes the text for that rt, and
                            // unlisted codes fall back to the same text as 102.
                            s = if (deviceName != null) {
                                if (j.rt.toString().length == 4) {
                                    "${LocaleText.getText(StringKey.SCENE_LOGS_FAILED)}\r\n${LocaleText.getErrorCodeText(j.rt)}"
                                } else {
                                    "$deviceName " + when (j.rt) {
                                        0 -> {
                                            LocaleText.getText(StringKey.SCENE_LOGS_SUC)
                                        }
                                        100 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_EXCEPTION)}\r\n${LocaleText.getText(StringKey.SCENE_LOGS_ERR_INVALID)}"
                                        }
                                        101 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_EXCEPTION)}\r\n${LocaleText.getText(StringKey.SCENE_LOGS_ERR_NO_DEVICE)}"
                                        }
                                        103 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_EXCEPTION)}\r\n${LocaleText.getText(StringKey.SCENE_LOGS_ERR_DP_ERROR)}"
                                        }
                                        104, 105, 106 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_EXCEPTION)}\r\n${LocaleText.getText(StringKey.SCENE_LOGS_ERR_PLAN_CLASH)}"
                                        }
                                        102 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_EXCEPTION)}\r\n${LocaleText.getText(StringKey.ERROR_CODE_4003)}"
                                        }
                                        200 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_FAILED)}\r\n${LocaleText.getText(StringKey.SCENE_LOGS_ERR_TIMEOUT)}"
                                        }
                                        107 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_EXCEPTION)}\r\n${LocaleText.getText(StringKey.REASON_DEVICE_LOW_POWER)}"
                                        }
                                        108 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_EXCEPTION)}\r\n${LocaleText.getText(StringKey.SCENE_LOGS_ERR_TOO_FREQUENTLY)}"
                                        }
                                        1 -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_FAILED)}\r\n${LocaleText.getText(StringKey.UNKNOWN_ERROR)}"
                                        }
                                        else -> {
                                            "${LocaleText.getText(StringKey.SCENE_LOGS_EXCEPTION)}\r\n${LocaleText.getText(StringKey.ERROR_CODE_4003)}"
                                        }
                                    }
                                }
                            } else {
                                LocaleText.getText(StringKey.SCENE_LOGS_ERR_NO_DEVICE)
                            }
                        } else {
                            s = LocaleText.getText(StringKey.SCENE_LOGS_NOTIFICATION_SEND)
                        }

                        // Inserting at index++ keeps a record's rows in result order, with index
                        // moving so the next row lands right after the one just added.
                        if (index == -1) {
                            sceneList.add(
                                SceneLogBean(
                                    value = s,
                                    state = level,
                                    type = 2,
                                    sceneName = scene.sceneName,
                                    sceneId = scene.id.toLong(),
                                    logTime = log.triggerTime
                                )
                            )
                        } else {
                            sceneList.add(
                                index++,
                                SceneLogBean(
                                    value = s,
                                    state = level,
                                    type = 2,
                                    sceneName = scene.sceneName,
                                    sceneId = scene.id.toLong(),
                                    logTime = log.triggerTime
                                )
                            )
                        }
                    }

                    // Updated only for kept records, so skipped records never affect day grouping.
                    lastTime = log.triggerTime
                }
            }
        }

        // The item list is replaced wholesale, and the empty hint takes the ListView's place when
        // no item was built.
        adapter.logItems = sceneList
        adapter.notifyDataSetChanged()

        if (adapter.logItems.isEmpty()) {
            lvLogs.visibility = View.GONE
            llHint.visibility = View.VISIBLE
        } else {
            lvLogs.visibility = View.VISIBLE
            llHint.visibility = View.GONE
        }
    }

    /**
     * Ends a running pull-to-refresh at once as failed, and a running load-more as failed, so
     * neither indicator stays active after the error.
     */
    override fun showErrorMessage(errorMsg: String) {
        super.showErrorMessage(errorMsg)
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(INITIAL_VALUE, false, null)
        }
        val state = refreshLayout.state
        if (state == RefreshState.Loading) {
            refreshLayout.finishLoadMore(false)
        }
    }

    companion object {
        /**
         * Passed as the delay in milliseconds to finishRefresh, so the refresh closes without
         * waiting.
         */
        const val INITIAL_VALUE = 0
    }
}

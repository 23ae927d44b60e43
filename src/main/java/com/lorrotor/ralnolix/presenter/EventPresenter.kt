/*
 * Supplies device events to an EventView from a local EventStore cache and from server requests. A
 * JSON list of EventListRecord ranges is stored in a Preference keyed by share target, UID and
 * home hid. loadDeviceEvents uses that list to decide whether the cache is enough or whether
 * fetchEventList must request the gap before the newest range. The fetch methods need an attached
 * view, because they call view!! and throw NullPointerException without one.
 */
package com.lorrotor.ralnolix.presenter

import app.presenter.BasePresenter
import cj.EventStore
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.EventListRecord
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import app.device2.EventTypes
import h4.EventView
import java.text.SimpleDateFormat
import m6.LogUtil
import app.util2.Preference
import o.EventListErrorHandler
import o.NewerEventsErrorHandler
import o.NewerEventsResultHandler
import o.OlderEventsErrorHandler
import o.OlderEventsResultHandler

class EventPresenter : BasePresenter<EventView>() {
    private val client = ServiceGenerator.createRalnolixService(Business.mToken)
    private val pager = EventStore(4)
    /**
     * pageSize is the count sent with every server request. pageLimit is both the limit passed to
     * queryEvents and the size below which a cached page counts as short.
     */
    private val pageSize = 50
    private val pageLimit =50

    companion object{

        /**
         * Reparses the stored JSON on every call. An empty string gives an empty list, and a
         * JsonParseException is logged and also gives an empty list.
         */
        fun getEventListRecords() : ArrayList<EventListRecord>{
            val lastEventTime: String by Preference(Business.SHARE_TARGET + '-' + Business.UID + '_' + Business.mHome?.hid + "_event_list_record" , "")
            val result = if (lastEventTime.isNotEmpty()){
                try {
                    Gson().fromJson<ArrayList<EventListRecord>>(
                        lastEventTime,
                        object : TypeToken<ArrayList<EventListRecord>>() {}.type
                    )
                }catch (e: JsonParseException){
                    LogUtil.log("EventPresenter", e.message)
                    ArrayList()
                }
            }else{
                ArrayList()
            }


            return result
        }
    }

    /**
     * Works on a shallow clone, so rawEvents itself is not changed. An event is dropped together
     * with one earlier-indexed match when the event's first type "8" rule value is not "1", and
     * the match has the same mid, addr and DID, has some type "8" rule with value "1", and is
     * timed 0 to 60 seconds after it.
     */
    fun removeRedundantEvents(rawEvents: ArrayList<EventBean>): ArrayList<EventBean> {
        val events = rawEvents.clone() as ArrayList<EventBean>
        var index = events.size - 1
        while (index >= 0) {
            val event = events[index]
            var removed = false
            if (event.code == EventTypes.RULE_EVENT.code && event.rule.isNotEmpty()
                && event.rule.firstOrNull { it.type == "8" }?.let { it.value != "1" } == true) {
                val eventTime = if (event.time.isNotEmpty()) {
                    // The T is replaced by a space and the text is parsed in the default time
                    // zone. Text that does not match the pattern throws ParseException out of this
                    // method.
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event.time.replace("T", " ")).time
                } else {
                    event.timestamp
                }
                for (tempIndex in index - 1 downTo 0) {
                    val tempEvent = events[tempIndex]
                    if (tempEvent.mid == event.mid && tempEvent.addr == event.addr
                        && tempEvent.DID == event.DID && tempEvent.code == EventTypes.RULE_EVENT.code
                        && tempEvent.rule.isNotEmpty()
                        && tempEvent.rule.firstOrNull { it.type == "8" && it.value == "1" } != null
                    ) {
                        val tempEventTime = if (tempEvent.time.isNotEmpty()) {
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tempEvent.time.replace("T", " ")).time
                        } else {
                            tempEvent.timestamp
                        }
                        // Example: an event at 10:00:00 and a match at 10:00:45 give a difference
                        // of 45000, so both are removed. A match at 09:59:50 gives -10000 and both
                        // are kept.
                        if (tempEventTime - eventTime <= 60 * 1000 && tempEventTime >= eventTime) {
                            // 删除重复事件
                            LogUtil.log(TAG, "delete event\n index:$index $event,\n tempIndex:$tempIndex $tempEvent")
                            // Removing the higher index first keeps tempIndex, which is smaller,
                            // pointing at the same element.
                            events.removeAt(index)
                            events.removeAt(tempIndex)
                            removed = true
                            break
                        }
                    }
                }
            }
            // After a removal the index is not decreased, so whatever element shifted into that
            // slot is examined next.
            if (!removed) {
                index--
            }
            // 删除后索引越界时，从列表末尾继续
            if (index >= events.size) {
                index = events.size - 1
            }
        }

        return events
    }


    /**
     * Works only from records[0], the newest stored range. When the cache is short and
     * records[0].begin is not 0, it requests the span from records[1].end, or with no lower bound
     * if there is a single record, up to records[0].begin. For a nonzero count with no records,
     * the view is not called.
     */
    fun loadDeviceEvents(count: Int, begin: Long, end: Long) {
        LogUtil.log(TAG, "getDeviceEventList,begin:$begin, end:$end")
        when(count){
            0 -> {
                if (getEventListRecords().size == 0) {
                    view?.onEventList(ArrayList())
                }else {
                    val record = getEventListRecords()[0]
                    val result = pager.queryEvents(record.begin, record.end, count, pageLimit)
                    // Example: 30 cached events against a pageLimit of 50 is short. Unless
                    // records[0].begin is 0, a server fetch then takes the place of the view
                    // callback.
                    if (result.size < pageLimit) {
                        if (record.begin == 0L) {
                            view?.onEventList(result)
                        } else if (getEventListRecords().size > 1) {
                            fetchEventList(getEventListRecords()[1].end, record.begin)
                        } else {
                            fetchEventList(0L, record.begin)
                        }
                    } else {
                        view?.onEventList(result)
                    }
                }

            }
            else ->{
                if (getEventListRecords().isNotEmpty()) {
                    val record = getEventListRecords()[0]
                    // A begin of 0 is treated as having no lower limit, so only the cache is used,
                    // and a miss gives the view an empty list.
                    if (record.begin == 0L) {
                        if (pager.hasEvents(count, 0L, record.end)) {
                            val result = pager.queryEvents(
                                record.begin,
                                record.end,
                                count,
                                pageLimit
                            )
                            view?.onEventList(result)
                        } else {
                            view?.onEventList(ArrayList())
                        }
                    } else {
                        // A caller begin smaller than records[0].begin is outside the cached
                        // range, so the gap is fetched without querying the cache.
                        if (begin >= record.begin) {
                            if (pager.hasEvents(count, record.begin, record.end)) {
                                val result = pager.queryEvents(
                                    record.begin,
                                    record.end,
                                    count,
                                    pageLimit
                                )
                                LogUtil.log(TAG, "list size:${result.size},count:$pageLimit")
                                if (result.size < pageLimit) {
                                    if (record.begin == 0L) {
                                        view?.onEventList(result)
                                    } else if (getEventListRecords().size > 1) {
                                        fetchEventList(getEventListRecords()[1].end, record.begin)
                                    } else {
                                        fetchEventList(0L, record.begin)
                                    }
                                } else {
                                    view?.onEventList(result)
                                }
                            } else {
                                if (getEventListRecords().size > 1) {
                                    fetchEventList(getEventListRecords()[1].end, record.begin)
                                } else {
                                    fetchEventList(0L, record.begin)
                                }
                            }
                        } else {
                            if (getEventListRecords().size > 1) {
                                fetchEventList(getEventListRecords()[1].end, record.begin)
                            } else {
                                fetchEventList(0L, record.begin)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The only difference from fetchNewerEvents is where time goes. Here it is the fourth argument
     * and the second is null; there the two are swapped, and each method uses its own result
     * handler.
     */
    fun fetchOlderEvents(count: Int?, pageNum: String?, addr: Int?, code: Int?, time: Long?) {
        configuration(client.getDeviceEventList(addr, null, count, time,  Business.mHome?.hid?:"", pageNum, code, pageSize
        ))
            .d(view!!.bindAutoDispose()).a(OlderEventsResultHandler(this, 13), OlderEventsErrorHandler(this, 15))
    }

     fun fetchNewerEvents(count: Int?, pageNum: String?, addr: Int?, code: Int?, time: Long?) {
            configuration(
                client.getDeviceEventList(
                    addr, time, count,  null, Business.mHome?.hid?:"", pageNum, code, pageSize
                )
            )
                .d(view!!.bindAutoDispose()).a(NewerEventsResultHandler(this, 24), NewerEventsErrorHandler(this, 15))
    }

    /**
     * A bound of null or 0 is sent as null, so 0 means no limit on that side. Each request asks
     * for pageSize events for the current home, using an empty hid when there is no home. On
     * success with a non-empty eventLists, the first event's timestamp is written as a string into
     * the delegated preference.
     */
    fun fetchEventList(startTime:Long?, endTime: Long?): lh.b_2 {
        LogUtil.log(TAG, "getEventList,begin:$startTime, end:$endTime")
        var lastEventTime: String by Preference(
            Business.SHARE_TARGET + '-' + Business.UID + '_' + Business.mHome?.hid + "_event_list_record" , ""
        )
        LogUtil.log(TAG, "lastEventTime:$lastEventTime")
        return configuration(
            client.getDeviceEventList(
                startTime = if (startTime == null || startTime == 0L) null else startTime,
                endTime = if (endTime == null || endTime == 0L) null else endTime,
                hid = Business.mHome?.hid?:"",
                count = pageSize
            )
        )
            .d(view!!.bindAutoDispose()).a({
                if (!it.eventLists.isNullOrEmpty()){
                    lastEventTime = it.eventLists.first().timestamp.toString()
                }
            }, EventListErrorHandler(this, 15))
    }

    /**
     * Starts from the end of the newest stored range, or with no lower bound when there is none.
     * There is no upper bound, because the 0 end is sent as null.
     */
    fun refreshEvents() {
            fetchEventList(if (getEventListRecords().isNotEmpty()) getEventListRecords()[0].end else 0L, 0L)
    }


}

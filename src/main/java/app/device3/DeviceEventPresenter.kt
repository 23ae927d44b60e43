/*
 * Loads a home's device event list one page at a time from the Ralnolix service and passes it to
 * the DeviceEventCallback view. Before delivery, it drops paired gateway status records that fall
 * within one minute of each other. loadDeviceEvents builds the request from the current home's hid
 * and the fixed pageSize, and it ties the subscription to the fragment's lifecycle through
 * bindAutoDispose. On success, the list goes through removeDuplicateEvents. Failures go to
 * handleError, which ends any pull-to-refresh and shows a message. removeDuplicateEvents works on
 * a copy of the list, so the list it receives keeps all its entries.
 */
package app.device3

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.Rule
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.ArrayList

import app.contract.DeviceEventCallback
import app.device2.EventTypes
import app.presenter.BasePresenter
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.exception.ApiException
import util.Logger

class DeviceEventPresenter : BasePresenter<DeviceEventCallback?>(2, false) {
    /**
     * Created once, using Business.mToken as it is when this presenter is constructed.
     */
    private val ralnolixClient: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
    /**
     * Sent as the page size with every request.
     */
    val pageSize = 50

    /**
     * 获取设备事件列表
     * @param type 事件类型
     * @param did 设备 did
     * @param page page
     * */
    fun loadDeviceEvents(
        type: Int?,
        did: String?,
        page: Int?,
        zone: Int?,
        time: Long?
    ) {
        // With no current home, an empty hid is sent.
        val hid: String = Business.mHome?.hid ?: ""
        // Arguments follow getDeviceEventList's parameter order, and the fourth is always null.
        // The view must be attached, because view!! is taken for bindAutoDispose.
        ralnolixClient.getDeviceEventList(
            page,  //page
            time,
            type,  //type
            null,
            hid,
            did, zone, pageSize
        )
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({ optional ->
                // A reply without a list counts as no events.
                val list: ArrayList<EventBean> = optional.includeNull ?: ArrayList()
                (view as DeviceEventCallback?)?.onLoadDeviceEventsSuccess(
                    removeDuplicateEvents(list)
                )
            }) { throwable: Throwable ->
                handleError(
                    throwable
                )
            }
    }

    // target : gatewayStatusRecord  &&  网关状态码(8)
    // 断电 -- 上电
    // 去掉两条记录 ， 一条为 断电 ， 一条为 上电（一分钟内）
    fun removeDuplicateEvents(events: ArrayList<EventBean>): ArrayList<EventBean> {
        // This is a shallow copy. Removals affect only the returned list, while the EventBean
        // objects are shared.
        @Suppress("UNCHECKED_CAST")
        val list = events.clone() as ArrayList<EventBean>

        // The scan walks backward from the last index. Each qualifying event at i looks for a
        // matching partner at a lower index j.
        var i: Int = list.size - 1
        while (i >= 0) {

            val event = list[i]

            // 用来缓存是否找到
            var eventsFound: Boolean = false

            // Only gatewayStatusRecord events with at least one rule can start a pair.
            if (event.code == EventTypes.gatewayStatusRecord.code && event.rule.isNotEmpty()) {
                // 第一条类型为 8 的规则
                var statusRule: Rule? = null
                // Only the first rule of type "8" is used.
                for (rule in event.rule) {
                    if (rule.type == "8") {
                        statusRule = rule
                        break
                    }
                }

                // Events whose type-"8" value is "1" never start a pair, and they can only be
                // removed as the partner.
                if (statusRule != null && statusRule.value != "1") {
                    var eventTime: Long = 0

                    // The time string has its "T" replaced by a space and is parsed in the
                    // device's default time zone. When time is empty, timestamp is used instead. A
                    // string that does not parse throws out of this method.
                    if (event.time.isNotEmpty()) {
                        val dateFormat =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val dateStr: String =
                            event.time.replace("T", " ")
                        val date = dateFormat.parse(dateStr)
                        eventTime = date.time // 获取时间戳
                    } else {
                        eventTime = event.timestamp
                    }

                    var j: Int = i - 1

                    while (j >= 0 && !eventsFound) {
                        val tempEvent = list[j]

                        // A partner must have the same mid, addr and DID and also be a
                        // gatewayStatusRecord with rules.
                        if ((tempEvent.mid == event.mid) &&
                            (tempEvent.addr == event.addr) &&
                            (tempEvent.DID == event.DID) &&
                            (tempEvent.code == EventTypes.gatewayStatusRecord.code) &&
                            tempEvent.rule.isNotEmpty()
                        ) {
                            for (tempRule in tempEvent.rule) {
                                // The partner's first rule that has both type "8" and value "1" is
                                // the only one checked.
                                if (tempRule.type == "8" && tempRule.value == "1") {

                                    var tempEventTime: Long = 0
                                    if (tempEvent.time.isNotEmpty()) {
                                        val dateFormat2 =
                                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        val dateStr2: String =
                                            tempEvent.time.replace("T", " ")
                                        val date2 =
                                            dateFormat2.parse(dateStr2)
                                        tempEventTime = date2.time // 获取时间戳
                                    } else {
                                        tempEventTime = tempEvent.timestamp
                                    }

                                    // The partner's time must be 0 to 60000 ms at or after the
                                    // event's. For example, an event at 10:00:00 matches a partner
                                    // at 10:00:40 (40000 ms) but not one at 09:59:59 (negative) or
                                    // 10:01:01 (61000 ms).
                                    if ((tempEventTime - eventTime) <= 60000
                                        && tempEventTime >= eventTime
                                    ) {
                                        Logger.e(
                                            tag, "delete event\n index:" + i + " " + event
                                                    + ",\n tempIndex:" + j + " " + tempEvent
                                        )
                                        // i is removed before j. Since j < i, removing i first
                                        // leaves j's index unchanged.
                                        list.removeAt(i)
                                        list.removeAt(j)
                                        eventsFound = true
                                    }
                                    // The loop stops after the first qualifying rule whether or
                                    // not its time fell in the window. The search then moves to
                                    // the next lower j.
                                    break
                                }
                            }
                        }
                        j--
                    }
                }
            }

            // After a removal, i is kept, so the scan resumes at whatever element now occupies
            // index i.
            if (!eventsFound) {
                i--
            }
            // The list shrank by two, so i is clamped to the new last index. If the list is empty,
            // i becomes -1 and the loop ends.
            if (i >= list.size) {
                i = list.size - 1
            }
        }

        return list
    }

    /** ApiException messages (failure codes included) go to the user; anything else shows a generic text. */
    private fun handleError(throwable: Throwable) {
        // A failed pull-to-refresh must end the refresh, or its indicator stays up.
        (view as? DeviceEventFragment)?.refreshLayout?.finishRefresh(400)
        (view as BaseMvpFragment<*>?)?.showErrorMessage(
            if (throwable is ApiException) throwable.displayMessage else LocaleText.getText(StringKey.UNKNOWN_ERROR)
        )
    }
}

/*
 * Loads device event lists for the current home by combining locally stored events with paged
 * server requests. Synced time ranges are kept as a JSON list of EventListRecord in a per-user,
 * per-home preference. loadEventList decides whether the local store can serve the newest range or
 * whether the older gap must be fetched through getEventList. Results reach the view's
 * ListCallback.onDevicesLoaded, and server responses go through ResultConsumer handlers picked by
 * integer kinds. removeDuplicateEvents separately strips paired gateway status records from a
 * list.
 */
package app.device3

import app.mvp.ViewRef
import app.presenter.BasePresenter
import app.base.ListCallback
import app.database.DeviceFlowLambda
import app.database.hasEvents
import app.database.queryEvents
import app.device2.EventTypes
import app.context.AppContextHolder
import app.util2.Logger2
import app.util2.Preference

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.EventListRecord
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat

class EventPresenter : BasePresenter<ViewRef>(2, false) {
	/**
	 * The client is created once per presenter, using Business.mToken as it is at construction.
	 */
	val ralnolixClient: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

	/**
	 * This is the receiver for the queryEvents and hasEvents lookups in loadEventList.
	 */
	val rangeCalculator = AppContextHolder(0)
	val pageSize = 50
	/**
	 * pageSize goes with every server request. countLimit is passed to local queries, and a local
	 * result with fewer events than this triggers fetching the older gap.
	 */
	val countLimit = 50

    /**
     * Returns a shallow copy with matched pairs removed. A gateway status record whose type-"8"
     * rule value isn't "1" pairs with an earlier-indexed record that has the same mid, addr and
     * DID, a type-"8" rule with value "1", and a time 0 to 60000 ms at or after it. The input list
     * is left unchanged, but the events themselves are shared.
     */
    fun removeDuplicateEvents(events: ArrayList<EventBean>): ArrayList<EventBean> {
        val tag = tag as String
        val result = events.clone() as ArrayList<EventBean>

        // 从尾部开始遍历，便于就地移除而不跳过元素
        var i = result.size - 1
        while (i >= 0) {
            val baseEvent = result[i]
            var removed = false
            if (baseEvent.code == EventTypes.gatewayStatusRecord.code && baseEvent.rule.isNotEmpty()) {
                // 取 type == "8" 的规则
                val ruleFor8 = baseEvent.rule.firstOrNull { it.type == "8" }
                if (ruleFor8 != null && ruleFor8.value != "1") {
                    // 计算基础时间戳（用于比较）
                    val sdfBase = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val baseTimeStamp: Long = if (baseEvent.time.isNotEmpty()) {
                        // A 'T' separator becomes a space to fit the pattern, and parsing uses the
                        // default time zone. An unparseable time throws ParseException out of this
                        // method, and an empty time falls back to timestamp.
                        sdfBase.parse(baseEvent.time.replace("T", " ")).time
                    } else {
                        baseEvent.timestamp
                    }

                    // 向前查找可以配对的事件，找到就删除并跳出内部循环
                    var repeatIndex = i - 1
                    while (repeatIndex >= 0) {
                        val repeatEvent = result[repeatIndex]

                        if (repeatEvent.mid == baseEvent.mid &&
                            repeatEvent.addr == baseEvent.addr &&
                            repeatEvent.DID == baseEvent.DID &&
                            repeatEvent.code == EventTypes.gatewayStatusRecord.code &&
                            repeatEvent.rule.isNotEmpty()
                        ) {
                            // 是否存在 type == "8" 且 value == "1" 的规则
                            val hasValueOne = repeatEvent.rule.any { it.type == "8" && it.value == "1" }
                            if (hasValueOne) {
                                // 解析重复事件时间戳
                                val sdfRepeat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                val repeatTimeStamp: Long = if (repeatEvent.time.isNotEmpty()) {
                                    sdfRepeat.parse(repeatEvent.time.replace("T", " ")).time
                                } else {
                                    repeatEvent.timestamp
                                }

                                // The difference is measured from base to repeat, so a repeat
                                // event earlier than the base never matches.
                                val diff = repeatTimeStamp - baseTimeStamp
                                // 只要相差小于等于 1 分钟（60_000 ms），就认为是匹配事件
                                if (diff <= 1 * 60 * 1000 && repeatTimeStamp >= baseTimeStamp) {
                                    Logger2.logError(tag, "delete event\n index:$i $baseEvent,\n tempIndex:$repeatIndex $repeatEvent")
                                    // The higher index i is removed first so that repeatIndex
                                    // still points at the same element. For example, [A value 1 at
                                    // 10:00:30, B, C value 0 at 10:00:00] pairs C (i=2) with A
                                    // (0), leaving [B], and i is then clamped to 0.
                                    result.removeAt(i)
                                    result.removeAt(repeatIndex)
                                    removed = true
                                    // 找到配对就删除并跳出循环
                                    break
                                }
                            }
                        }

                        repeatIndex--
                    }
                }
            }
            // 删除后不移动索引，重新检查当前位置
            if (!removed) i--
            // 删除后索引可能越界，回到列表末尾
            if (i >= result.size) i = result.size - 1
        }

        return result
    }


	/**
	 * Records are treated as newest first: the gap to fetch runs from records[1].end to
	 * records[0].begin, or from 0 when only one record exists. For example, [{500, 900}, {100,
	 * 300}] leads to getEventList(300, 500). end is only logged, and begin is used only for a
	 * nonzero flag.
	 */
	fun loadEventList(flag: Int, begin: Long, end: Long) {
		Logger2.logError(tag as String, "getDeviceEventList,begin:$begin, end:$end")

		if (flag == 0) {
			// Each loadEventRecords() call re-reads and re-parses the preference.
			if (loadEventRecords().size == 0) {
				(view as ListCallback?)?.onDevicesLoaded(ArrayList<EventBean>())
			} else {
				val lastRecord = loadEventRecords()[0]
				val lastRecordTime = lastRecord.begin to lastRecord.end
				val events = rangeCalculator.queryEvents(lastRecordTime.first, lastRecordTime.second, flag, countLimit)
				// A full local page is shown as it is. A short one triggers a fetch of the older
				// gap, unless the newest range begins at 0, in which case the short list is shown.
				if (events.size < countLimit) {
					if (lastRecord.begin != 0L) {
						if (loadEventRecords().size > 1) {
							getEventList(loadEventRecords()[1].end, lastRecord.begin)
						} else {
							getEventList(0L, lastRecord.begin)
						}
					} else {
						(view as ListCallback?)?.onDevicesLoaded(events)
					}
				} else {
					(view as ListCallback?)?.onDevicesLoaded(events)
				}
			}
		} else {
			// With a nonzero flag and no records, nothing is delivered to the view.
			if (loadEventRecords().isNotEmpty()) {
				val lastRecord = loadEventRecords()[0]
				// A newest range starting at 0 is served only from local data: its events if there
				// are any, otherwise an empty list, with no network request.
				if (lastRecord.begin == 0L && rangeCalculator.hasEvents(flag, 0L, lastRecord.end)) {
					val events = rangeCalculator.queryEvents(lastRecord.begin, lastRecord.end, flag, countLimit)
					(view as ListCallback?)?.onDevicesLoaded(events)
					return
				} else if (lastRecord.begin == 0L) {
					(view as ListCallback?)?.onDevicesLoaded(ArrayList<EventBean>())
					return
				}
				// A requested begin earlier than the newest range's begin skips the local lookup
				// and fetches the gap directly.
				if (begin >= lastRecord.begin) {
					val lastRecordTime = lastRecord.begin to lastRecord.end
					if (rangeCalculator.hasEvents(flag, lastRecordTime.first, lastRecordTime.second)) {
						val eventsResult = rangeCalculator.queryEvents(lastRecordTime.first, lastRecordTime.second, flag, countLimit)
						Logger2.logError(
							tag as String,
							"list size:" + eventsResult.size  + ",count:" + countLimit
						)
						if (eventsResult.size < countLimit) {
							if (lastRecord.begin != 0L) {
								if (loadEventRecords().size > 1) {
									getEventList(loadEventRecords()[1].end, lastRecord.begin)
								} else {
									getEventList(0L, lastRecord.begin)
								}
							} else {
								(view as ListCallback?)?.onDevicesLoaded(eventsResult)
							}
						} else {
							(view as ListCallback?)?.onDevicesLoaded(eventsResult)
						}
					} else {
						if (loadEventRecords().size > 1) {
							getEventList(loadEventRecords()[1].end, lastRecord.begin)
						} else {
							getEventList(0L, lastRecord.begin)
						}
					}
				} else {
					if (loadEventRecords().size > 1) {
						getEventList(loadEventRecords()[1].end, lastRecord.begin)
					} else {
						getEventList(0L, lastRecord.begin)
					}
				}
			}
		}
	}

	/**
	 * beforetime goes into the argument slot that getEventList uses for its end time, whereas
	 * subscribeEventsDescending uses the begin-time slot. Both casts require the view to be a
	 * BaseMvpFragment implementing ListCallback, or they throw ClassCastException.
	 */
	fun subscribeEventsAscending(
		sEventType: Int?,
		eventName: String?,
		did: Int?,
		mid: Int?,
		beforetime: Long?
	) {
		val hid = Business.mHome?.hid ?: ""
		ralnolixClient.getDeviceEventList(did, null, sEventType, beforetime, hid, eventName, mid, pageSize).configuration()
			.`as`((view as ListCallback as BaseMvpFragment<*>).bindAutoDispose())
			.subscribe(ResultConsumer(4, ResultHandler(this, 4)), CallbackConsumer(29, ResultHandler(this, 0)))
	}

	fun subscribeEventsDescending(
		sEventType: Int?,
		eventName: String?,
		did: Int?,
		mid: Int?,
		beforetime: Long?
	) {
		val hid = Business.mHome?.hid ?: ""
		ralnolixClient.getDeviceEventList(did, beforetime, sEventType, null, hid, eventName, mid, pageSize).configuration()
			.`as`((view as ListCallback as BaseMvpFragment<*>).bindAutoDispose())
			.subscribe(ResultConsumer(2, ResultHandler(this, 2)), ResultConsumer(3, ResultHandler(this, 3)))
	}

	/**
	 * A bound of 0 is sent as null, so getEventList(0, 500) passes only 500. The stored record
	 * string is read only for logging, and the preference is handed with both bounds to the
	 * success handler.
	 */
	fun getEventList(beginTime: Long, endTime: Long): Disposable {
		Logger2.logError(tag as String, "getEventList,begin:$beginTime, end:$endTime")
		val preference = Preference("${Business.SHARE_TARGET}-${Business.UID}_${Business.mHome?.hid}_event_list_record", "")
		var lastEventTime: String by preference
		Logger2.logError(tag as String, "lastEventTime:$lastEventTime")

		val beginTimeParam = if (beginTime == 0L) null else beginTime
		val endTimeParam = if (endTime == 0L) null else endTime

		val hid = Business.mHome?.hid ?: ""
		return ralnolixClient.getDeviceEventList(null, beginTimeParam, null, endTimeParam, hid, null, null, pageSize)
			.configuration()
			.`as`((view as ListCallback as BaseMvpFragment<*>).bindAutoDispose())
			.subscribe(
				ResultConsumer(0, DeviceFlowLambda(this, beginTime, endTime, preference, 5)),
				ResultConsumer(1, ResultHandler(this, 1))
			)
	}

	/**
	 * This requests everything after the newest record's end with no upper bound; with no records,
	 * both bounds are 0 and both are sent as null.
	 */
	fun loadNextEventList() {
		var endTime: Long = 0
		if (loadEventRecords().isNotEmpty()) {
			endTime = loadEventRecords()[0].end
		}

		getEventList(endTime, 0)
	}

	companion object {
		/**
		 * Assigning through the property delegate replaces the stored record string.
		 */
		fun saveLastEventTime(preference: Preference<String>, timestamp: String) {
			var lastEventTime: String by preference
			lastEventTime = timestamp
		}

		/**
		 * The key must stay identical to the one getEventList builds. An empty stored string or
		 * malformed JSON yields an empty list, and malformed JSON also logs the parser message.
		 */
		fun loadEventRecords(): ArrayList<EventListRecord> {
			val preference = Preference(
				Business.SHARE_TARGET + "-" + Business.UID + "_" + Business.mHome?.hid + "_event_list_record",
				""
			)
			val lastEventTime: String by preference
			if (lastEventTime.isNotEmpty()) {
				return try {
					val type = object : TypeToken<ArrayList<EventListRecord>>() {}.type
					Gson().fromJson<ArrayList<EventListRecord>>(lastEventTime, type)
				} catch (error: JsonParseException) {
					Logger2.logError("EventPresenter", error.message)
					ArrayList()
				}
			}

			return ArrayList()
		}
	}
}

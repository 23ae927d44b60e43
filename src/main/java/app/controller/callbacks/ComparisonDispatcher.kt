/*
 * Implements a two-argument callback whose behaviour is fixed by the integer type given at
 * construction, and every branch returns an Int suitable for use as a sort comparator. Most
 * branches cast both arguments to one bean type, turn hour and minute into minutes since midnight
 * and compare those numbers. The country branch picks a collation from Business.language at call
 * time, partly through CountryAdapter helpers and partly through inline alphabet-position loops.
 * Any type number without its own branch orders TimerBean items by repeat mode and then by time.
 * The secondary constructor fixes the type to 16.
 */
package app.controller.callbacks

import app.ui.adapter.CountryAdapter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanMW
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean

/**
 * 按类型编号分发的双参数回调。
 *
 * 包括计划、闹钟、定时器按时间比较，国家名称按当前语言排序，
 * 从 ReadableMap 读取值，根据窗口边距设置视图外边距以及上下文拼接。
 */
class ComparisonDispatcher(val type: Int) :
    Function2<Any?, Any?, Any?> {

    /**
     * Passing an adapter selects type 16, so invoke always takes the country-name branch for
     * instances built this way.
     */
    constructor(countryAdapter: CountryAdapter) : this(16)

    /**
     * 根据类型编号执行对应的操作。
     *
     * @param a 第一个参数。
     * @param b 第二个参数。
     * @return 比较结果或对应操作的结果。
     */
    public override fun invoke(a: Any?, b: Any?): Any? {
        // Every branch casts both arguments without a check, so a null argument or an object of
        // another class throws; the type number must match the element class of the list being
        // sorted.
        when (type) {
            0 -> {
                val planA = a as PlanBeanNew
                val planB = b as PlanBeanNew
                // Example: 7:05 gives 425 and 6:59 gives 419, so the result is positive and the
                // 6:59 plan sorts first; equal times return 0.
                return (planA.hour * 60 + planA.minute).compareTo(planB.hour * 60 + planB.minute)
            }
            1 -> {
                // 按计划时间比较
                val planA = a as PlanBeanNew
                val planB = b as PlanBeanNew
                return (planA.hour * 60 + planA.minute).compareTo(planB.hour * 60 + planB.minute)
            }
            2 -> {
                val planA = a as PlanBeanNew
                val planB = b as PlanBeanNew
                return (planA.hour * 60 + planA.minute).compareTo(planB.hour * 60 + planB.minute)
            }
            16 -> {
                val o1 = a as Country
                val o2 = b as Country
                val result: Int
                // Business.language is read on every comparison, so the order follows its value at
                // that moment; a language not listed here falls through to the last branch.
                if (Business.language == "zh-CN" || Business.language == "zh-TW") {
                    // 中文按拼音排序
                    result = o1.pinyin.compareTo(o2.pinyin)
                } else if (Business.language == "de") {
                    // Both countries go through the same CountryAdapter helper first, and the
                    // areaName of the returned objects is compared, not the original names.
                    val country1 = CountryAdapter.stripNordicAccents(o1)
                    val country2 = CountryAdapter.stripNordicAccents(o2)
                    result = CountryAdapter.compareNamesWithNordicAlphabet(country1.areaName, country2.areaName)
                } else if (Business.language == "fr") {
                    val country1 = CountryAdapter.stripFrenchAccents(o1)
                    val country2 = CountryAdapter.stripFrenchAccents(o2)
                    result = CountryAdapter.compareNamesWithNordicAlphabet(country1.areaName, country2.areaName)
                } else if (Business.language == "it") {
                    // 意大利语按字母排列
                    result = o1.areaName.compareTo(o2.areaName)
                } else if (Business.language == "es") {
                    // String.compareTo compares UTF-16 code units, so every uppercase ASCII letter
                    // sorts before every lowercase one, and accented letters sort after 'z'.
                    result = o1.areaName.compareTo(o2.areaName)
                } else if (Business.language == "hu") {
                    // 匈牙利语按照匈牙利字母顺序排序
                    val country1 = CountryAdapter.stripHungarianAccents(o1)
                    val country2 = CountryAdapter.stripHungarianAccents(o2)
                    result = CountryAdapter.compareNamesWithHungarianAlphabet(
                        country1.areaName,
                        country2.areaName
                    )
                } else if (Business.language == "nl") {
                    // 荷兰语使用与匈牙利语相同的比较方法
                    result = CountryAdapter.compareNamesWithHungarianAlphabet(o1.areaName, o2.areaName)
                } else if (Business.language == "pl") {
                    // 波兰语按波兰字母表中的位置逐字符比较
                    val country1 = CountryAdapter.stripPolishAccents(o1)
                    val country2 = CountryAdapter.stripPolishAccents(o2)
                    // Position in this string is the sort key. indexOf returns -1 for a character
                    // not in the string, so such a character sorts before every listed one, and
                    // two unlisted characters tie and the scan moves on.
                    val alphabet =
                        " ()-.A\u0104BC\u0106DE\u0118FGHIJKL\u0141MN\u0143O\u00d3PQRS\u015aTUVWXYZ\u0179\u017ba\u0105bc\u0107de\u0119fghijkl\u0142mn\u0144o\u00f3pqrs\u015btuvwxyz\u017a\u017c"
                    val name1 = country1.areaName
                    val name2 = country2.areaName
                    // Only the shared prefix is scanned, which keeps name1[i] and name2[i] in
                    // range.
                    val length = minOf(name1.length, name2.length)
                    var diff = 0
                    for (i in 0 until length) {
                        val index1 = alphabet.indexOf(name1[i])
                        val index2 = alphabet.indexOf(name2[i])
                        if (index1 != index2) {
                            // The result is the difference in positions, not just its sign. If
                            // name1 has a character at position 5 and name2 one at position 7, the
                            // result is -2.
                            diff = index1 - index2
                            break
                        }
                    }
                    // 前缀相同时较短的名称排在前面
                    if (diff == 0 && name1.length != name2.length) {
                        // Example: "Kraj" against "Kraje" ties over 4 characters, and length
                        // equals name1.length, so the result is -1.
                        diff = if (length != name1.length) 1 else -1
                    }
                    result = diff
                } else if (Business.language == "cs") {
                    // 捷克语按捷克字母表中的位置逐字符比较
                    val country1 = CountryAdapter.stripCzechAccents(o1)
                    val country2 = CountryAdapter.stripCzechAccents(o2)
                    // The same position-difference scheme as the Polish branch, with a different
                    // alphabet string and a different accent helper.
                    val alphabet =
                        " ()-.A\u00c1BC\u010cDEFGHI\u00cdJKLMNOPQR\u0158S\u0160TUVWXYZa\u00e1bc\u010ddefghi\u00edjklmnopqr\u0159s\u0161tuvwxyz"
                    val name1 = country1.areaName
                    val name2 = country2.areaName
                    val length = minOf(name1.length, name2.length)
                    var diff = 0
                    for (i in 0 until length) {
                        val index1 = alphabet.indexOf(name1[i])
                        val index2 = alphabet.indexOf(name2[i])
                        if (index1 != index2) {
                            diff = index1 - index2
                            break
                        }
                    }
                    // 前缀相同时较短的名称排在前面
                    if (diff == 0 && name1.length != name2.length) {
                        // The condition is written the other way round from the Polish branch, but
                        // the outcome is the same: a shorter name1 gives -1 and a longer one gives
                        // 1.
                        diff = if (length == name1.length) -1 else 1
                    }
                    result = diff
                } else if (Business.language == "sk") {
                    // 斯洛伐克语按同一字母表中的位置逐字符比较
                    val country1 = CountryAdapter.stripCaronAccents(o1)
                    val country2 = CountryAdapter.stripCaronAccents(o2)
                    // Slovak reuses the Czech alphabet string unchanged; only the accent helper
                    // applied beforehand differs.
                    val alphabet =
                        " ()-.A\u00c1BC\u010cDEFGHI\u00cdJKLMNOPQR\u0158S\u0160TUVWXYZa\u00e1bc\u010ddefghi\u00edjklmnopqr\u0159s\u0161tuvwxyz"
                    val name1 = country1.areaName
                    val name2 = country2.areaName
                    val length = minOf(name1.length, name2.length)
                    var diff = 0
                    for (i in 0 until length) {
                        val index1 = alphabet.indexOf(name1[i])
                        val index2 = alphabet.indexOf(name2[i])
                        if (index1 != index2) {
                            diff = index1 - index2
                            break
                        }
                    }
                    // 前缀相同时较短的名称排在前面
                    if (diff == 0 && name1.length != name2.length) {
                        diff = if (length == name1.length) -1 else 1
                    }
                    result = diff
                } else {
                    // 其它语言按字符串自然顺序排序
                    result = o1.areaName.compareTo(o2.areaName)
                }
                return result
            }
            17 -> {
                val planA = a as MultiZonePlanBean
                val planB = b as MultiZonePlanBean
                // The same minutes-since-midnight key as the PlanBeanNew branches, applied to
                // MultiZonePlanBean.
                return (planA.hour * 60 + planA.minute).compareTo(planB.hour * 60 + planB.minute)
            }
            18 -> {
                // 时间比较器
                val planA = a as PlanBeanNew
                val planB = b as PlanBeanNew
                return (planA.hour * 60 + planA.minute).compareTo(planB.hour * 60 + planB.minute)
            }
            19 -> {
                val planA = a as PlanBeanNew
                val planB = b as PlanBeanNew
                return (planA.hour * 60 + planA.minute).compareTo(planB.hour * 60 + planB.minute)
            }
            20 -> {
                // 按时间比较告警项
                val alarmA = a as AlarmBean
                val alarmB = b as AlarmBean
                // Alarms at the same hour and minute return 0, so their relative order depends on
                // the sort algorithm used by the caller.
                return (alarmA.hour * 60 + alarmA.minute).compareTo(alarmB.hour * 60 + alarmB.minute)
            }
            21 -> {
                // 按小时和分钟比较警报
                val alarmA = a as AlarmBean
                val alarmB = b as AlarmBean
                return (alarmA.hour * 60 + alarmA.minute).compareTo(alarmB.hour * 60 + alarmB.minute)
            }
            22 -> {
                val planA = a as PlanBeanMW
                val planB = b as PlanBeanMW
                // Only startHour and startMinute form the key for PlanBeanMW.
                return (planA.startHour * 60 + planA.startMinute).compareTo(planB.startHour * 60 + planB.startMinute)
            }
            23 -> {
                val planA = a as PlanBeanNew
                val planB = b as PlanBeanNew
                return (planA.hour * 60 + planA.minute).compareTo(planB.hour * 60 + planB.minute)
            }
            24 -> {
                // 按小时和分钟比较
                val planA = a as MultiZonePlanBean
                val planB = b as MultiZonePlanBean
                return (planA.hour * 60 + planA.minute).compareTo(planB.hour * 60 + planB.minute)
            }
            else -> {
                // This branch handles every type number not matched above, including 3 to 15 and
                // anything above 24, and it expects TimerBean arguments.
                val timerA = a as TimerBean
                val timerB = b as TimerBean
                // 根据重复模式进行不同的比较逻辑
                return if (timerA.repeatMode != timerB.repeatMode) {
                    // Example: modes 0 and 2 compare by mode, giving -1, so the mode 0 timer comes
                    // first whatever its time. Modes 1 and 2 compare by time instead.
                    if (timerA.repeatMode != 0 && timerB.repeatMode != 0) {
                        // 重复模式均不为 0：按时间排序
                        (timerA.hour * 60 + timerA.minute).compareTo(timerB.hour * 60 + timerB.minute)
                    } else {
                        // 至少有一个重复模式为 0：按重复模式排序
                        timerA.repeatMode.compareTo(timerB.repeatMode)
                    }
                } else {
                    // 相同重复模式：按时间排序
                    (timerA.hour * 60 + timerA.minute).compareTo(timerB.hour * 60 + timerB.minute)
                }
            }
        }
    }
}

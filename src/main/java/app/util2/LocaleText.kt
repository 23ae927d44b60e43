/*
 * Looks up user-facing text in the JSON string tables kept on RegionConfig, and formats dates with
 * localized weekday, month and am/pm words. Every lookup tries RegionConfig.globalPrivateText,
 * then globalText, and, only when Business.language is not "en", englishPrivateText and then
 * englishText. A null table or a caught JSONException counts as a miss and moves on to the next
 * source. After the last miss each method ends differently: an Android string resource, a fixed
 * fallback text, the input itself, or an empty string. The date formatters swap some pattern
 * letters for $1, $2 and $3 placeholders, format with SimpleDateFormat, then put getText and
 * AppUtils.getMonthText results in their place. loadTexts and reloadTexts call RegionConfig's
 * loaders, and every lookup rereads the tables, so results depend on what has loaded by the time
 * of the call.
 */
package app.util2

import android.content.res.Resources
import app.callback.Callback2
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DateFormat
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Has no backing fields: instance is a computed property, and every lookup rereads the
 * RegionConfig statics, so a reload takes effect on the next call with no cache to clear.
 */
object LocaleText {

    /**
     * Builds a device-specific key first and, if no table has it, runs the whole four-table chain
     * again with a generic key that drops the device name. Returns an empty string when neither
     * key is found anywhere; unlike getText, there is no Android resource fallback.
     */
    fun getAddDeviceTimeoutHint(mode: Int, deviceName: String): String {

        // Mode 1 adds "_ap" and mode 2 adds "_lan"; any other mode leaves the suffix empty, so the
        // key then has no mode part.
        var modeName = ""
        when (mode) {
            1 -> modeName = "_ap"
            2 -> modeName = "_lan"
        }
        var text = ""
        // JSONObject.getString throws JSONException for a missing key, so each empty catch simply
        // lets the next table be tried.
        val globalPrivateText = RegionConfig.globalPrivateText
        if (globalPrivateText != null) {
            try {
                // deviceName is lowercased with Locale.ENGLISH so the key does not depend on the
                // device locale; for example, mode 2 and "Hub" give
                // add_hub_gateway_lan_time_out_hint.
                text = globalPrivateText.getString("add_${deviceName.lowercase(Locale.ENGLISH)}_gateway${modeName}_time_out_hint")
            } catch (_: JSONException) {
            }
        }
        if (text.isEmpty()) {
            val globalText = RegionConfig.globalText
            if (globalText != null) {
                try {
                    text = globalText.getString("add_${deviceName.lowercase(Locale.ENGLISH)}_gateway${modeName}_time_out_hint")
                } catch (_: JSONException) {
                }
            }
        }
        // The English tables are read only for other languages. When the language is "en",
        // reloadTexts clears them, and the global tables already hold the English text.
        if (text.isEmpty() && Business.language != "en") {
            val globalPrivateText = RegionConfig.englishPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString("add_${deviceName.lowercase(Locale.ENGLISH)}_gateway${modeName}_time_out_hint")
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val englishText = RegionConfig.englishText
            if (englishText != null) {
                try {
                    text = englishText.getString("add_${deviceName.lowercase(Locale.ENGLISH)}_gateway${modeName}_time_out_hint")
                } catch (_: JSONException) {
                    // Only this last step logs a missing key, and only for non-English languages;
                    // with "en" a miss passes silently.
                    Logger2.logError("getEnglishAddDeviceTimeoutText", "no such key:add_${deviceName.lowercase(Locale.ENGLISH)}_gateway${modeName}_time_out_hint")
                }
            } else {
                Logger2.logError("getEnglishAddDeviceTimeoutText", "englishTextJson is empty")
            }
        }
        // Second pass with the generic key; for example, mode 2 looks for
        // add_gateway_lan_time_out_hint in the same four tables in the same order.
        if (text.isEmpty()) {
            when (mode) {
                1 -> modeName = "_ap"
                2 -> modeName = "_lan"
            }
            val globalPrivateText = RegionConfig.globalPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString("add_gateway${modeName}_time_out_hint")
                } catch (_: JSONException) {
                }
            }
            if (text.isEmpty()) {
                val globalText = RegionConfig.globalText
                if (globalText != null) {
                    try {
                        text = globalText.getString("add_gateway${modeName}_time_out_hint")
                    } catch (_: JSONException) {
                    }
                }
            }
            if (text.isEmpty() && Business.language != "en") {
                val globalPrivateText = RegionConfig.englishPrivateText
                if (globalPrivateText != null) {
                    try {
                        text = globalPrivateText.getString("add_gateway${modeName}_time_out_hint")
                    } catch (_: JSONException) {
                    }
                }
            }
            if (text.isEmpty() && Business.language != "en") {
                val englishText = RegionConfig.englishText
                if (englishText != null) {
                    try {
                        text = englishText.getString("add_gateway${modeName}_time_out_hint")
                    } catch (_: JSONException) {
                        Logger2.logError("getEnglishAddDeviceTimeoutText", "no such key:add_gateway${modeName}_time_out_hint")
                    }
                } else {
                    Logger2.logError("getEnglishAddDeviceTimeoutText", "englishTextJson is empty")
                }
            }
        }
        return text
    }


    /**
     * Maps a stored date-format id to a DateFormat carrying that id and its localized pattern text
     * from getText. Ids 0, 1, 3 to 5 and 8 to 13 are known. Null and every other value, such as 2,
     * 6 or 7, fall back to id 0, so callers always get a DateFormat.
     */
    fun getDateFormat(dateFormat: Int?): DateFormat {
        return when (dateFormat) {
            0 -> DateFormat(0, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_0))
            1 -> DateFormat(1, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_1))
            3 -> DateFormat(3, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_3))
            4 -> DateFormat(4, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_4))
            5 -> DateFormat(5, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_5))
            8 -> DateFormat(8, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_8))
            9 -> DateFormat(9, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_9))
            10 -> DateFormat(10, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_10))
            11 -> DateFormat(11, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_11))
            12 -> DateFormat(12, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_12))
            13 -> DateFormat(13, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_13))
            else -> DateFormat(0, getText(StringKey.UNIT_SETTINGS_DATE_FORMAT_0))
        }
    }

    /**
     * Delegates unchanged to formatDateByPattern; the pattern here is a string, not a stored id as
     * in getDateFormat.
     */
    fun formatDate(timestamp: Long, dateFormat: String?): String {
        return formatDateByPattern(timestamp, dateFormat)
    }

    /**
     * Formats a millisecond timestamp with a caller pattern in which "a" marks am/pm, "e" the
     * short weekday and "MMM" the month name. All three are rendered from app text rather than
     * from the JVM locale.
     */
    fun formatDateByPattern(timestamp: Long, dateFormat: String?): String {
        val date = Date(timestamp)
        // Calendar and the formatter below both use the default time zone, so the hour, month and
        // weekday read here match the fields printed in the formatted string.
        val calendar = Calendar.getInstance().apply { time = date }
        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        // Calendar.MONTH is zero-based, so monthValue runs from 1 to 12; for example, March (MONTH
        // 2) asks AppUtils.getMonthText for 3.
        val monthValue = calendar.get(Calendar.MONTH) + 1
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

        // am/pm, weekday and month name become placeholders and are replaced by localized text after formatting
        val format = dateFormat
            ?.replace("a", "$1")
            ?.replace("e", "$2")
            ?.replace("MMM", "$3")

        // SimpleDateFormat copies non-letter characters such as "$" and digits through unchanged,
        // so the placeholders survive formatting and can be found afterwards.
        var str = SimpleDateFormat(format).format(date)
        // Each placeholder is resolved only when present, so a pattern without a, e or MMM
        // triggers no text lookups.
        if (str.contains("$1")) {
            // Hours 0 to 11 count as morning and 12 to 23 as afternoon; for example, 14:05 gives
            // DAY_AFTERNOON and 11:59 gives DAY_MORNING.
            val code = if (hourOfDay < 12) getText(StringKey.DAY_MORNING) else getText(StringKey.DAY_AFTERNOON)
            str = str.replace("$1", code)
        }
        if (str.contains("$2")) {
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Tuesday (3)
            // becomes WEEK_TUESDAY_S; the else branch yields an empty weekday.
            val week = when (dayOfWeek) {
                1 -> getText(StringKey.WEEK_SUNDAY_S)
                2 -> getText(StringKey.WEEK_MONDAY_S)
                3 -> getText(StringKey.WEEK_TUESDAY_S)
                4 -> getText(StringKey.WEEK_WEDNESDAY_S)
                5 -> getText(StringKey.WEEK_THURSDAY_S)
                6 -> getText(StringKey.WEEK_FRIDAY_S)
                7 -> getText(StringKey.WEEK_SATURDAY_S)
                else -> ""
            }
            str = str.replace("$2", week)
        }
        if (str.contains("$3")) {
            str = str.replace("$3", AppUtils.getMonthText(monthValue))
        }
        return str
    }

    /**
     * Formats a Date with the user's stored date-format id and, when is24Hours is false, appends a
     * time part. The calendar and formatter both use the default time zone. formatDateTime repeats
     * this logic for a timestamp with an optional zone.
     */
    fun formatDateTimeShort(
        dateFormat: Int?,
        date: Date,
        is24Hours: Boolean = true
    ): String {
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
        val calendar = Calendar.getInstance()
        calendar.time = date

        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        val monthValue = calendar.get(Calendar.MONTH) + 1
        // With is24Hours true, no time is shown. Otherwise, Business.mHome?.timeUnit equal to 1
        // selects 12-hour hh:mm:ss, with the $1 am/pm placeholder first or last as
        // Business.languageBean.isApmStart() says. Any other value, or a null mHome, selects
        // 24-hour HH:mm:ss.
        val timeFormat = if (is24Hours) {
            ""
        } else {
            " ${if (Business.mHome?.timeUnit == 1) (if (Business.languageBean.isApmStart()) "$1 hh:mm:ss" else "hh:mm:ss $1") else "HH:mm:ss"}"
        }
        // Only MMM becomes a placeholder here. Unlike formatDateByPattern, "a" and "e" in the
        // stored pattern are left to SimpleDateFormat, so $1 can only come from timeFormat.
        val dateFormatString = getDateFormat(dateFormat).format.replace("MMM", "$3")
        val formatString = dateFormatString + " " + timeFormat
        val formatter = SimpleDateFormat(formatString)
        var str = formatter.format(date)
        if (str.contains("$1")) {
            val code = if (hourOfDay < 12) getText(StringKey.DAY_MORNING) else getText(StringKey.DAY_AFTERNOON)
            str = str.replace("$1", code)
        }
        if (str.contains("$3")) {
            str = str.replace("$3", AppUtils.getMonthText(monthValue))
        }
        return str
    }


    /**
     * Same steps as formatDateTimeShort, but it starts from a millisecond timestamp and takes an
     * optional timeZone; a null timeZone keeps the default zone everywhere.
     */
    fun formatDateTime(
        dateFormat: Int?,
        timestamp: Long,
        is24Hours: Boolean = true,
        timeZone: TimeZone? = null
    ): String {
        val date = Date(timestamp)
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
        timeZone?.let { format.timeZone = it }

        val calendar = if (timeZone != null) {
            Calendar.getInstance(timeZone) ?: Calendar.getInstance()
        } else {
            Calendar.getInstance()
        }
        // The zone is set on the calendar as well as the formatter, so the hour used for am/pm and
        // the month used for $3 come from the same zone as the printed digits. For example, 23:30
        // UTC printed in a UTC+2 zone reads 01:30 and must count as morning.
        timeZone?.let { calendar.timeZone = it }
        calendar.time = date

        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        val monthValue = calendar.get(Calendar.MONTH) + 1
        val timeFormat = if (is24Hours) {
            ""
        } else {
            " ${if (Business.mHome?.timeUnit == 1) (if (Business.languageBean.isApmStart()) "$1 hh:mm:ss" else "hh:mm:ss $1") else "HH:mm:ss"}"
        }
        val dateFormatString = getDateFormat(dateFormat).format.replace("MMM", "$3")
        val formatString = dateFormatString + " " + timeFormat
        val formatter = SimpleDateFormat(formatString)
        timeZone?.let { formatter.timeZone = it }
        var str = formatter.format(date)
        if (str.contains("$1")) {
            val code = if (hourOfDay < 12) getText(StringKey.DAY_MORNING) else getText(StringKey.DAY_AFTERNOON)
            str = str.replace("$1", code)
        }
        if (str.contains("$3")) {
            str = str.replace("$3", AppUtils.getMonthText(monthValue))
        }
        return str
    }

    /**
     * Turns a yyyy-MM-dd string into just the month-and-day part of the home's chosen date format.
     * Parsing and printing both use Business.mHome's time zone. The ParseException from parse
     * reaches the caller when the input does not fit yyyy-MM-dd.
     */
    @Throws(ParseException::class)
    fun parseDate(date: String): String {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise. The same zone is used
        // for parsing, the calendar and the output, so the day cannot shift between them.
        val timeZone = TimeZone.getTimeZone(Business.mHome?.timeZone)
        val inputFormat = SimpleDateFormat("yyyy-MM-dd").apply { this.timeZone = timeZone }
        val parsedDate = inputFormat.parse(date)

        val calendar = if (timeZone != null) {
            Calendar.getInstance(timeZone) ?: Calendar.getInstance()
        } else {
            Calendar.getInstance()
        }
        timeZone?.let { calendar.timeZone = it }
        calendar.time = parsedDate

        val monthValue = calendar.get(Calendar.MONTH) + 1
        val dateFormat = getDateFormat(Business.mHome?.dateFormat)
        // The slice runs from the first month or day letter to the last letter of the other field,
        // keeping the separator and dropping the year. For yyyy/MM/dd, M is first at 5 and the
        // last d is at 9, so substring(5, 10) gives MM/dd. For dd.MM.yyyy, d comes first, so
        // substring(0, 5) gives dd.MM.
        val mIndex = dateFormat.format.indexOf('M')
        val lastMIndex = dateFormat.format.lastIndexOf('M')
        val dIndex = dateFormat.format.indexOf('d')
        val lastDIndex = dateFormat.format.lastIndexOf('d')
        val fmt = if (mIndex > dIndex) dateFormat.format.substring(dIndex, lastMIndex + 1) else dateFormat.format.substring(mIndex, lastDIndex + 1)
        val format = SimpleDateFormat(fmt.replace("MMM", "$3")).apply { this.timeZone = timeZone }
        val formatTime = format.format(parsedDate.time)
        return if (formatTime.contains("$3")) formatTime.replace("$3", AppUtils.getMonthText(monthValue)) else formatTime
    }

    /**
     * Joins a date pattern and a time pattern with no separator, so any space must be part of one
     * of them. MMM and e are replaced only in dateFormat, and a only in pattern.
     */
    fun formatDateWithPattern(dateFormat: String?, pattern: String, date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        val monthValue = calendar.get(Calendar.MONTH) + 1
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // For example, "MMM d " plus "hh:mm a" becomes "$3 d hh:mm $1". On 3 March at 09:15 that
        // prints "$3 3 09:15 $1", and the month text and morning text then take the placeholders'
        // places.
        val formatPattern = "${dateFormat?.replace("MMM", "$3")?.replace("e", "$2")}${pattern.replace("a", "$1")}"
        var str = SimpleDateFormat(formatPattern).format(date)
        if (str.contains("$1")) {
            val code = if (hourOfDay < 12) getText(StringKey.DAY_MORNING) else getText(StringKey.DAY_AFTERNOON)
            str = str.replace("$1", code)
        }
        if (str.contains("$2")) {
            val week = when (dayOfWeek) {
                1 -> getText(StringKey.WEEK_SUNDAY_S)
                2 -> getText(StringKey.WEEK_MONDAY_S)
                3 -> getText(StringKey.WEEK_TUESDAY_S)
                4 -> getText(StringKey.WEEK_WEDNESDAY_S)
                5 -> getText(StringKey.WEEK_THURSDAY_S)
                6 -> getText(StringKey.WEEK_FRIDAY_S)
                7 -> getText(StringKey.WEEK_SATURDAY_S)
                else -> ""
            }
            str = str.replace("$2", week)
        }
        if (str.contains("$3")) {
            str = str.replace("$3", AppUtils.getMonthText(monthValue))
        }
        return str
    }

    /**
     * Same chain as getText, but it uses the key string exactly as given, without lowercasing, and
     * logs nothing when englishText is null. A key missing from every table is then looked up as
     * an Android string resource of the same name.
     */
    fun getTextByKey(key: String): String {
        var text = ""
        val globalPrivateText = RegionConfig.globalPrivateText
        if (globalPrivateText != null) {
            try {
                text = globalPrivateText.getString(key)
            } catch (_: JSONException) {
            }
        }
        if (text.isEmpty()) {
            val globalText = RegionConfig.globalText
            if (globalText != null) {
                try {
                    text = globalText.getString(key)
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val globalPrivateText = RegionConfig.englishPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString(key)
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val englishText = RegionConfig.englishText
            if (englishText != null) {
                try {
                    text = englishText.getString(key)
                } catch (_: JSONException) {
                    Logger2.logError("getEnglishText", "no such key:$key")
                }
            }
        }
        return if (text.isEmpty()) {
            try {
                // getIdentifier returns 0 when no string resource has that name, and getString(0)
                // then throws Resources.NotFoundException; the catch turns that into the empty
                // text.
                val identifier = RalnolixApp.getContext().resources.getIdentifier(key, "string", RalnolixApp.getContext().packageName)
                RalnolixApp.getContext().getString(identifier)
            } catch (ignored: Resources.NotFoundException) {
                text
            }
        } else text
    }

    /** getText under the names some callers use. */
    fun getString(key: StringKey): String = getText(key)
    /**
     * Another alias for getText.
     */
    fun get(key: StringKey): String = getText(key)
    /** GetProductText and getErrorCodeText under the names other callers use. */
    fun getProductText(productType: String): String = GetProductText(productType)
    fun getApiErrorText(code: Int): String = getErrorCodeText(code)
    /**
     * Resolves through getAddDeviceErrorText (add_device_err_ keys), not getErrorCodeText.
     */
    fun getErrorMessage(code: Int): String = getAddDeviceErrorText(code)

    @JvmStatic
    fun getText(key: StringKey): String {
        // Table keys are the enum constant name lowercased; for example, DAY_MORNING becomes
        // day_morning. The same name is used for the resource lookup below.
        val key = key.name.lowercase(Locale.ENGLISH)
        var text = ""
        val globalPrivateText = RegionConfig.globalPrivateText
        if (globalPrivateText != null) {
            try {
                text = globalPrivateText.getString(key) ?: ""
            } catch (_: JSONException) {
            }
        }
        if (text.isEmpty()) {
            val globalText = RegionConfig.globalText
            if (globalText != null) {
                try {
                    text = globalText.getString(key) ?: ""
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val globalPrivateText = RegionConfig.englishPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString(key) ?: ""
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val englishText = RegionConfig.englishText
            if (englishText != null) {
                try {
                    text = englishText.getString(key) ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getEnglishText", "no such key:$key")
                }
            } else {
                Logger2.logError("getEnglishText", "englishTextJson is empty")
            }
        }
        return if (text.isEmpty()) {
            try {
                val identifier = RalnolixApp.getContext().resources.getIdentifier(key, "string", RalnolixApp.getContext().packageName)
                RalnolixApp.getContext().getString(identifier)
            } catch (ignored: Resources.NotFoundException) {
                text
            }
        } else text
    }


    /**
     * Resolves a comma-separated list of keys for web content and returns a JSON object string
     * that maps each found key to its text. Keys that no table has are left out, and there is no
     * Android resource fallback; for "a,b" with only a found, the object holds just the key a.
     */
    @Throws(JSONException::class)
    fun getWebText(key: String): String {
        val jsonObject = JSONObject()
        // split keeps surrounding spaces, so "a, b" asks for the key " b" with its leading space.
        for (item in key.split(",")) {
            var text = ""
            val globalPrivateText = RegionConfig.globalPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString(item) ?: ""
                } catch (_: JSONException) {
                }
            }
            if (text.isEmpty()) {
                val globalText = RegionConfig.globalText
                if (globalText != null) {
                    try {
                        text = globalText.getString(item) ?: ""
                    } catch (_: JSONException) {
                    }
                }
            }
            if (text.isEmpty() && Business.language != "en") {
                val globalPrivateText = RegionConfig.englishPrivateText
                if (globalPrivateText != null) {
                    try {
                        text = globalPrivateText.getString(item) ?: ""
                    } catch (_: JSONException) {
                    }
                }
            }
            if (text.isEmpty() && Business.language != "en") {
                val englishText = RegionConfig.englishText
                if (englishText != null) {
                    try {
                        text = englishText.getString(item) ?: ""
                    } catch (_: JSONException) {
                        Logger2.logError("getEnglishWebText", "no such key:$item")
                    }
                } else {
                    Logger2.logError("getEnglishWebText", "englishTextJson is empty")
                }
            }
            // Only non-empty texts are added; a repeated key is written again with the same text,
            // so it appears once.
            if (text.length > 0) {
                jsonObject.put(item, text)
            }
        }
        return jsonObject.toString()
    }

    /**
     * Chooses the key family by the code: below 500 it is contrl_return_code_<code>, and from 500
     * up it is error_code_<code>. So 401 reads contrl_return_code_401 and 500 reads
     * error_code_500. Unlike most lookups here, a miss is already logged at globalText.
     */
    fun getErrorCodeText(code: Int): String {
        var key = ""
        key += if (code < 500) {
            "contrl_return_code_$code"
        } else {
            "error_code_$code"
        }
        var text = ""
        val globalPrivateText = RegionConfig.globalPrivateText
        if (globalPrivateText != null) {
            try {
                text = globalPrivateText.getString(key) ?: ""
            } catch (_: JSONException) {
            }
        }
        if (text.isEmpty()) {
            val globalText = RegionConfig.globalText
            if (globalText != null) {
                try {
                    text = globalText.getString(key) ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getErrCodeText", "no such code:$code")
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val globalPrivateText = RegionConfig.englishPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString(key) ?: ""
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val englishText = RegionConfig.englishText
            if (englishText != null) {
                try {
                    text = englishText.getString(key) ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getEnglishErrCodeText", "no such code:$code")
                }
            } else {
                Logger2.logError("getEnglishErrCodeText", "englishTextJson is empty")
            }
        }

        // When no table knows the code, the ERROR_REQUEST text is used instead.
        if (text.isEmpty()) {
            text = getText(StringKey.ERROR_REQUEST)
        }

        // Every result ends with the code in parentheses, as in text(401); if even ERROR_REQUEST
        // resolves to empty, only "(401)" is returned.
        return "$text($code)"
    }


    /**
     * Looks up warning_hint_<message> through the four tables and returns an empty string when
     * none has it, with no further fallback.
     */
    fun getWarningCodeText(message: Int): String {
        var text = ""
        val key = "warning_hint_$message"
        val globalPrivateText = RegionConfig.globalPrivateText
        if (globalPrivateText != null) {
            try {
                text = globalPrivateText.getString(key) ?: ""
            } catch (_: JSONException) {
            }
        }
        if (text.isEmpty()) {
            val globalText = RegionConfig.globalText
            if (globalText != null) {
                try {
                    text = globalText.getString(key) ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getWarningCodeText", "no such code:$message")
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val globalPrivateText = RegionConfig.englishPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString(key) ?: ""
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val englishText = RegionConfig.englishText
            if (englishText != null) {
                try {
                    text = englishText.getString(key) ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getEnglishWarningCodeText", "no such code:$message")
                }
            } else {
                Logger2.logError("getEnglishWarningCodeText", "englishTextJson is empty")
            }
        }
        return text
    }

    /**
     * 设备加网失败的异常提示
     */
    fun getAddDeviceErrorText(code: Int): String {
        // Keys are add_device_err_<code>. If no table has one, the ADD_DEVICE_ERR_UNKNOWN text is
        // returned with its [err_code] marker replaced by the number; for example, code 7 puts 7
        // where the marker was.
        var text = ""
        val key = "add_device_err_$code"
        val globalPrivateText = RegionConfig.globalPrivateText
        if (globalPrivateText != null) {
            try {
                text = globalPrivateText.getString(key) ?: ""
            } catch (_: JSONException) {
            }
        }
        if (text.isEmpty()) {
            val globalText = RegionConfig.globalText
            if (globalText != null) {
                try {
                    text = globalText.getString(key) ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getErrCodeText", "no such code:$code")
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val globalPrivateText = RegionConfig.englishPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString(key) ?: ""
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val englishText = RegionConfig.englishText
            if (englishText != null) {
                try {
                    text = englishText.getString(key) ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getEnglishAddScanErrCodeText", "no such code:$code")
                }
            } else {
                Logger2.logError("getEnglishAddScanErrCodeText", "englishTextJson is empty")
            }
        }
        return text.ifEmpty { getText(StringKey.ADD_DEVICE_ERR_UNKNOWN).replace("[err_code]", code.toString()) }
    }

    /**
     * Looks up weather_code_<weatherId> with the id used exactly as given, without lowercasing,
     * and returns an empty string when no table has it.
     */
    fun getWeatherText(weatherId: String): String {
        var text = ""
        val globalPrivateText = RegionConfig.globalPrivateText
        if (globalPrivateText != null) {
            try {
                text = globalPrivateText.getString("weather_code_$weatherId") ?: ""
            } catch (_: JSONException) {
            }
        }
        if (text.isEmpty()) {
            val globalText = RegionConfig.globalText
            if (globalText != null) {
                try {
                    text = globalText.getString("weather_code_$weatherId") ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getWeatherText", "no such code:$weatherId")
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val globalPrivateText = RegionConfig.englishPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString("weather_code_$weatherId") ?: ""
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val englishText = RegionConfig.englishText
            if (englishText != null) {
                try {
                    text = englishText.getString("weather_code_$weatherId") ?: ""
                } catch (_: JSONException) {
                    Logger2.logError("getEnglishWeatherText", "no such code:$weatherId")
                }
            } else {
                Logger2.logError("getEnglishWeatherText", "englishTextJson is empty")
            }
        }
        return text
    }

    /**
     * Looks up product_<type> and, when nothing is found, returns the productType argument itself
     * unchanged.
     */
    fun GetProductText(productType: String): String {
        val productDescription: String = productType
        var text = ""
        val globalPrivateText = RegionConfig.globalPrivateText
        if (globalPrivateText != null) {
            try {
                text = globalPrivateText.getString("product_${productType.lowercase(Locale.ENGLISH)}")
            } catch (_: JSONException) {
            }
        }
        if (text.isEmpty()) {
            val globalText = RegionConfig.globalText
            if (globalText != null) {
                try {
                    text = globalText.getString("product_${productType.lowercase(Locale.ENGLISH)}")
                } catch (_: JSONException) {
                    Logger2.logError("getProductText", "no such product:${productType.lowercase(Locale.ENGLISH)}")
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val globalPrivateText = RegionConfig.englishPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString("product_${productType.lowercase(Locale.ENGLISH)}")
                } catch (_: JSONException) {
                }
            }
        }
        if (text.isEmpty() && Business.language != "en") {
            val englishText = RegionConfig.englishText
            if (englishText != null) {
                try {
                    text = englishText.getString("product_${productType.lowercase(Locale.ENGLISH)}")
                } catch (_: JSONException) {
                    Logger2.logError("getEnglishProductText", "no such product:${productType.lowercase(Locale.ENGLISH)}")
                }
            } else {
                Logger2.logError("getEnglishProductText", "englishTextJson is empty")
            }
        }
        if (text.isNotEmpty()) return text
        return productDescription
    }

    /**
     * Alias for GetProductColumn.
     */
    fun getProductColumnText(column: Int?): String = GetProductColumn(column)

    /**
     * A null column gives an empty string. Otherwise product_column_<column> is looked up and,
     * when it is missing, the number itself is returned as text; for example, 3 gives "3".
     */
    fun GetProductColumn(column: Int?): String {
        return if (column != null) {
            var text = ""
            val globalPrivateText = RegionConfig.globalPrivateText
            if (globalPrivateText != null) {
                try {
                    text = globalPrivateText.getString("product_column_$column")
                } catch (_: JSONException) {
                }
            }
            if (text.isEmpty()) {
                val globalText = RegionConfig.globalText
                if (globalText != null) {
                    try {
                        text = globalText.getString("product_column_$column")
                    } catch (_: JSONException) {
                        Logger2.logError("getProductText", "no such product column:$column")
                    }
                }
            }
            if (text.isEmpty() && Business.language != "en") {
                val globalPrivateText = RegionConfig.englishPrivateText
                if (globalPrivateText != null) {
                    try {
                        text = globalPrivateText.getString("product_column_$column")
                    } catch (_: JSONException) {
                    }
                }
            }
            if (text.isEmpty() && Business.language != "en") {
                val englishText = RegionConfig.englishText
                if (englishText != null) {
                    try {
                        text = englishText.getString("product_column_$column")
                    } catch (_: JSONException) {
                        Logger2.logError("getEnglishProductText", "no such product column:$column")
                    }
                } else {
                    Logger2.logError("getEnglishProductText", "englishTextJson is empty")
                }
            }
            if (text.isNotEmpty()) text else "$column"
        } else ""
    }

    val instance: SharedState
        @Synchronized get() {
            var shared = SharedState.instance
            if (shared == null) {
                shared = SharedState()
                SharedState.instance = shared
            }
            return shared
        }


    /**
     * Starts loading the text tables. An existing RegionConfig is reused; otherwise a new
     * RegionConfig(0) is installed first. The caller's callback is wrapped in InitTextCallback
     * with 0 or 1 for these two cases, and reloadTexts wraps it again, so the loaders receive two
     * nested InitTextCallback layers. Both methods lock on LocaleText, so their starting steps do
     * not interleave.
     */
    @Synchronized
    fun loadTexts(initCallback: Callback2?) {
        if (RegionConfig.instance != null) {
            reloadTexts(InitTextCallback(initCallback, 0))
        } else {
            RegionConfig.instance = RegionConfig(0)
            reloadTexts(InitTextCallback(initCallback, 1))
        }
    }

    @Synchronized
    fun reloadTexts(initCallback: Callback2?) {
        // For any language but English, this branch loads globalPrivateText, englishPrivateText
        // and englishText. Only the englishText load is handed the callback, wrapped with 2. Each
        // ?.let does nothing when RegionConfig.instance is null.
        if (Business.language != "en") {
            RegionConfig.instance?.let { RegionConfig.loadGlobalPrivateText(it) }
            RegionConfig.instance?.let { RegionConfig.loadEnglishPrivateText(it) }
            RegionConfig.instance?.let { RegionConfig.loadEnglishText(it, InitTextCallback(initCallback, 2)) }
        } else {
            // For English, the English tables are cleared, since lookups never read them while the
            // language is "en". Then globalPrivateText and globalText are loaded, and only the
            // globalText load gets the callback, wrapped with 3.
            RegionConfig.englishText = null
            RegionConfig.englishPrivateText = null
            RegionConfig.instance?.let { RegionConfig.loadGlobalPrivateText(it) }
            RegionConfig.instance?.let { RegionConfig.loadGlobalText(it, InitTextCallback(initCallback, 3)) }
        }
    }

}

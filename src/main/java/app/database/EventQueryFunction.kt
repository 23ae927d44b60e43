package app.database

import android.database.sqlite.SQLiteDatabase
import app.context.AppContextHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.EventBean
import org.jetbrains.anko.db.select

/**
 * Collects EventTable rows for any of the given mids that fall within the time window and match
 * uid. The rows are appended to results.
 */
class EventQueryFunction(val mids: Array<String>, val startTime: Long, val endTime: Long, val uid: String, val limitStart: Int, val limitCount: Int, val results: ArrayList<HashMap<String, Any?>>) : Function1<SQLiteDatabase, Unit> {
    override fun invoke(database: SQLiteDatabase) {
        var midClauses = ""
        var index = 0
        val length = mids.size
        // Builds one OR group with one placeholder per mid. For 3 mids this gives "(mid=? or mid=?
        // or mid=?)".
        while (index < length) {
            var clause = (if (index == 0) "(" else "") + "mid=?"
            if (index != mids.size - 1) {
                clause += " or "
            }
            if (index == mids.size - 1) {
                clause += ")"
            }
            midClauses += clause
            index++
        }
        // Both timestamp bounds are inclusive.
        val selection = midClauses + "and (timestamp>=?) and (timestamp<=?) and (uid=?)"
        val query = database.select("EventTable")
        // Binding order must match the placeholders: all mids first, then start, end and uid.
        query.whereSimple(selection, *mids, this.startTime.toString(), this.endTime.toString(), this.uid)
        // This uses SQLite's "offset, count" form. For example, limitStart 20 and limitCount 10
        // give "20, 10", which skips 20 rows and returns up to 10.
        query.distinct()
        query.limit(this.limitStart, this.limitCount)
        query.exec(EventDbAction(results as ArrayList<Any?>, 4))
    }
}

/**
 * The event list's local store (EventPresenter's rangeCalculator): the stored events of the current
 * home's main devices for the signed-in user, timestamps from begin to end, from row offset on.
 */
fun AppContextHolder.queryEvents(begin: Long, end: Long, offset: Int, count: Int): ArrayList<EventBean> {
    val results = ArrayList<Any?>()
    val mids = Business.deviceList.map { it.mid }.toTypedArray()
    // With no device there is no mid clause to build, and nothing is stored for the home.
    if (mids.isNotEmpty()) {
        @Suppress("UNCHECKED_CAST")
        DeviceDbManager.getInstance(context).database.use(
            EventQueryFunction(mids, begin, end, Business.UID, offset, count, results as ArrayList<HashMap<String, Any?>>)
        )
    }
    @Suppress("UNCHECKED_CAST")
    return results as ArrayList<EventBean>
}

/** Whether the local store holds any event of the range past row offset. */
fun AppContextHolder.hasEvents(offset: Int, begin: Long, end: Long): Boolean = queryEvents(begin, end, offset, 1).isNotEmpty()

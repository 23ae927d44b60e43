package app.database

import android.database.sqlite.SQLiteDatabase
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

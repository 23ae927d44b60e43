/*
 * Selects distinct EventTable rows whose mid is any of the given mids, whose timestamp is at or
 * below the bound and whose uid matches. The rows are paged by offset and limit, and the cursor
 * goes to EventDbAction together with the shared results list.
 */
package app.database

import org.jetbrains.anko.db.select

import android.database.sqlite.SQLiteDatabase

class EventQuery(
    private val mids: Array<String>,
    private val timestamp: Long,
    private val uid: String,
    private val offset: Int,
    private val limit: Int,
    private val results: ArrayList<Any?>
): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val db = p1 as SQLiteDatabase

        val mb2 = StringBuilder()

        // Builds "(mid=? or mid=? ... or mid=?)"
        for(i in mids.indices) {
            var s1 = if (i == 0) "(" else ""
            s1 += "mid=?"
            if (i != mids.size - 1) {
                s1 += " or "
            }
            if (i == mids.size - 1) {
                s1 += ")"
            }
            mb2.append(s1)
        }

        // With two mids, t is "(mid=? or mid=?)and (timestamp<=?) and (uid=?)", and the arguments
        // bind in that order: the mids, then timestamp, then uid.
        val t = """${mb2}and (timestamp<=?) and (uid=?)"""

        db.select(
            "EventTable"
        ).apply {
            this.whereSimple(
                t,
                *mids,
                timestamp.toString(),
                uid
            )

            distinct()

            // "offset, count"
            limit(offset, limit)

        }.run {
            exec(EventDbAction(this@EventQuery.results, 5))
        }


    }
}

package app.database

import org.jetbrains.anko.db.delete
import android.database.sqlite.SQLiteDatabase

// mode 0 removes every event of the device, any other mode only the sub-device events (address != 0)
class EventDeleteTask(
    private val mid: String,
    private val uid: String,
    private val mode: Int,
) : Function1<SQLiteDatabase, Int?> {

    /**
     * Any mode other than 0 takes the narrower delete, so an unknown mode never widens what is
     * removed.
     */
    override fun invoke(database: SQLiteDatabase): Int = when (mode) {
        0 -> database.delete("EventTable", "mid = {MID} and uid = {UID}", "MID" to mid, "UID" to uid)
        else -> database.delete("EventTable", "mid = {MID} and uid = {UID} and address != 0", "MID" to mid, "UID" to uid)
    }

}

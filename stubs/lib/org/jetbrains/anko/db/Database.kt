// Stands in for the unserved Anko SQLite helpers (org.jetbrains.anko.db): column types, createTable,
// insert, update, delete and select on SQLiteDatabase. Own code, written from the callers.
// Named arguments ({name}) become ? placeholders with bound values.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class SqlType(val text: String) {
    operator fun plus(other: SqlType): SqlType = SqlType("$text ${other.text}")
}

val TEXT = SqlType("TEXT")
val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val cols = columns.joinToString(", ") { "${it.first} ${it.second.text}" }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}`$tableName`($cols);")
}

internal fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val values = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Byte -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is Double -> values.put(key, value)
            is Float -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            else -> values.put(key, value.toString())
        }
    }
    return values
}

/** Turns "a = {name}" with ("name" to v) into "a = ?" with v bound in order. */
internal fun bindNamed(whereClause: String, args: Array<out Pair<String, Any?>>): Pair<String, Array<String>> {
    val named = args.toMap()
    val bound = ArrayList<String>()
    val sql = Regex("\\{([^}]+)\\}").replace(whereClause) { m ->
        val key = m.groupValues[1]
        require(named.containsKey(key)) { "Can't find a value for key $key" }
        bound.add(named[key].toString())
        "?"
    }
    return sql to bound.toTypedArray()
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.replace(tableName: String, vararg values: Pair<String, Any?>): Long =
    replace(tableName, null, values.toContentValues())

fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any?>): Int {
    val (sql, bound) = bindNamed(whereClause, args)
    return delete(tableName, sql.ifEmpty { null }, bound)
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values)

fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder =
    SelectQueryBuilder(this, tableName, columns)

class UpdateQueryBuilder(
    private val db: SQLiteDatabase, private val tableName: String, private val values: Array<out Pair<String, Any?>>
) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun whereSimple(select: String, vararg args: String): UpdateQueryBuilder {
        selection = select
        selectionArgs = arrayOf(*args)
        return this
    }

    fun whereArgs(select: String, vararg args: Pair<String, Any?>): UpdateQueryBuilder {
        val (sql, bound) = bindNamed(select, args)
        selection = sql
        selectionArgs = bound
        return this
    }

    fun exec(): Int = db.update(tableName, values.toContentValues(), selection, selectionArgs)
}

class SelectQueryBuilder(
    private val db: SQLiteDatabase, private val tableName: String, private val columns: Array<out String>
) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private var limit: String? = null
    private var orderBy: String? = null
    private var distinct = false

    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        selectionArgs = arrayOf(*args)
        return this
    }

    fun whereArgs(select: String, vararg args: Pair<String, Any?>): SelectQueryBuilder {
        val (sql, bound) = bindNamed(select, args)
        selection = sql
        selectionArgs = bound
        return this
    }

    fun distinct(): SelectQueryBuilder {
        distinct = true
        return this
    }

    fun orderBy(value: String): SelectQueryBuilder {
        orderBy = value
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun limit(offset: Int, count: Int): SelectQueryBuilder {
        limit = "$offset, $count"
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(distinct, tableName, if (columns.isEmpty()) null else arrayOf(*columns), selection, selectionArgs, null, null, orderBy, limit)
        return cursor.use { it.f() }
    }
}

/*
 * Fills a caller-owned country list from CountryTable in two passes of the same callable. Called
 * with step 0 on an SQLiteDatabase, it runs a select and hands the cursor to a fresh instance with
 * step 1, which appends one Country per row. The list, language code and step all travel through
 * the constructor, so the caller keeps the list reference and reads it after the call returns. A
 * receiver that does not match the step fails the cast with ClassCastException.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.bean.Country
import org.jetbrains.anko.db.select

/**
 * Loads all countries into [countries]. Step 0 runs the query on the database,
 * any other step reads the returned rows, taking the area name in the language given by [i18n].
 */
class CountryQuery(
    val countries: ArrayList<Country>,
    val i18n: Int,
    val step: Int
) : (Any) -> Unit {

    /**
     * Works as the cursor callback for exec because a function that takes Any also accepts a
     * Cursor.
     */
    override fun invoke(receiver: Any) {
        when (step) {
            0 -> {
                val database = receiver as SQLiteDatabase
                // Step 1 sends the new instance into the cursor branch, and it gets the same list,
                // so rows land in the caller's list.
                database.select("CountryTable").exec(CountryQuery(countries, i18n, 1))
            }
            else -> {
                val cursor = receiver as Cursor
                while (cursor.moveToNext()) {
                    val isoCode: String = cursor.getString(cursor.getColumnIndexOrThrow("iso_code"))
                    val domainAbbreviation: String = cursor.getString(cursor.getColumnIndexOrThrow("domain_abbreviation"))
                    val code: String = cursor.getString(cursor.getColumnIndexOrThrow("code"))
                    val pinyin: String = cursor.getString(cursor.getColumnIndexOrThrow("pinyin"))
                    // Codes 1 to 13 each pick one language column; for example, i18n 2 reads
                    // area_name_de. A code of 0, a negative code or 14 and above falls back to
                    // area_name_en.
                    val areaName = when (i18n) {
                        1 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_cn"))
                        2 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_de"))
                        3 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_fr"))
                        4 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_it"))
                        5 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_es"))
                        6 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_hu"))
                        7 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_nl"))
                        8 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_pl"))
                        9 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_cs"))
                        10 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_sk"))
                        11 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_ru"))
                        12 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_tw"))
                        13 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_ja"))
                        else -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_en"))
                    }
                    // A NULL in the chosen name column makes !! throw NullPointerException
                    // mid-loop, and rows added before it stay in the list.
                    val country = Country(areaName!!, code, domainAbbreviation, isoCode, pinyin)
                    countries.add(country)
                }
            }
        }
    }
}

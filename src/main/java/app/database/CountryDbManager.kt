package app.database

import android.content.Context

/**
 * Holds the country database (Country.db: CountryTable and TimezoneTable). On first use the bundled
 * assets/Country.db (version 1) is copied into place; DatabaseHelper kind 1 then upgrades it to the
 * current version, filling the country names from assets/country_*.json.
 */
class CountryDbManager(context: Context) {

    val openHelper: DatabaseHelper

    val dbHelper: DatabaseHelper get() = openHelper

    init {
        val file = context.getDatabasePath("Country.db")
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            context.assets.open("Country.db").use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        openHelper = DatabaseHelper(context, 1)
        instance = this
    }

    companion object {
        @JvmStatic
        var instance: CountryDbManager? = null

        @JvmStatic
        val sharedInstance: CountryDbManager? get() = instance
    }
}

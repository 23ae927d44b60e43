package helper

import app.model.TimezoneModel
import com.lorrotor.ralnolix.bean.Timezone

/**
 * The time zone of this zone name in the local database, or null when it has none.
 */
fun String.findTimezone(): Timezone? = TimezoneModel.findTimezone(this)

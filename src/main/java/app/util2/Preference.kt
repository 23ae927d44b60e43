package app.util2

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Typed preference under a fixed key. Reads and writes go through PreferenceDelegate, so both
 * classes share one SharedPreferences instance and one set of stored types.
 */
class Preference<T>(name: String, default: T) : ReadWriteProperty<Any?, T> {

    private val delegate = PreferenceDelegate(name, default)

    companion object {
        var preferences: SharedPreferences
            get() = PreferenceDelegate.preferences
            set(value) {
                PreferenceDelegate.preferences = value
            }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = delegate.getValue(thisRef, property)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = delegate.setValue(thisRef, property, value)

    fun getValue(property: KProperty<*>): T = getValue(null, property)

    fun setValue(property: KProperty<*>, value: T) = setValue(null, property, value)

    operator fun get(property: KProperty<*>): T = getValue(null, property)

    operator fun set(property: KProperty<*>, value: T) = setValue(null, property, value)
}

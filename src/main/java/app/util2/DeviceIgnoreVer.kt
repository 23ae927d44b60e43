/*
 * One ignore-list entry; version is mutable so entries are updated in place.
 */
package app.util2

data class DeviceIgnoreVer(val id: String, val type: Int, var version: String)

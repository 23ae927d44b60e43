/*
 * Holds the mutable status and timestamp for one entry keyed by mid and sid.
 */
package app.dispatch9

data class StatusLocalModel(
    val mid: String,

    val sid: String,

    var status: String,

    var timestamp: Long
)

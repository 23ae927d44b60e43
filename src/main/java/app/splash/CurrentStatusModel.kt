/*
 * Holds a nullable reading value and timestamp, plus an online flag.
 */
package app.splash

data class CurrentStatusModel(val value: Int?, val ts: Long?, val online: Boolean) {
    override fun toString(): String {
        return "CurrentStatusModel(value=$value, ts=$ts, online=$online)"
    }
}

/*
 * Immutable record of the timestamp at which one Fabric marker was logged.
 */
package fabric.marker

class MarkerStat internal constructor(val timestamp: Long)

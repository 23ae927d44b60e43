/*
 * Value key for a synchronous event: two keys are equal when surface id, view tag and event name
 * all match, and hashCode folds the three with multiplier 31 so equal keys hash alike.
 */
package fabric.marker

class SynchronousEventKey(
  val surfaceId: Int,
  val viewTag: Int,
  val eventName: String
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SynchronousEventKey) return false
    return surfaceId == other.surfaceId && viewTag == other.viewTag && eventName == other.eventName
  }

  override fun hashCode(): Int {
    var result = surfaceId
    result = 31 * result + viewTag
    result = 31 * result + eventName.hashCode()
    return result
  }

  override fun toString(): String {
    return "SynchronousEvent(surfaceId=$surfaceId, viewTag=$viewTag, eventName=$eventName)"
  }
}

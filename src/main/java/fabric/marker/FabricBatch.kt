/*
 * Per-instance holder of Fabric marker timestamps, keyed by marker in insertion order.
 */
package fabric.marker

import com.facebook.react.bridge.ReactMarkerConstants

class FabricBatch(val id: Int) {
  val markers: MutableMap<ReactMarkerConstants, MarkerStat>

  init {
    markers = LinkedHashMap()
  }
}

/*
 * Collects Fabric performance markers per instance key and hands each finished batch to registered
 * listeners. Each accepted marker is stored as a MarkerStat in a FabricBatch created on first use;
 * a batch-execution-end marker with a positive timestamp passes the batch to every listener in
 * registration order and then drops it.
 */
package fabric.marker

import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants

class FabricMarkerTracker internal constructor() : ReactMarker.FabricMarkerListener {
  /**
   * Open batches by instance key; an entry lives from its first accepted marker until its
   * batch-execution end.
   */
  val instances: MutableMap<Int, FabricBatch> = LinkedHashMap()
  val listeners: MutableList<FabricBatchListener> = ArrayList()
  override fun logFabricMarker(name: ReactMarkerConstants, context: String?, instanceKey: Int, timestamp: Long) {
    // Forwards with flags 0; the other overload does not use flags.
    logFabricMarker(name, context, instanceKey, timestamp, 0)
  }

  override fun logFabricMarker(
      name: ReactMarkerConstants,
      context: String?,
      instanceKey: Int,
      timestamp: Long,
      flags: Int) {
    // Markers outside this set are ignored, and a repeated marker overwrites the earlier
    // timestamp.
    if (name === ReactMarkerConstants.FABRIC_COMMIT_START ||
        name === ReactMarkerConstants.FABRIC_COMMIT_END ||
        name === ReactMarkerConstants.FABRIC_FINISH_TRANSACTION_START ||
        name === ReactMarkerConstants.FABRIC_FINISH_TRANSACTION_END ||
        name === ReactMarkerConstants.FABRIC_DIFF_START ||
        name === ReactMarkerConstants.FABRIC_DIFF_END ||
        name === ReactMarkerConstants.FABRIC_LAYOUT_START ||
        name === ReactMarkerConstants.FABRIC_LAYOUT_END ||
        name === ReactMarkerConstants.FABRIC_BATCH_EXECUTION_START ||
        name === ReactMarkerConstants.FABRIC_BATCH_EXECUTION_END ||
        name === ReactMarkerConstants.FABRIC_UPDATE_UI_MAIN_THREAD_START ||
        name === ReactMarkerConstants.FABRIC_UPDATE_UI_MAIN_THREAD_END ||
        name === ReactMarkerConstants.FABRIC_LAYOUT_AFFECTED_NODES) {
      val instance = instances.getOrPut(instanceKey) { FabricBatch(instanceKey) }
      instance.markers[name] = MarkerStat(timestamp)
      if (name === ReactMarkerConstants.FABRIC_BATCH_EXECUTION_END && timestamp > 0) {
        notifyListeners(instance)
        // Removal follows notification, so a later marker for the same key starts a fresh batch;
        // an end marker with timestamp 0 leaves the batch open.
        instances.remove(instanceKey)
      }
    }
  }

  private fun notifyListeners(batch: FabricBatch) {
    for (listener in listeners) {
      listener.onBatchFlush(batch)
    }
  }

  companion object {
    val commitStats: StreamingMedian = StreamingMedian()
    val diffStats: StreamingMedian = StreamingMedian()
    val layoutStats: StreamingMedian = StreamingMedian()
    val finishStats: StreamingMedian = StreamingMedian()
    val batchStats: StreamingMedian = StreamingMedian()
  }
}

package fabric.marker

/** Told by FabricMarkerTracker of each finished batch of Fabric markers. */
fun interface FabricBatchListener {
    fun onBatchFlush(batch: FabricBatch)
}

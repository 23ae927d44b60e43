package fabric.marker

import java.util.PriorityQueue

class StreamingMedian internal constructor() {
  var estimate : Double = 0.toDouble()
  var count : Int = 0
  var maxSample : Long = 0

  // Upper half of the samples, smallest on top
  val minHeap: PriorityQueue<Long> = PriorityQueue(11)
  // Lower half of the samples, largest on top
  val maxHeap: PriorityQueue<Long> = PriorityQueue(11, reverseOrder())

  fun addSample(sample: Long) {
    // Zero samples stay out of both heaps, but they still update count, estimate and maxSample
    // below.
    if (sample == 0L) {
      // Don't add this to the median tracking since it isn't valid data
    } else if (minHeap.size == maxHeap.size) {
      // Routing each sample through the other heap keeps every lower-half value at or below every
      // upper-half value. It also keeps the two sizes within one of each other, with minHeap never
      // smaller.
      maxHeap.offer(sample)
      minHeap.offer(maxHeap.poll())
    } else {
      minHeap.offer(sample)
      maxHeap.offer(minHeap.poll())
    }
    count++
    estimate =
        if (count == 1) {
          sample.toDouble()
        } else {
          // This is a running mean, estimate*(count-1)/count + sample/count. For example, a mean
          // of 4 over 2 samples plus the sample 10 gives 4/1.5 + 10/3 = 6.
          estimate / (count.toDouble() / (count - 1)) + sample.toDouble() / count
        }
    maxSample = if (sample > maxSample) sample else maxSample
  }

  fun median(): Double {
    // With no non-zero samples yet, the result is 0.0.
    if (minHeap.isEmpty() && maxHeap.isEmpty()) {
      return 0.0
    }
    val middle: Double = if (minHeap.size > maxHeap.size) {
      minHeap.peek().toDouble()
    } else {
      (minHeap.peek().toDouble() + maxHeap.peek().toDouble()) / 2
    }
    return middle
  }
}

/*
 * Subscribes a consumer to a producer as soon as it is constructed, and links its lifetime to a
 * scheduler through the shared producer context. Results arrive through onNewResultImpl. Close
 * releases the context with the scheduler.
 */
package app.image.producers

import app.anim.b_2
import com.facebook.imagepipeline.producers.M_2
import com.facebook.imagepipeline.producers.Q_2
import com.facebook.imagepipeline.producers.S_2
import com.facebook.imagepipeline.producers.W_2
import com.facebook.imagepipeline.producers.c_2
import com.facebook.imagepipeline.producers.d_2
import com.facebook.imagepipeline.producers.z_2

class DelegatingConsumer(
  producer: Q_2,
  producerContext: W_2,
  private val scheduler: z_2,
  private val mode: Int,
) : b_2() {

  private val producerContext: W_2

  /**
   * The context field is assigned before producer.b subscribes, because results may then reach
   * onNewResultImpl, which reads it.
   */
  init {
    B5.a_2.s()
    this.producerContext = producerContext
    a = producerContext.f
    B5.a_2.s()
    scheduler.j(producerContext)
    B5.a_2.s()
    producer.b(M_2(this, 1), producerContext)
  }

  override fun c(value: Any?) {
    // Only mode 0 passes values through Q4.b_2, both when they are released here and when they are
    // read in a().
    when (mode) {
      0 -> Q4.b_2.h(value as Q4.b_2?)
    }
  }

  override fun a(): Any? {
    return when (mode) {
      0 -> Q4.b_2.c(super.a() as Q4.b_2?)
      else -> super.a()
    }
  }

  override fun close(): Boolean {
    // Later calls, after a close that already succeeded, return false and skip the scheduler step.
    if (!super.close()) {
      return false
    }
    if (!g()) {
      scheduler.f(producerContext)
      producerContext.e()
    }
    return true
  }

  // Stores a result from the producer; the listener is told once the last result was accepted
  fun onNewResultImpl(result: Any?, status: Int, producerContext: S_2) {
    val isLast = c_2.a(status)
    if (k(result, isLast, (producerContext as d_2).f) && isLast) {
      scheduler.d(this.producerContext)
    }
  }

}

/*
 * Implements the request listener interface with empty bodies, so registering it records nothing
 * and changes no request.
 */
package app.image.config

class NoOpRequestListener : w5.d_2 {
  override fun g(requestId: String, producerName: String) {}
  override fun k(requestId: String) {}
  override fun j(requestId: String) {}
  override fun a(requestId: String, producerName: String) {}
  override fun c(requestId: String, producerName: String, extraMap: Map<String, String>?) {}
  override fun e(
    request: A5.d_2,
    requestId: String,
    throwable: Throwable,
    isPrefetch: Boolean
  ) {
  }

  override fun f(
    request: A5.d_2,
    callerContext: Any,
    requestId: String,
    isPrefetch: Boolean
  ) {
  }

  override fun i(request: A5.d_2, requestId: String, isPrefetch: Boolean) {}
  override fun d(
    requestId: String,
    producerName: String,
    t: Throwable,
    extraMap: Map<String, String>?
  ) {
  }

  /**
   * Always returns false for every request id, whatever id is passed.
   */
  override fun b(requestId: String): Boolean {
    return false
  }
  override fun h(requestId: String, producerName: String, result: Boolean) {}
}

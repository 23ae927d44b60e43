/*
 * Exposes one shared SilentExceptionHandler keyed by CoroutineExceptionHandler.Key, so it can be
 * added to a coroutine context.
 */
package app.font;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ExceptionHandlers {
  public static final SilentExceptionHandler EXCEPTION_HANDLER = new SilentExceptionHandler(
      CoroutineExceptionHandler.Key);
}

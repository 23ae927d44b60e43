package app.font;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * A handler for exceptions that will do nothing with the offending exception.
 */
public final class SilentExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

  public SilentExceptionHandler(final CoroutineContext.Key<?> key) {
    super(key);
  }

  /**
   * Exceptions routed here are dropped without logging, so failures in coroutines using this
   * handler leave no trace.
   */
  @Override
  public final void handleException(final CoroutineContext context,
      final Throwable exception) {
    // do nothing
  }
}

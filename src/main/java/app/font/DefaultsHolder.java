package app.font;

import app.bus.ActionDispatcher;
import app.ui.SwipeBackCallback;

/**
 * DEFAULTS is assigned once during class initialization and is shared by all users.
 */
public abstract class DefaultsHolder {
  public static final SwipeBackCallback DEFAULTS;

  static {
    SwipeBackCallback defaults = new SwipeBackCallback();
    // the dispatchers created here are not kept
    new ActionDispatcher();
    DEFAULTS = defaults;
    new ActionDispatcher();
  }
}

package app.font;

public interface Initializer {
  // Initializing this constant also initializes EmptyHolder.
  boolean initialized = initialize();

  /**
   * Always returns true; its only effect is loading EmptyHolder.
   */
  static boolean initialize() {
    EmptyHolder instance = EmptyHolder.INSTANCE;
    return true;
  }
}

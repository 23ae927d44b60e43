/*
 * Stateless class with a single shared INSTANCE, created when the class is initialized.
 */
package app.font;

public final class EmptyHolder {

  public static final EmptyHolder INSTANCE = new EmptyHolder();
}

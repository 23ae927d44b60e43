/*
 * Callback interface with a single no-argument method, so it can be used as a lambda.
 */
package app.home;

public interface DismissCallback {

  void onDismiss();
}

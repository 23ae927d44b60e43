/*
 * Callback interface with a single method that takes an int index, so it can be used as a lambda.
 */
package app.home;

public interface IndexCallback {

  void onIndexChanged(int index);
}

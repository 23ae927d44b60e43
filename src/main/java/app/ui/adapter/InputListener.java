/*
 * Callback that receives entered text together with a label string.
 */
package app.ui.adapter;

public interface InputListener {
    void onInput(CharSequence text, String label);
}

/*
 * Holds a static instance slot, a shared LocaleText reference and a mutable count.
 */
package app.util2;

public final class SharedState {
    public static SharedState instance;
    public static final LocaleText helper = LocaleText.INSTANCE;
    public int count;
}

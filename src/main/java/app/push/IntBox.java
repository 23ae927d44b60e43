/*
 * Holds one final int; PushTask switches on this value to decide how a registered callback handles
 * a parsed message.
 */
package app.push;

public final class IntBox {
    public final int value;

    public IntBox(int value) {
        this.value = value;
    }
}

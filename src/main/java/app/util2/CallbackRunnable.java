/*
 * Reports a finished sync to a two-argument callback. Type 0 passes false with the localized BLE
 * sync timeout text, and any other type passes true with a null message.
 */
package app.util2;

import kotlin.jvm.functions.Function2;

public final class CallbackRunnable implements Runnable {
    public final int type;
    public final Function2 callback;

    public CallbackRunnable(Function2 function2, int i) {
        this.type = i;
        this.callback = function2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                this.callback.invoke(Boolean.FALSE, LocaleText.getText(StringKey.BLE_SYNC_TIMEOUT));
                break;
            default:
                this.callback.invoke(Boolean.TRUE, null);
                break;
        }
    }
}

/*
 * A no-argument callback that calls the wrapped Function1 with the Integer 1 when its id is 0, and
 * with 0 for any other id, then returns Unit.
 */
package app.util2;

import kotlin.jvm.functions.Function1;

public final class FlagCallback implements app.callback.Callback2 {
    public final /* synthetic */ int $r8$classId;
    public final Function1 callback;

    public FlagCallback(int i, Function1 callback) {
        this.$r8$classId = i;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                this.callback.invoke(1);
                break;
            default:
                this.callback.invoke(0);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}

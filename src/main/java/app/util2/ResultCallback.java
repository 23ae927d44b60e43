/*
 * A Function1 that finishes a text load. Id 0 stores the received JSONObject as
 * RegionConfig.englishText. Any other id treats the argument as a Throwable and logs its message.
 */
package app.util2;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ResultCallback implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final InitTextCallback callback;

    public ResultCallback(InitTextCallback initTextCallback, int i) {
        this.$r8$classId = i;
        this.callback = initTextCallback;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.$r8$classId) {
            case 0:
                RegionConfig.englishText = (JSONObject) obj;
                this.callback.invoke();
                break;
            default:
                Throwable th = (Throwable) obj;
                Logger2.logError("GlobalTextUtils", th.getMessage());
                // The callback runs on failure too, so the chain after the load continues whether
                // or not the text arrived.
                this.callback.invoke();
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * A no-argument callback in the global text loading chain. Ids 0, 1 and 3 just run the wrapped
 * callback.
 */
package app.util2;

public final class InitTextCallback implements app.callback.Callback2 {
    public final /* synthetic */ int $r8$classId;
    public final app.callback.Callback2 callback;

    public InitTextCallback(app.callback.Callback2 callback2, int i) {
        this.$r8$classId = i;
        this.callback = callback2;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                this.callback.invoke();
                break;
            case 1:
                this.callback.invoke();
                break;
            case 2:
                // Id 2 asks RegionConfig to load the global text and passes a new id-4 instance,
                // which logs and runs the same callback if loadGlobalText invokes it. If
                // RegionConfig.instance is null, nothing is loaded and the callback is never run.
                Logger2.logError("GlobalTextUtils", "initEnglishText 1111");
                RegionConfig regionConfig = RegionConfig.instance;
                if (regionConfig != null) {
                    RegionConfig.loadGlobalText(regionConfig, new InitTextCallback(this.callback, 4));
                }
                break;
            case 3:
                this.callback.invoke();
                break;
            default:
                Logger2.logError("GlobalTextUtils", "initGlobalText 1111");
                this.callback.invoke();
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}

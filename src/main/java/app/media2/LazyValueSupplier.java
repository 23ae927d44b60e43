/*
 * Produces a value on demand for its owning ModuleContext. Level 0 gives a new ModuleConfig, and
 * level 1 gives the file-store entry for the cache directory.
 */
package app.media2;

import app.callback.Callback2;

public final class LazyValueSupplier implements Callback2 {
    public final int level;
    public final ModuleContext owner;

    public LazyValueSupplier(ModuleContext owner, int level) {
        this.level = level;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (level) {
            case 0:
                return new ModuleConfig(owner);
            case 1:
                return owner.fileStore.resolve(owner.cacheDir);
            // Any other level, including a negative one, resolves the external cache directory.
            default:
                return owner.fileStore.resolve(owner.externalCacheDir);
        }

    }
}

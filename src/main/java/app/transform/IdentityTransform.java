/*
 * A transform that changes nothing. transform returns the given resource and ignores width and
 * height, and updateDiskCacheKey adds no bytes to the key. One shared instance serves every
 * caller.
 */
package app.transform;

import android.content.Context;

import app.load.ResourceTransform;
import resource.ResourceClassProvider;

import java.security.MessageDigest;

public final class IdentityTransform implements ResourceTransform {
    public static final IdentityTransform instance = new IdentityTransform();

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public final ResourceClassProvider transform(Context context, ResourceClassProvider resourceClassProvider, int width, int height) {
        return resourceClassProvider;
    }
}

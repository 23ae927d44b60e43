/*
 * A Glide RequestManager whose builder factory k always creates an AppRequestBuilder. m (for
 * Drawable) and the other builder-returning overrides therefore hand out that subclass. t ensures
 * that the inherited t only ever receives AppRequestOptions.
 */
package app.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class AppRequestManager extends RequestManager {
    @Override
    public final RequestBuilder k(Class cls) {
        return new AppRequestBuilder(this.a, this, cls, this.b);
    }

    @Override
    public final RequestBuilder l() {
        return (AppRequestBuilder) super.l();
    }

    @Override
    public final RequestBuilder m() {
        return (AppRequestBuilder) k(Drawable.class);
    }

    @Override
    public final RequestBuilder n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public final RequestBuilder p(Integer num) {
        return (AppRequestBuilder) super.p(num);
    }

    @Override
    public final RequestBuilder q(String str) {
        return (AppRequestBuilder) super.q(str);
    }

    @Override
    public final void t(A4.c_2 options) {
        // Options already of the app's type pass straight through. Any other options object is
        // first wrapped in a new AppRequestOptions via a(options), so super.t always gets an
        // AppRequestOptions.
        if (options instanceof AppRequestOptions) {
            super.t(options);
            return;
        }
        super.t(new AppRequestOptions().a(options));
    }

    public AppRequestManager(Glide glide, x4.d_2 lifecycle, x4.i node, Context context) {
        super(glide, lifecycle, node, context);
    }
}

/*
 * Specializes Glide's RequestBuilder so that chained option calls return AppRequestBuilder instead
 * of the base type. Most overrides run the inherited method and cast its result. K, L and N set
 * the model fields themselves, and h, B, q, clone and d_4 route through other members.
 * AppRequestManager.k is where these builders are created.
 */
package app.util2;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public final class AppRequestBuilder extends RequestBuilder {
    @Override
    public final A4.a_2 B(r4.d_2 value) {
        // Calls the inherited z with true instead of super.B. The cast throws ClassCastException
        // if z returns a different type.
        return (AppRequestBuilder) z(value, true);
    }

    @Override
    public final A4.a_2 D() {
        return (AppRequestBuilder) super.D();
    }

    @Override
    public final RequestBuilder E(q3.t_2 value) {
        // Returns this rather than the super result, so the chain stays on this builder.
        super.E(value);
        return this;
    }

    @Override
    public final RequestBuilder F_3(A4.a_2 options) {
        return (AppRequestBuilder) super.F_3(options);
    }

    @Override
    public final RequestBuilder G_3() {
        return (AppRequestBuilder) super.G_3();
    }

    @Override
    public final RequestBuilder K(f4.d_2 model) {
        // super.K is not called: only w receives the model and y is set to true. L and N do the
        // same for File and String models, whereas M goes through super.
        this.w = model;
        y = true;
        return this;
    }

    @Override
    public final RequestBuilder L(File model) {
        this.w = model;
        y = true;
        return this;
    }

    @Override
    public final RequestBuilder M(Integer model) {
        return (AppRequestBuilder) super.M(model);
    }

    @Override
    public final RequestBuilder N(String model) {
        this.w = model;
        y = true;
        return this;
    }

    @Override
    public final A4.a_2 a(A4.a_2 options) {
        return (AppRequestBuilder) super.F_3(options);
    }

    @Override
    public final A4.a_2 c() {
        return (AppRequestBuilder) super.c();
    }

    @Override
    public final Object clone() {
        // Both clone and d_4 use super.G_3, so clone, d_4 and G_3 share one path.
        return (AppRequestBuilder) super.G_3();
    }

    @Override
    public final A4.a_2 d_4() {
        return (AppRequestBuilder) super.G_3();
    }

    @Override
    public final A4.a_2 e(Class type) {
        return (AppRequestBuilder) super.e(type);
    }

    @Override
    public final A4.a_2 f(k4.k_2 value) {
        return (AppRequestBuilder) super.f(value);
    }

    @Override
    public final A4.a_2 h(r4.l_2 value) {
        // Calls this class's own w with the fixed key r4.l_2.g, so the result also passes through
        // the cast in that override.
        return (AppRequestBuilder) w(r4.l_2.g, value);
    }

    @Override
    public final A4.a_2 i(int value) {
        return (AppRequestBuilder) super.i(value);
    }

    @Override
    public final A4.a_2 j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    public final A4.a_2 m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public final A4.a_2 n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public final A4.a_2 o() {
        return (AppRequestBuilder) super.o();
    }

    @Override
    public final A4.a_2 q() {
        // Passes Integer.MIN_VALUE as both arguments to r.
        return (AppRequestBuilder) super.r(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public final A4.a_2 r(int first, int second) {
        return (AppRequestBuilder) super.r(first, second);
    }

    @Override
    public final A4.a_2 s(int value) {
        return (AppRequestBuilder) super.s(value);
    }

    @Override
    public final A4.a_2 t() {
        return (AppRequestBuilder) super.t();
    }

    @Override
    public final A4.a_2 w(h4.g_2 key, r4.l_2 value) {
        return (AppRequestBuilder) super.w(key, value);
    }

    @Override
    public final A4.a_2 x(h4.e_2 key) {
        return (AppRequestBuilder) super.x(key);
    }

    @Override
    public final A4.a_2 y() {
        return (AppRequestBuilder) super.y();
    }

    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class type, Context context) {
        super(glide, requestManager, type, context);
    }
}

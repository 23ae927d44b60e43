/*
 * A subclass of A4.c_2 that returns AppRequestOptions from its chained option methods, so options
 * built through it keep their type. AppRequestManager.t wraps other options objects into one of
 * these. Most overrides cast the inherited result. l sets a flag itself, and h, B and clone route
 * through w, z and d_4.
 */
package app.util2;

public final class AppRequestOptions extends A4.c_2 {
    @Override
    public final A4.a_2 B(r4.d_2 value) {
        // Uses the inherited z with true instead of super.B, the same as AppRequestBuilder.B.
        return (AppRequestOptions) z(value, true);
    }

    @Override
    public final A4.a_2 D() {
        return (AppRequestOptions) super.D();
    }

    @Override
    public final AppRequestOptions a(A4.a_2 other) {
        // AppRequestManager.t calls this on a fresh instance with the options it must wrap. The
        // cast keeps the wrapped result typed as AppRequestOptions.
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public final A4.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public final Object clone() {
        // clone goes through super.d_4, the same path as d_4 below.
        return (AppRequestOptions) super.d_4();
    }

    @Override
    public final A4.a_2 d_4() {
        return (AppRequestOptions) super.d_4();
    }

    @Override
    public final A4.a_2 e(Class type) {
        return (AppRequestOptions) super.e(type);
    }

    @Override
    public final A4.a_2 f(k4.k_2 value) {
        return (AppRequestOptions) super.f(value);
    }

    @Override
    public final A4.a_2 h(r4.l_2 value) {
        return (AppRequestOptions) w(r4.l_2.g, value);
    }

    @Override
    public final A4.a_2 i(int value) {
        return (AppRequestOptions) super.i(value);
    }

    @Override
    public final A4.a_2 l() {
        // Sets n to true and returns this without calling super.l.
        n = true;
        return this;
    }

    @Override
    public final A4.a_2 m() {
        return (AppRequestOptions) super.m();
    }

    @Override
    public final A4.a_2 n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public final A4.a_2 o() {
        return (AppRequestOptions) super.o();
    }

    @Override
    public final A4.a_2 r(int first, int second) {
        return (AppRequestOptions) super.r(first, second);
    }

    @Override
    public final A4.a_2 s(int value) {
        return (AppRequestOptions) super.s(value);
    }

    @Override
    public final A4.a_2 t() {
        return (AppRequestOptions) super.t();
    }

    @Override
    public final A4.a_2 w(h4.g_2 key, r4.l_2 value) {
        return (AppRequestOptions) super.w(key, value);
    }

    @Override
    public final A4.a_2 x(h4.e_2 key) {
        return (AppRequestOptions) super.x(key);
    }

    @Override
    public final A4.a_2 y() {
        return (AppRequestOptions) super.y();
    }
}

/*
 * Text appearance span that uses a fixed style resource by default, or any style id the caller
 * passes.
 */
package app.plan;

import android.content.Context;
import android.text.style.TextAppearanceSpan;

public final class PlanTextSpan extends TextAppearanceSpan {
    public PlanTextSpan(Context context) {
        super(context, 2131952874);
    }

    public PlanTextSpan(Context context, int n) {
        super(context, n);
    }
}

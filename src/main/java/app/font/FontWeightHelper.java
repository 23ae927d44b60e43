package app.font;

import android.content.Context;

/**
 * A helper for querying the system level font weight adjustment.
 */
public final class FontWeightHelper {
  public static final FontWeightHelper INSTANCE = new FontWeightHelper();

  public final int getFontWeightAdjustment(Context context) {
    // This Configuration field exists only from API level 31.
    return context.getResources().getConfiguration().fontWeightAdjustment;
  }
}

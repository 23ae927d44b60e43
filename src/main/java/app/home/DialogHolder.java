/*
 * Process-wide static slots for a dialog, its image view and an activity reference. TAG is taken
 * from HomeTouchUtils.
 */
package app.home;

import android.app.Dialog;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class DialogHolder {

  public static WeakReference activityRef;
  public static Dialog dialog;
  public static ImageView imageView;
  public static final String TAG = HomeTouchUtils.class.getSimpleName();
}

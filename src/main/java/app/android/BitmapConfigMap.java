/*
 * Builds a table from each Bitmap.Config ordinal to a small case number, 1 for ARGB_8888 through 7
 * for HARDWARE, so code can switch on a config by index; slots for configs not listed keep 0.
 */
package app.android;

import android.graphics.Bitmap;

public abstract class BitmapConfigMap {
   public static final int[] $SwitchMap$android$graphics$Bitmap$Config;

   static {
      int[] ordinals = new int[Bitmap.Config.values().length];
      // Each assignment has its own try, so a constant missing from the running platform's enum
      // skips only that entry instead of failing class initialization.
      try {
         ordinals[Bitmap.Config.ARGB_8888.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[Bitmap.Config.ALPHA_8.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[Bitmap.Config.ARGB_4444.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[Bitmap.Config.RGB_565.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[Bitmap.Config.RGBA_F16.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[Bitmap.Config.RGBA_1010102.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[Bitmap.Config.HARDWARE.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$android$graphics$Bitmap$Config = ordinals;
   }
}

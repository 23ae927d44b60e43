package app.font;

/**
 * Platform value for specifying system level font weight adjustments.
 *
 * @param fontWeightAdjustment The adjustment to the system font weight.
 */
public final class AndroidFontResolveInterceptor implements Initializer {

  public AndroidFontResolveInterceptor(int fontWeightAdjustment) {
    this.fontWeightAdjustment = fontWeightAdjustment;
  }

  public final int fontWeightAdjustment;

  /**
   * Equality depends only on fontWeightAdjustment, so instances with the same adjustment are
   * interchangeable as map keys.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AndroidFontResolveInterceptor)) {
      return false;
    }

    AndroidFontResolveInterceptor that = (AndroidFontResolveInterceptor) o;

    return fontWeightAdjustment == that.fontWeightAdjustment;
  }

  @Override
  public int hashCode() {
    // Uses the same single field as equals, keeping hash and equality consistent.
    return Integer.hashCode(fontWeightAdjustment);
  }

  @Override
  public String toString() {
    return "AndroidFontResolveInterceptor(" +
        "fontWeightAdjustment=" + fontWeightAdjustment +
        ')';
  }
}

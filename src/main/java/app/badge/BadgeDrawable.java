/*
 * Draws a badge whose base-class shape is scaled about a pivot, shifted so it stays inside
 * displayFrame, and overlaid with centered text. draw applies the transforms, lets the superclass
 * paint the shape, then draws the text on the same transformed canvas. Intrinsic size comes from
 * the text paint size and the measured text width plus padding, with minHeight and minWidth as
 * floors. When autoShapeAppearance is set, each bounds change rebuilds the shape model with an
 * edge treatment from createBadgeShapeAppearance. That method and draw both depend on
 * computeHorizontalOffset, so displayFrame, horizontalInset and horizontalOffset affect both the
 * shape and its position.
 */
package app.badge;

import app.react.BadgeHost;
import app.util2.StringResolver;

import app.ui.layout.ForegroundSpan;

import app.ui.ConnectionChooseClickListener;
import app.ui.AttributeCallback;
import app.util2.BitmapUtils;
import app.ui.adapter.LanguageAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Shape drawable that draws a badge with its text centered in the bounds. */
public final class BadgeDrawable extends BitmapUtils implements BadgeHost {

  @NonNull public final Context context;
  @NonNull public final Paint.FontMetrics fontMetrics;
  /**
   * Holds the TextPaint used for measuring and drawing; its density and alignment are set in the
   * constructor.
   */
  @NonNull public final StringResolver textDrawableHelper =
      new StringResolver(this);
  @NonNull
  public final ForegroundSpan stateChangeListener =
      new ForegroundSpan(this, 1);
  @Nullable public CharSequence text;
  public float scaleX = 1.0F;
  public float scaleY = 1.0F;
  public float pivotYRatio = 0.5F;
  public float alpha = 1.0F;
  public int minHeight;
  public int minWidth;
  public int badgeRadius;
  public int horizontalOffset;
  public int horizontalInset;
  @NonNull public final Rect displayFrame;
  public boolean autoShapeAppearance;
  public int horizontalPadding;

  public BadgeDrawable(
      @NonNull Context context, int defStyleAttr) {
    super(context, null, 0, defStyleAttr);
    fontMetrics = new Paint.FontMetrics();
    displayFrame = new Rect();
    this.context = context;
    TextPaint textPaint = textDrawableHelper.textPaint;
    // Text is drawn at bounds.centerX(), so CENTER alignment is needed for the string to sit
    // centered rather than start at the midpoint.
    float displayDensity = context.getResources().getDisplayMetrics().density;
    textPaint.density = displayDensity;
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  @NonNull
  public final AttributeCallback createBadgeShapeAppearance() {
    // Negates the draw-time shift. For example, when draw moves the badge 16 px left, the edge
    // treatment moves 16 px right, subject to the clamp below.
    final float offsetForBadgeCenterToBeOnEdge = -computeHorizontalOffset();
    double fullDist = getBounds().width();
    double topEdgeDist = this.badgeRadius * Math.sqrt(2.0D);
    // Half the width left over after the r·√2 span. For width 40 and radius 10: (40 − 14.14) / 2 =
    // 12.93, so a 16 offset is clamped to 12.93 and −20 to −12.93. A width below r·√2 makes this
    // negative.
    float maxCornerInset = (float) (fullDist - topEdgeDist) / 2;
    float cornerInset =
        Math.min(
            Math.max(offsetForBadgeCenterToBeOnEdge, -maxCornerInset),
            maxCornerInset);
    return new AttributeCallback(
        new ConnectionChooseClickListener(this.badgeRadius), cornerInset);
  }

  @Override
  public final void draw(@NonNull Canvas canvas) {
    // Pairs with the restore at the end so the scale and translate do not leak into later drawing
    // on this canvas.
    canvas.save();

    float badgeCenterX = computeHorizontalOffset();
    double rotateOffset = this.badgeRadius * Math.sqrt(2.0D);
    // Lifts the badge by r·(√2 − 1); for radius 10 that is about −4.14 px.
    float badgeCenterY = (float) -(rotateOffset - this.badgeRadius);
    // Scales about the horizontal center and a vertical point pivotYRatio of the way down; 0.5
    // uses the exact center.
    canvas.scale(scaleX, scaleY,
        getBounds().left + getBounds().width() * 0.5F,
        getBounds().top + getBounds().height() * pivotYRatio);
    canvas.translate(badgeCenterX, badgeCenterY);
    super.draw(canvas);

    if (text != null) {
      float centerY = getBounds().centerY();
      StringResolver helper = this.textDrawableHelper;
      TextPaint textPaint = helper.textPaint;
      Paint.FontMetrics fm = this.fontMetrics;
      textPaint.getFontMetrics(fm);
      // Ascent is negative, so this moves the baseline below centerY. For ascent −12 and descent
      // 4, y = centerY + 4, which centers the glyph box vertically.
      int y = (int) (centerY - (fm.descent + fm.ascent) / (float) 2);
      if (helper.textAppearance != null) {
        textPaint.drawableState = getState();
        helper.textAppearance.updateDrawState(
            this.context, helper.textPaint, helper.backgroundPresenter);
        // Set after updateDrawState so the badge alpha is applied last. It happens only when a
        // text appearance exists; otherwise the paint keeps its current alpha.
        textPaint.setAlpha((int) (alpha * 255));
      }

      canvas.drawText(text, 0, text.length(), getBounds().centerX(), y,
          textPaint);
    }

    canvas.restore();
  }

  @Override
  public final int getIntrinsicHeight() {
    // The result is at least minHeight; a text size of 12 with minHeight 16 gives 16.
    return (int) Math.max(textDrawableHelper.textPaint.getTextSize(), minHeight);
  }

  @Override
  public final int getIntrinsicWidth() {
    float textWidth = text == null ? 0
        : (float) textDrawableHelper.measureText(text.toString());
    float horizontalPadding = 2 * this.horizontalPadding;
    // For example, text measuring 14 px with horizontalPadding 6 gives 26; with minWidth 30 the
    // result is 30. Null text counts as width 0.
    return (int) Math.max(horizontalPadding + textWidth, minWidth);
  }

  @Override
  public final void onBoundsChange(@NonNull Rect bounds) {
    super.onBoundsChange(bounds);
    // Only in auto mode is the edge treatment recomputed, because its clamp depends on the new
    // bounds width.
    if (autoShapeAppearance) {
      LanguageAdapter builder = drawableState.shapeAppearanceModel.toBuilder();
      builder.edgeTreatment = createBadgeShapeAppearance();

      setShapeAppearanceModel(builder.build());
    }
  }

  /**
   * Returns a negative shift when the badge crosses the frame's right edge, a positive shift when
   * it crosses the left edge, and otherwise 0. The right edge is checked first.
   */
  public final float computeHorizontalOffset() {
    int displayOffset =
        displayFrame.right
            - getBounds().right
            - horizontalInset
            - horizontalOffset;
    // Example: frame right 100, bounds right 110, inset 4, offset 2 gives 100 − 110 − 4 − 2 = −16,
    // so the badge moves 16 px left.
    if (displayOffset < 0) {
      return (float) displayOffset;
    } else {
      displayOffset =
          displayFrame.left
              - getBounds().left
              - horizontalInset
              + horizontalOffset;

      // Example: frame left 0, bounds left −5, inset 4, offset 2 gives 0 + 5 − 4 + 2 = 3. A result
      // of 0 or less means no shift.
      return displayOffset > 0 ? (float) displayOffset : 0.0F;
    }
  }
}

// Stand-in for the unserved jenly ViewfinderView library (com.king.view.viewfinderview): the frame a
// camera scanner draws over its preview. Own code written from the callers; called members only.
package com.king.view.viewfinderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frameWidth;
    private int frameHeight;
    private boolean scanning;
    private Bitmap frameBitmap;
    private final Paint laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(Color.WHITE);
        laserPaint.setColor(Color.TRANSPARENT);
        laserPaint.setStrokeWidth(4f);
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
        invalidate();
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
        invalidate();
    }

    /** Shows the scan frame. */
    public void showScanner() {
        scanning = true;
        invalidate();
    }

    public boolean isScanning() {
        return scanning;
    }

    /** An image drawn over the frame in place of the plain outline. */
    public void setFrameBitmap(Bitmap bitmap) {
        frameBitmap = bitmap;
        invalidate();
    }

    /** The colour of the scan line across the frame. */
    public void setLaserColor(int color) {
        laserPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!scanning || frameWidth <= 0 || frameHeight <= 0) return;
        float left = (getWidth() - frameWidth) / 2f;
        float top = (getHeight() - frameHeight) / 2f;
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, null, new RectF(left, top, left + frameWidth, top + frameHeight), null);
        } else {
            canvas.drawRect(left, top, left + frameWidth, top + frameHeight, framePaint);
        }
        float middle = top + frameHeight / 2f;
        canvas.drawLine(left, middle, left + frameWidth, middle, laserPaint);
    }
}

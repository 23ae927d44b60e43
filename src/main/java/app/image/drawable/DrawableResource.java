/*
 * Wraps a decoded Drawable as a cacheable resource. It reports the resource's class and an
 * estimated byte size, prepares it for drawing and frees memory on recycle. Mode 0 treats the
 * drawable as a plain bitmap-like drawable. Mode 1 reaches into an AnimatedFrameDrawable's frame
 * loader and decoder to size and release its buffers. The methods do not all dispatch on mode the
 * same way, so the meaning of any value other than 0 or 1 depends on the method.
 */
package app.image.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

import common.ArgumentChecks;

import decoder.AnimationDecoder;

import pool.ArrayRecycler;
import pool.BitmapRecycler;

import resource.Initializable;
import resource.ResourceClassProvider;

import support.PoolProvider;

import v4.AnimatedFrameDrawable;
import v4.FrameLoader;
import v4.FrameTarget;

// Mode 0 wraps any drawable; mode 1 wraps an AnimatedFrameDrawable and frees its frames on recycle.
public final class DrawableResource implements ResourceClassProvider, Initializable {
    /**
     * getResourceClass, getSize and recycle treat every nonzero mode like 1. initialize uses
     * mode-1 handling only for exactly 1.
     */
    public final int mode;
    public final Drawable drawable;

    public DrawableResource(Drawable drawable, int mode) {
        this.mode = mode;
        ArgumentChecks.checkNotNull(drawable, "Argument must not be null");
        this.drawable = drawable;
    }

    @Override
    public final Class getResourceClass() {
        switch (this.mode) {
            case 0:
                // Mode 0 reports the drawable's runtime class rather than a fixed type.
                return this.drawable.getClass();
            default:
                return AnimatedFrameDrawable.class;
        }
    }

    /**
     * When the drawable has a constant state, each caller gets a new instance that shares that
     * state, so callers can change bounds or alpha independently. Without one, the same shared
     * drawable is returned.
     */
    @Override
    public final Object get() {
        Drawable drawable = this.drawable;
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        }
        return constantState.newDrawable();
    }

    @Override
    public final int getSize() {
        switch (this.mode) {
            case 0:
                Drawable drawable = this.drawable;
                // Estimated as width × height × 4 bytes, treating every pixel as four bytes. For
                // example, 100 × 50 gives 20000. A zero or negative intrinsic size is clamped to
                // 1.
                int intrinsicWidth = drawable.getIntrinsicWidth();
                return Math.max(1, drawable.getIntrinsicHeight() * intrinsicWidth * 4);
            default:
                FrameLoader frameLoader = (FrameLoader) ((AnimatedFrameDrawable) this.drawable).state.frameLoader;
                AnimationDecoder animationDecoder = frameLoader.decoder;
                // The animated size adds the raw data up to its limit, the byte block, the int
                // scratch array at 4 bytes per int, and the first frame's size.
                return animationDecoder.rawData.limit() + animationDecoder.block.length + (animationDecoder.scratch.length * 4) + frameLoader.firstFrameSize;
        }
    }

    @Override
    public void initialize() {
        switch (this.mode) {
            case 1:
                ((FrameLoader) ((AnimatedFrameDrawable) this.drawable).state.frameLoader).firstFrame.prepareToDraw();
                return;
            default:
                Drawable drawable = this.drawable;
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
                    return;
                } else {
                    // A mode-0 wrapper can still hold an animated drawable, and then its first
                    // frame is prepared. Other drawable types get no preparation.
                    if (drawable instanceof AnimatedFrameDrawable) {
                        ((FrameLoader) ((AnimatedFrameDrawable) drawable).state.frameLoader).firstFrame.prepareToDraw();
                        return;
                    }
                    return;
                }
        }
    }

    @Override
    public final void recycle() {
        switch (this.mode) {
            case 0:
                // A plain drawable has nothing to release here.
                return;
            default:
                AnimatedFrameDrawable animatedDrawable = (AnimatedFrameDrawable) this.drawable;
                // Stopped and marked recycled before its loader's resources are freed, so it does
                // not keep animating over released frames.
                animatedDrawable.stop();
                animatedDrawable.isRecycled = true;
                FrameLoader frameLoader = (FrameLoader) animatedDrawable.state.frameLoader;
                RequestManager requestManager = frameLoader.requestManager;
                // Callbacks are cleared first so no listener is notified of frames while the
                // loader is torn down.
                frameLoader.callbacks.clear();
                Bitmap bitmap = frameLoader.firstFrame;
                if (bitmap != null) {
                    // The first frame returns to the bitmap pool, and the reference is dropped so
                    // it cannot be reused after release.
                    frameLoader.bitmapPool.release(bitmap);
                    frameLoader.firstFrame = null;
                }
                frameLoader.isRunning = false;
                FrameTarget currentTarget = frameLoader.current;
                if (currentTarget != null) {
                    // Current, next and pending targets are each cleared and then dropped.
                    requestManager.clear(currentTarget);
                    frameLoader.current = null;
                }
                FrameTarget nextTarget = frameLoader.next;
                if (nextTarget != null) {
                    requestManager.clear(nextTarget);
                    frameLoader.next = null;
                }
                FrameTarget pendingTarget = frameLoader.pending;
                if (pendingTarget != null) {
                    requestManager.clear(pendingTarget);
                    frameLoader.pending = null;
                }
                AnimationDecoder animationDecoder = frameLoader.decoder;
                PoolProvider poolProvider = animationDecoder.poolProvider;
                animationDecoder.currentFrame = null;
                byte[] block = animationDecoder.block;
                if (block != null) {
                    // Each decoder array goes back to the array pool only if the provider has one.
                    // Otherwise the reference is kept and left for garbage collection.
                    ArrayRecycler arrayRecycler = (ArrayRecycler) poolProvider.arrayPool;
                    if (arrayRecycler != null) {
                        arrayRecycler.release(block);
                    }
                }
                int[] scratch = animationDecoder.scratch;
                if (scratch != null) {
                    ArrayRecycler arrayRecycler2 = (ArrayRecycler) poolProvider.arrayPool;
                    if (arrayRecycler2 != null) {
                        arrayRecycler2.release(scratch);
                    }
                }
                Bitmap previousImage = animationDecoder.previousImage;
                if (previousImage != null) {
                    ((BitmapRecycler) poolProvider.bitmapPool).release(previousImage);
                }
                // The remaining decoder references are nulled so the recycled drawable holds no
                // image data.
                animationDecoder.previousImage = null;
                animationDecoder.rawData = null;
                animationDecoder.frameHeader = null;
                byte[] pixels = animationDecoder.pixels;
                if (pixels != null) {
                    ArrayRecycler arrayRecycler3 = (ArrayRecycler) poolProvider.arrayPool;
                    if (arrayRecycler3 != null) {
                        arrayRecycler3.release(pixels);
                    }
                }
                // Set last, after every buffer and target has been released.
                frameLoader.isCleared = true;
                return;
        }
    }
}

package app.splash;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorrotor.ralnolix.ui.activity.SplashActivity;

/**
 * Listens to the splash GIF: once loaded it plays once and DrawableAnimCallback 0 marks the image
 * done at its end; a GIF that fails to load counts as done at once.
 */
public final class SplashHolder implements RequestListener<GifDrawable> {
    public final SplashActivity activity;

    public SplashHolder(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<GifDrawable> target, boolean isFirstResource) {
        new DrawableAnimCallback(activity, 0).onAnimationEnd((Drawable) null);
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        resource.setLoopCount(1);
        resource.registerAnimationCallback(new DrawableAnimCallback(activity, 0));
        return false;
    }
}

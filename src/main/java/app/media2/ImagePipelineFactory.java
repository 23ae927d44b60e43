/*
 * Gathers what an image pipeline needs into one immutable holder: resource handles taken from the
 * application context, the injected fetcher, executors, timers, pools and dispatcher, and a fixed
 * size setting. Callers build it once and read its public fields directly. createProducer is its
 * only behaviour, combining the pools' container slot and the thread pool with per-request
 * arguments into a new V_2.
 */
package app.media2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.facebook.imagepipeline.producers.Q_2;
import com.facebook.imagepipeline.producers.V_2;
import com.facebook.react.uimanager.F0;

import java.util.concurrent.ExecutorService;

import app.stream.ByteSource;
import app.callbacks.FragmentCallbacks;
import app.context.AppContextHolder;
import options.DecodeOptions;
import app.dispatch4.TaggedDispatcher;
import app.executor.ThreadPoolSupplier;
import app.image.jpeg.FrameDecoder;
import app.memory.MemoryTrimmer;
import app.ap.AddMainDeviceApTag;
import app.task.LinkTask;

public final class ImagePipelineFactory {
    public final ConnectionChooseClickListener config;
    public final F0 backgroundTimer;
    public final MemoryTrimmer memoryTrimmer;
    public final AddMainDeviceApTag deviceTag;
    public final LinkTask producerFactory;
    public final TabManager pools;
    public final TaggedDispatcher dispatcher;
    public final ThreadPoolSupplier threadPool;
    public final F0 mainTimer;

    public final ContentResolver contentResolver;
    public final FragmentCallbacks executor;
    public final AssetManager assets;
    public final Resources resources;
    public final ByteSource networkFetcher;
    public final boolean downsampleEnabled;
    public final int maxBitmapSize;
    public final FrameDecoder cacheKeyFactory;

    /**
     * Makes a fresh producer on each call. The container slot of pools must hold an
     * ExecutorService by then, or the cast throws ClassCastException.
     */
    public final V_2 createProducer(
            Q_2 consumer, boolean useLastCompleteProducer, DecodeOptions options) {
        return new V_2(
                (ExecutorService) pools.container, threadPool, consumer, useLastCompleteProducer, options);
    }

    public ImagePipelineFactory(
            Context context,
            ByteSource networkFetcher,
            com.facebook.react.devsupport.n_2 cacheKeyFactory,
            FragmentCallbacks executor,
            ConnectionChooseClickListener config,
            boolean downsampleEnabled,
            TabManager pools,
            ThreadPoolSupplier threadPool,
            F0 mainTimer,
            F0 backgroundBlockExecutor,
            MemoryTrimmer memoryTrimmer,
            AddMainDeviceApTag deviceTag,
            LinkTask producerFactory,
            TaggedDispatcher dispatcher) {
        // Handles come from the application context rather than the one passed in, so the factory
        // does not keep a short-lived Activity or view context alive.
        this.contentResolver = context.getApplicationContext().getContentResolver();
        this.resources = context.getApplicationContext().getResources();
        this.assets = context.getApplicationContext().getAssets();
        this.networkFetcher = networkFetcher;
        this.cacheKeyFactory = cacheKeyFactory;
        this.executor = executor;
        this.config = config;
        this.downsampleEnabled = downsampleEnabled;
        this.pools = pools;
        this.threadPool = threadPool;
        this.mainTimer = mainTimer;
        // The backgroundBlockExecutor argument is kept under the name backgroundTimer.
        this.backgroundTimer = backgroundBlockExecutor;
        this.memoryTrimmer = memoryTrimmer;
        this.deviceTag = deviceTag;
        this.producerFactory = producerFactory;
        new AppContextHolder();
        new AppContextHolder();
        // A fixed value rather than a constructor argument, so every factory reports 2048.
        this.maxBitmapSize = 2048;
        this.dispatcher = dispatcher;
    }
}

/*
 * Keeps five untyped slots that each method casts to its own types. One class therefore serves as
 * a singleton holding a record-id class map, as a checked builder for bitrate and video stream
 * specs, and as a reconciler of QMUI tab views against a tab list. getInstance fills the slots
 * with the application context, two module maps and a RecordIdClassMap. The builders and tab
 * methods instead need callers to have put their own types in the slots, or the casts throw
 * ClassCastException. linkConsumer uses no slot and only passes this manager to its callback.
 */
package app.media2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Range;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pools;

import common.Checks;
import app.util3.ViewUtils;
import app.async.InputFrameInfo;
import app.async.RangeProfile;
import helpers.ComparisonUtils;
import app.dispatch4.CallableRunnable;
import app.task.DispatchTask;
import app.dispatch4.RxSingleHelper;
import app.dispatch7.BitrateSpec;
import app.module.ModuleMap;
import app.size.SizeKey;
import app.stream.StreamKey;
import app.stream.StreamSource;
import app.stream.StreamTask;
import app.style.TabStyle;
import app.tab.TabSelectInterceptor;
import app.tab.TabSelectionListener;
import app.task.LinkTask;
import app.tabs.AddMainDeviceTimeoutView;
import app.task.DpCodeWrapper;
import app.video.DynamicRangeSpec;
import app.video.StreamConfig;
import com.facebook.react.uimanager.I_2;
import com.qmuiteam.qmui.arch.record.DefaultRecordIdClassMap;
import com.qmuiteam.qmui.arch.record.DefaultLatestVisitStorage;
import com.qmuiteam.qmui.arch.record.RecordIdClassMap;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

import java.util.ArrayList;
import java.util.Map;

public final class TabManager implements TabSelectionListener {
    public static TabManager instance;

    // shared slots, each method reads them as its own types
    public Object holder;
    public Object context;
    /**
     * Read as a RecordIdClassMap after getInstance, as an ArrayList of tab views by the tab
     * methods, as a Range by buildVideoSpec, and as an ExecutorService by
     * ImagePipelineFactory.createProducer.
     */
    public Object container;
    public Object items;
    public Object sizes;

    /**
     * Creates the singleton on the first call and ignores the context argument after that. If the
     * Impl class is missing, it falls back to DefaultRecordIdClassMap. An Impl class that cannot
     * be accessed or instantiated throws RuntimeException before instance is set, so a later call
     * tries again.
     */
    public static TabManager getInstance(Context context) {
        if (instance == null) {
            TabManager manager = new TabManager();
            manager.context = context.getApplicationContext();
            manager.items = new ModuleMap();
            manager.sizes = new ModuleMap();
            try {
                Class<?> clz = Class.forName(RecordIdClassMap.class.getCanonicalName() + "Impl");

                manager.container = (RecordIdClassMap) clz.newInstance();
            } catch (ClassNotFoundException e) {
                manager.container = new DefaultRecordIdClassMap();
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Can not access the Class RecordMetaMapImpl. Please file a issue to report this.");
            } catch (InstantiationException e) {
                throw new RuntimeException("Can not instance the Class RecordMetaMapImpl. Please file a issue to report this.");
            }
            instance = manager;
        }
        return instance;
    }

    /**
     * holder and items must be the bitrate and sample-rate Ranges. The three Integer slots are not
     * checked here. Each missing Range appends its name, so with both null the message is "Missing
     * required properties: bitrate sampleRate".
     */
    public final BitrateSpec buildBitrateRange() {
        String string = "";
        if ((Range) holder == null) {
            string = " bitrate";
        }
        if ((Range) items == null) {
            string = ViewUtils.concatStrings(string, " sampleRate");
        }
        if (!string.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(string));
        }

        return new BitrateSpec((Range) holder, (Integer) context, (Integer) container, (Range) items, (Integer) sizes);
    }

    /**
     * holder is the Size, context the RangeProfile, container the frame-rate Range, items the
     * DynamicRangeSpec and sizes the Boolean, and items alone is unchecked. Example: with
     * resolution and zslDisabled unset, the message ends with "resolution zslDisabled".
     */
    public final StreamConfig buildVideoSpec() {
        String string = "";
        if ((Size) holder == null) {
            string = " resolution";
        }
        if ((RangeProfile) context == null) {
            string = string.concat(" dynamicRange");
        }
        if ((Range) container == null) {
            string = ViewUtils.concatStrings(string, " expectedFrameRateRange");
        }
        if ((Boolean) sizes == null) {
            string = ViewUtils.concatStrings(string, " zslDisabled");
        }
        if (!string.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(string));
        }

        return new StreamConfig((Size) holder, (RangeProfile) context, (Range) container, (DynamicRangeSpec) items, (Boolean) sizes);
    }

    /**
     * Links the consumer stored as the entry's value. The entry key supplies crop, rotation and
     * mirroring for both frame infos, and its primary format goes to the StreamTask.
     */
    public final void linkConsumer(DpCodeWrapper videoInput, DpCodeWrapper audioInput, StreamKey videoStream, StreamKey audioStream, Map.Entry entry) {
        StreamKey consumer = (StreamKey) entry.getValue();

        // A stream's input is passed only when that stream has hasTransform set; otherwise the
        // frame info gets null.
        InputFrameInfo videoSpec = new InputFrameInfo(videoStream.spec.resolution, ((SizeKey) entry.getKey()).primary.cropRect, videoStream.hasTransform ? videoInput : null, ((SizeKey) entry.getKey()).primary.rotation, ((SizeKey) entry.getKey()).primary.mirrored);
        InputFrameInfo audioSpec = new InputFrameInfo(audioStream.spec.resolution, ((SizeKey) entry.getKey()).secondary.cropRect, audioStream.hasTransform ? audioInput : null, ((SizeKey) entry.getKey()).secondary.rotation, ((SizeKey) entry.getKey()).secondary.mirrored);
        int location = ((SizeKey) entry.getKey()).primary.format;

        ComparisonUtils.check();
        consumer.ensureOpen();
        // Because linked is set before any work starts, a second call for the same consumer fails
        // with IllegalStateException instead of starting twice.
        Checks.checkState(!consumer.linked, "Consumer can only be linked once.");
        consumer.linked = true;
        StreamSource streamSource = consumer.source;
        DispatchTask startTask = RxSingleHelper.chain(streamSource.getFuture(), new StreamTask(consumer, streamSource, location, videoSpec, audioSpec), I_2.B());

        LinkTask callback = new LinkTask(18, this, consumer, false);
        AddMainDeviceTimeoutView timeoutView = I_2.B();

        // Added as a listener on startTask, so it runs with the LinkTask callback after startTask
        // finishes.
        CallableRunnable task = new CallableRunnable(0, startTask, callback);
        startTask.addListener(task, timeoutView);
    }


    /**
     * Removes up to numberToTrim views from the end of the list in container and stops early once
     * the list is empty. Example: with five views and numberToTrim 3, it removes indices 4, 3 and
     * 2, and detaches each from the ViewGroup in items.
     */
    public final void trimTabs(int numberToTrim) {
        ArrayList children = (ArrayList) container;
        int childCount = children.size();
        while (childCount > 0 && numberToTrim > 0) {
            View trimView = (View) children.remove(childCount - 1);
            if ((Pools.SimplePool) holder == null) {
                // Created on the first trim and holds at most 12 views; a release into a full pool
                // keeps nothing.
                holder = new Pools.SimplePool(12);
            }
            Object tag = trimView.getTag(2131297477);
            // Views tagged Boolean true under this id never enter the pool, so updateTabs never
            // reuses them.
            if (tag == null || !((Boolean) tag).booleanValue()) {
                try {
                    ((Pools.SimplePool) holder).release(trimView);
                } catch (Exception e) {
                    // a view that cannot be pooled is just dropped
                }
            }
            ((ViewGroup) items).removeView(trimView);


            childCount--;
            numberToTrim--;
        }
    }

    /**
     * Returns null for a null list or an index outside 0 to size minus 1.
     */
    public final Object getItem(int index) {
        ArrayList tabs = (ArrayList) this.context;
        if (tabs != null && index >= 0 && index < tabs.size()) {
            return tabs.get(index);
        } else {
            return null;
        }
    }

    /**
     * Built once from the Context in context and then reused. holder must be null or already a
     * DefaultLatestVisitStorage.
     */
    public final DefaultLatestVisitStorage getLatestVisitStorage() {
        if ((DefaultLatestVisitStorage) holder == null) {
            holder = new DefaultLatestVisitStorage((Context) context);
        }
        return (DefaultLatestVisitStorage) holder;
    }

    /**
     * Matches the number of views in container to the tab list in context, then copies each tab's
     * style onto its view. Example: three views and five tabs adds two views, and seven views and
     * five tabs trims two.
     */
    public final void updateTabs() {
        ViewGroup container = (ViewGroup) items;
        ArrayList tabs = (ArrayList) this.context;
        int size = tabs.size();
        ArrayList childTabViews = (ArrayList) this.container;
        int existingSize = childTabViews.size();

        if (existingSize > size) {
            trimTabs(existingSize - size);
        } else if (existingSize < size) {
            for (int i = 0; i < size - existingSize; i++) {
                Pools.SimplePool pool = (Pools.SimplePool) holder;
                // Views pooled by earlier trims are reused before new ones are made; the pool
                // stays null until the first trim.
                View tabview = pool != null ? (View) pool.acquire() : null;
                if (tabview == null) {
                    tabview = new QMUITabView(container.getContext());
                }

                container.addView(tabview);
                childTabViews.add(tabview);
            }
        }
        // Views and tabs are paired by index, so every view must be a QMUITabView and every tab a
        // TabSelectInterceptor.
        for (int i = 0; i < size; i++) {
            View childTabView = (View) childTabViews.get(i);
            TabSelectInterceptor tab = (TabSelectInterceptor) tabs.get(i);
            QMUITabView qmuiTabView = (QMUITabView) childTabView;
            TabStyle tabStyle = qmuiTabView.b;
            float selectedSize = tab.selectedTextSize;
            float normalSize = tab.normalTextSize;
            // Sizes and typefaces are each written as a pair whenever either one differs, and
            // gravity is forced to top-left.
            if (tabStyle.selectedTextSize != selectedSize || tabStyle.normalTextSize != normalSize) {
                tabStyle.selectedTextSize = selectedSize;
                tabStyle.normalTextSize = normalSize;
            }

            Typeface normalTypeface = tab.normalTypeface;
            Typeface selectedTypeface = tab.selectedTypeface;
            if (tabStyle.normalTypeface != normalTypeface || tabStyle.selectedTypeface != selectedTypeface) {
                tabStyle.normalTypeface = normalTypeface;
                tabStyle.selectedTypeface = selectedTypeface;
            }

            if (tabStyle.selectedGravity != (Gravity.TOP | Gravity.LEFT) || tabStyle.normalGravity != (Gravity.TOP | Gravity.LEFT)) {
                tabStyle.selectedGravity = Gravity.TOP | Gravity.LEFT;
                tabStyle.normalGravity = Gravity.TOP | Gravity.LEFT;
            }

            tabStyle.setState(tab.state);
            qmuiTabView.a_4 = tab;
            qmuiTabView.d(tab);

            qmuiTabView.requestLayout();

            qmuiTabView.setCallback(this);
        }
        // Invalidates and lays out the container once, after all views are updated.
        container.invalidate();
        container.requestLayout();
    }
}

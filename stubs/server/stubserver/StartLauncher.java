// The start command: starts the stand-in server (StubServer) on localhost, points the app's base URL
// setting at it (system property ralnolix.baseUrl), runs the app under Robolectric from its launcher
// (SplashActivity), steps it through what it does until it stops moving, and prints the screen it
// reached: activity, fragments and visible texts. Robolectric is this app's host here.
package stubserver;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorrotor.ralnolix.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class StartLauncher {

    /** Starts the server, seeds what the splash loads and runs the app; exits 0 when a screen was reached. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(0).start();
        seed(server);
        System.setProperty("ralnolix.baseUrl", server.baseUrl());
        Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** English as the one language, its pack readable texts made from the app's text keys. */
    public static void seed(StubServer server) {
        server.addLanguage("en", "English", 1, 1, 3);
        server.addLanguagePack("en", englishTexts());
    }

    /** The English pack's texts: readable ones made from the app's text keys, numbers where the app reads numbers. */
    public static Map<String, String> englishTexts() {
        List<String> keys = new ArrayList<>();
        for (app.util2.StringKey k : app.util2.StringKey.values()) {
            keys.add(k.name().toLowerCase(Locale.ENGLISH));
        }
        keys.addAll(StubServer.errorCodeKeys());
        Map<String, String> texts = StubServer.textsFromKeys(keys);
        // The signal-strength levels the pack holds as numbers (dBm thresholds, ascending).
        texts.put("rf_signal_strength_config", "-100,-90,-80");
        texts.put("wifi_signal_strength_config", "-90,-80,-70,-60");
        texts.put("ble_signal_strength_config", "-90,-80,-70");
        texts.put("fourg_signal_strength_config", "-110,-100,-90,-80");
        // The air-pressure unit as the pack names it twice, split at "/" (unit label, small label).
        texts.put("unit_settings_unit_pa", "hPa/mbar");
        // The Wi-Fi page's hint holds the place of its link (the app sets a span over it).
        texts.put("add_device_wifi_hint", "Only 2.4 GHz Wi-Fi. [hyper_link]");
        return texts;
    }

    /** Steps the app until no new activity starts; returns the activity reached. */
    public static Activity runFromLauncher(long timeoutMillis) throws InterruptedException {
        endEarlierRuns();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        CONTROLLERS.put(controller.get(), controller);
        Activity current = controller.get();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Replies arrive on OkHttp/Rx threads and are posted to the main looper.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = startFromIntent(next);
                end = System.currentTimeMillis() + timeoutMillis;
                continue;
            }
            runStartedServices();
            Thread.sleep(50);
        }
        return current;
    }

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new LinkedHashMap<>();

    /** The controller of an activity the last run started (to move it through its lifecycle, e.g. to the background). */
    public static ActivityController<? extends Activity> controllerOf(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** The activities the last run started, oldest first, finished ones included. */
    public static List<Activity> startedActivities() {
        return new ArrayList<>(CONTROLLERS.keySet());
    }

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    /**
     * Activities and services of an earlier run (an earlier test's application) end as Android ends
     * them: onDestroy (activities newest first), so their fragments leave the process-wide EventBus
     * and ask that run's stopped server nothing more.
     */
    private static void endEarlierRuns() {
        List<ActivityController<? extends Activity>> activities = new ArrayList<>(CONTROLLERS.values());
        Collections.reverse(activities);
        CONTROLLERS.clear();
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().getApplication() == RuntimeEnvironment.getApplication() || c.get().isDestroyed()) continue;
            try {
                c.close();
            } catch (RuntimeException e) {
                // onDestroy has run; the window it leaves was tied to the earlier test's looper.
            }
        }
        SERVICES.values().removeIf(c -> {
            if (c.get().getApplication() == RuntimeEnvironment.getApplication()) return false;
            c.destroy();
            return true;
        });
    }

    /**
     * Runs the services the app asked to start since the last call, as Android does: created once
     * (onCreate), then onStartCommand for each start. Robolectric only records the start.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = SERVICES.get(name);
            if (c == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    c = Robolectric.buildService(cls, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                SERVICES.put(name, c);
            }
            c.withIntent(intent).startCommand(0, SERVICES.size());
        }
    }

    private static Activity startFromIntent(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            CONTROLLERS.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "activity: …", "fragment: …" lines and the visible texts of the screen, top to bottom. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(activity.getClass().getName()).append('\n');
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                appendFragment(sb, f, "  ");
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String t : texts) {
            sb.append("text: ").append(t).append('\n');
        }
        return sb.toString();
    }

    private static void appendFragment(StringBuilder sb, Fragment f, String indent) {
        sb.append(indent).append("fragment: ").append(f.getClass().getName())
                .append(f.isVisible() ? "" : " (hidden)").append('\n');
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            appendFragment(sb, child, indent + "  ");
        }
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The app run inside Robolectric's sandbox (the base URL comes in through the system property), with the
     * stand-in shadows and instrumented packages that robolectric.properties gives every run.
     */
    @RunWith(RobolectricTestRunner.class)
    public static final class Run {
        @Test
        public void start() throws Exception {
            Activity reached = runFromLauncher(Long.getLong("ralnolix.stepMillis", 3000L));
            System.out.print(describe(reached));
        }
    }
}

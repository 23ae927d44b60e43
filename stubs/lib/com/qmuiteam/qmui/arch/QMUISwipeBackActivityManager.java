// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): keeps the stack of live
// activities once registered as the application's activity lifecycle callbacks. Own code written
// from the callers (RalnolixApp registers it; the swipe-back rule reads the stack size).
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Stack;

public class QMUISwipeBackActivityManager implements Application.ActivityLifecycleCallbacks {
    public static QMUISwipeBackActivityManager instance;
    public Stack<Activity> activities = new Stack<>();

    public static QMUISwipeBackActivityManager getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.push(activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}

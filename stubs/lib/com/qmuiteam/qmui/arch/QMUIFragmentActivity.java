// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): the activity that hosts
// QMUIFragments. Own code written from the app's callers, not the library's. It holds one fragment
// container whose id getContextViewId() gives, shows the first fragment that the starting intent
// names (intentOf) or the activity's @DefaultFirstFragment, adds each started fragment to the back
// stack under its class's simple name, and hands back presses and key presses to the top fragment.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

public class QMUIFragmentActivity extends AppCompatActivity {
    static final String EXTRA_FRAGMENT_ID = "qmui_arch_first_fragment_id";
    static final String EXTRA_FRAGMENT_CLASS = "qmui_arch_first_fragment_class";
    static final String EXTRA_FRAGMENT_ARGS = "qmui_arch_first_fragment_args";
    private static final int DEFAULT_CONTAINER_ID = View.generateViewId();

    /**
     * An intent that opens activityClass showing fragmentClass with fragmentArgs. The fragment goes
     * by the id that the activity's "_FragmentFinder" gives it, or by class name when none does.
     */
    public static Intent intentOf(Context context, Class<?> activityClass,
                                  Class<? extends QMUIFragment> fragmentClass, @Nullable Bundle fragmentArgs) {
        Intent intent = new Intent(context, activityClass);
        FirstFragmentFinder finder = finderOf(activityClass);
        int id = finder != null ? finder.getIdByFragmentClass(fragmentClass) : -1;
        if (id != -1) {
            intent.putExtra(EXTRA_FRAGMENT_ID, id);
        } else {
            intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        }
        if (fragmentArgs != null) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, fragmentArgs);
        }
        return intent;
    }

    private static FirstFragmentFinder finderOf(Class<?> activityClass) {
        try {
            Object finder = Class.forName(activityClass.getName() + "_FragmentFinder")
                    .getDeclaredConstructor().newInstance();
            return finder instanceof FirstFragmentFinder ? (FirstFragmentFinder) finder : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The id of the view that holds the fragments.
     */
    protected int getContextViewId() {
        return DEFAULT_CONTAINER_ID;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            QMUIFragment first = createFirstFragment();
            if (first != null) {
                startFragment(first);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private QMUIFragment createFirstFragment() {
        Intent intent = getIntent();
        Class<? extends QMUIFragment> fragmentClass = null;
        int id = intent.getIntExtra(EXTRA_FRAGMENT_ID, -1);
        String className = intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (id != -1) {
            FirstFragmentFinder finder = finderOf(getClass());
            if (finder != null) {
                fragmentClass = finder.getFragmentClassById(id);
            }
        } else if (className != null) {
            try {
                fragmentClass = (Class<? extends QMUIFragment>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No fragment class " + className, e);
            }
        }
        if (fragmentClass == null) {
            DefaultFirstFragment first = getClass().getAnnotation(DefaultFirstFragment.class);
            if (first == null) {
                return null;
            }
            fragmentClass = first.value();
        }
        try {
            QMUIFragment fragment = fragmentClass.getDeclaredConstructor().newInstance();
            Bundle args = intent.getBundleExtra(EXTRA_FRAGMENT_ARGS);
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can not create " + fragmentClass.getName(), e);
        }
    }

    /**
     * Shows fragment in place of the current one; back brings the current one back.
     */
    public void startFragment(QMUIFragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(getContextViewId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Leaves the top fragment; leaving the last one finishes the activity.
     */
    public void popBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            manager.popBackStack();
        }
    }

    /**
     * Goes back to the fragment of class cls, which stays on top; nothing happens when none is on
     * the back stack.
     */
    public void popBackStack(Class<?> cls) {
        getSupportFragmentManager().popBackStack(cls.getSimpleName(), 0);
    }

    public Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(getContextViewId());
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        if (top instanceof QMUIFragment) {
            ((QMUIFragment) top).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment top = getTopFragment();
        if (top instanceof QMUIFragment && ((QMUIFragment) top).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

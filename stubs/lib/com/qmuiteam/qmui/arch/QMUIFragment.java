// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): the fragment that a
// QMUIFragmentActivity hosts. Own code written from the app's callers, not the library's. The
// subclass builds its view in onCreateView(), gets onViewCreated(view) once it is laid in, starts
// the next fragment through the host, and leaves with popBackStack(). There is no swipe-back here.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    protected abstract View onCreateView();

    /** The root view is built once and laid in again when the fragment comes back from the back stack. */
    private View cachedRootView;
    private boolean rootViewCreated;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (cachedRootView == null) {
            cachedRootView = onCreateView();
        } else if (cachedRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) cachedRootView.getParent()).removeView(cachedRootView);
        }
        return cachedRootView;
    }

    /** onViewCreated(rootView) runs once, for the view's first laying in. */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!rootViewCreated) {
            rootViewCreated = true;
            onViewCreated(view);
        }
    }

    protected void onViewCreated(@NonNull View rootView) {
    }

    /**
     * Whether a swipe from the edge may close this fragment. The stand-in has no swipe-back; the
     * answer is kept for subclasses that state it.
     */
    protected boolean canDragBack() {
        return true;
    }

    public boolean isAttachedToActivity() {
        return isAdded() && getActivity() != null;
    }

    private QMUIFragmentActivity host() {
        return (QMUIFragmentActivity) getActivity();
    }

    public void startFragment(QMUIFragment fragment) {
        QMUIFragmentActivity host = host();
        if (host != null) {
            host.startFragment(fragment);
        }
    }

    public void popBackStack() {
        QMUIFragmentActivity host = host();
        if (host != null) {
            host.popBackStack();
        }
    }

    /**
     * Goes back to the fragment of class cls, which stays on top.
     */
    public void popBackStack(Class<?> cls) {
        QMUIFragmentActivity host = host();
        if (host != null) {
            host.popBackStack(cls);
        }
    }

    /**
     * The host calls this for a back press while this fragment is on top.
     */
    protected void onBackPressed() {
        popBackStack();
    }

    /**
     * The host asks the top fragment first; true means the key was used here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

/*
 * Supplies the five pages of a ViewPager as fragments, creating each one lazily per position and
 * caching it in fragments. All attach, detach and add steps of one update pass go into a single
 * FragmentTransaction that finishUpdate commits. Pages leaving the window are detached, not
 * removed, so they remain in the manager under a tag built from the container id and position, and
 * instantiateItem finds and reattaches them. tabType 0 puts SpMeFragment at position 4, any other
 * value MeFragment.
 */
package app.text2;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpMeFragment;
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment;
import com.lorrotor.ralnolix.ui.fragment.HomeFragment;
import com.lorrotor.ralnolix.ui.fragment.MeFragment;
import com.lorrotor.ralnolix.ui.fragment.device.EventFragment;
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment;

public final class MainPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    public final FragmentManager fragmentManager;
    public final int tabType;


    /**
     * destroyItem never removes entries, so a position's fragment object is kept and reused when
     * that page comes back.
     */
    public final SparseArray fragments = new SparseArray();


    /**
     * Opened by the first attach, detach or add and cleared in finishUpdate, so all changes of one
     * pass commit together.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * The only page whose menu and user-visible hint are set true.
     */
    public Fragment currentPrimaryFragment = null;

    public MainPagerAdapter(FragmentManager fragmentManager, int tabType) {
        super();

        this.tabType = tabType;
        this.fragmentManager = fragmentManager;

    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        // Detach destroys the view but keeps the fragment and its state in the manager under its
        // tag, which is how instantiateItem later finds it.
        this.currentTransaction.detach((Fragment)object);

    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // Runs synchronously and does not throw if state was already saved; clearing the field
            // makes the next pass open a fresh transaction.
            this.currentTransaction.commitNowAllowingStateLoss();
            this.currentTransaction = null;
        }

    }

    @Override
    public final int getCount() {

        // Every tabType yields five pages.
        switch (this.tabType) {
            case 0:
                return 5;
            case 1:
                return 5;
        }

        return 5;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)this.fragments.get(position);
        String tag;
        if (fragment == null) {
            // With container id 42 and position 3 the tag is "QMUIFragmentPagerAdapter:42:3"; the
            // long cast does not change the text.
            tag = "QMUIFragmentPagerAdapter:" + container.getId() + ":" + (long)position;
            if (this.currentTransaction == null) {
                this.currentTransaction = this.fragmentManager.beginTransaction();
            }

            // The manager can already hold a fragment under this tag while the cache is empty, for
            // example after state restoration, so it is reused instead of creating a duplicate.
            Fragment existingFragment = this.fragmentManager.findFragmentByTag(tag);
            if (existingFragment != null) {
                fragment = existingFragment;
            } else {
                // Position 1 is PlanFragment, 2 SpSmartFragment, 3 EventFragment, 4 the me page
                // for this tabType, and any other position, including 0, is HomeFragment.
                switch(this.tabType) {
                    case 0:
                        switch(position) {
                            case 1:
                                fragment = new PlanFragment();
                                break;
                            case 2:
                                fragment = new SpSmartFragment();
                                break;
                            case 3:
                                fragment = new EventFragment();
                                break;
                            case 4:
                                fragment = new SpMeFragment();
                                break;
                            default:
                                fragment = new HomeFragment();
                        }
                        break;
                    default:

                        switch(position) {
                            case 1:
                                fragment = new PlanFragment();
                                break;
                            case 2:
                                fragment = new SpSmartFragment();
                                break;
                            case 3:
                                fragment = new EventFragment();
                                break;
                            case 4:
                                fragment = new MeFragment();
                                break;
                            default:
                                fragment = new HomeFragment();
                        }
                }
            }

            this.fragments.put(position, fragment);
        }

        // The attach-or-add step runs whether the fragment came from the cache or was just
        // created.
        tag = "QMUIFragmentPagerAdapter:" + container.getId() + ":" + (long)position;
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        Fragment existingFragment = this.fragmentManager.findFragmentByTag(tag);
        if (existingFragment != null) {
            this.currentTransaction.attach(existingFragment);
            // A reattached view with zero width gets a layout request so it is measured again.
            if (existingFragment.getView() != null && existingFragment.getView().getWidth() == 0) {
                existingFragment.getView().requestLayout();
            }
        } else {
            existingFragment = fragment;
            // Adding under the tag lets later passes find this fragment through findFragmentByTag.
            this.currentTransaction.add(container.getId(), existingFragment, tag);
        }

        // Non-primary pages stay hidden from the menu and marked not visible until setPrimaryItem
        // chooses them.
        if (existingFragment != this.currentPrimaryFragment) {
            existingFragment.setMenuVisibility(false);
            existingFragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == ((Fragment)object).getView();
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Only on a change of page: the previous primary loses its menu and visibility hint and
        // the new one gains both.
        if (fragment != this.currentPrimaryFragment) {
            if (this.currentPrimaryFragment != null) {
                this.currentPrimaryFragment.setMenuVisibility(false);
                this.currentPrimaryFragment.setUserVisibleHint(false);
            }

            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            this.currentPrimaryFragment = fragment;
        }

    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // -1 is View.NO_ID; fragments are added into the container by its id, and the page tags
        // include it.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}

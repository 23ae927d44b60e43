package app.text2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.HomeFragment

/**
 * Serves the HomeFragment room list (type 1). Type 0, for the missing SpHomeFragment, is in
 * HomePagerAdapterUnreachedCases.
 */
class HomePagerAdapter : FragmentStatePagerAdapter {
    val type: Int
    val target: BaseMvpFragment<*>

    // Constructor 1
    constructor(fragment: HomeFragment, fm: FragmentManager) : super(fm) {
        this.type = 1
        this.target = fragment
    }

    /**
     * The count and items come from the live lists, so a list change needs notifyDataSetChanged.
     */
    override fun getCount(): Int {
        return (target as HomeFragment).roomFragments.size
    }

    override fun getItem(i: Int): Fragment {
        return (target as HomeFragment).roomFragments[i]
    }

    override fun getItemPosition(obj: Any): Int {
        // Always tell the PagerAdapter to recreate the fragments when notifyDataSetChanged() is called.
        return POSITION_NONE
    }
}

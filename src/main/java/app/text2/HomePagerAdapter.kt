package app.text2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpHomeFragment
import com.lorrotor.ralnolix.ui.fragment.HomeFragment

/**
 * Type 0 serves the SpHomeFragment list and type 1 the HomeFragment room list.
 */
class HomePagerAdapter : FragmentStatePagerAdapter {
    val type: Int
    val target: BaseMvpFragment<*>

    // Constructor 0
    constructor(fragment: SpHomeFragment, fm: FragmentManager) : super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        this.type = 0
        this.target = fragment
    }

    // Constructor 1
    constructor(fragment: HomeFragment, fm: FragmentManager) : super(fm) {
        this.type = 1
        this.target = fragment
    }

    /**
     * The count and items come from the live lists, so a list change needs notifyDataSetChanged.
     */
    override fun getCount(): Int {
        return if (type == 0) (target as SpHomeFragment).fragments.size
        else (target as HomeFragment).roomFragments.size
    }

    override fun getItem(i: Int): Fragment {
        return if (type == 0) (target as SpHomeFragment).fragments[i]
        else (target as HomeFragment).roomFragments[i]
    }

    override fun getItemPosition(obj: Any): Int {
        // Always tell the PagerAdapter to recreate the fragments when notifyDataSetChanged() is called.
        return POSITION_NONE
    }
}

package app.text2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpHomeFragment

/** Type 0 of HomePagerAdapter: SpHomeFragment's pages; that fragment is missing and opened by nothing. */
class HomePagerAdapterUnreachedCases : FragmentStatePagerAdapter {
    private var type: Int = 0
    private var target: Any? = null

    // Constructor 0
    constructor(fragment: SpHomeFragment, fm: FragmentManager) : super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        this.type = 0
        this.target = fragment
    }

    override fun getCount(): Int {
        return if (type == 0) (target as SpHomeFragment).fragments.size else throw IllegalStateException("type $type")
    }

    override fun getItem(i: Int): Fragment {
        return if (type == 0) (target as SpHomeFragment).fragments[i] else throw IllegalStateException("type $type")
    }
}

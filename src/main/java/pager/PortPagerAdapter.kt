package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * One page per valve port of a controller page. kind tells the hosting page apart (0 TiCore,
 * 1 TiCore style, 2 single-port controller, 4 HTV113FRF-V4); every page is held in fragments.
 */
class PortPagerAdapter(val fragments: List<Fragment>, fm: FragmentManager, val kind: Int) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}

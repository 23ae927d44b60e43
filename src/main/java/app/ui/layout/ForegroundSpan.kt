package app.ui.layout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter over a fixed list of page fragments (the valve tabs of the controller style
 * preview). kind only tells the call sites apart.
 */
class ForegroundSpan(val fragments: List<Fragment>, fm: FragmentManager, val kind: Int) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}

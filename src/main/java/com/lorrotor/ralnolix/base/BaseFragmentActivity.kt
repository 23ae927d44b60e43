package com.lorrotor.ralnolix.base

/**
 * A screen made of fragments, shown one at a time in the container getContainerId() names. The
 * fragments on its back stack register themselves in fragments while they live.
 */
open class BaseFragmentActivity : RalnoLixBaseActivity() {
    val fragments = ArrayList<BaseFragment>()

    open fun getContainerId(): Int {
        return 2131296346
    }

    override fun getContextViewId(): Int {
        return getContainerId()
    }

    /**
     * Whether a fragment of the class with this simple name is alive in this activity.
     */
    fun hasFragment(name: String): Boolean {
        return fragments.any { it.javaClass.simpleName == name }
    }
}

package com.lorrotor.ralnolix.base

import android.content.Context
import android.os.Bundle

/**
 * A screen with its own layout. The layout is set in onCreate; the views, listeners and data are
 * set up once the subclass's own onCreate has run (onPostCreate), so they may use what it read
 * from the intent.
 */
abstract class BaseActivity : RalnoLixBaseActivity() {
    abstract fun getLayoutId(): Int

    abstract fun initViews()

    open fun setupLayoutListener() {
    }

    abstract fun initData()

    fun getContext(): Context {
        return hostContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initViews()
        setupLayoutListener()
        initData()
    }
}

/*
 * Fragment host activity that opens with RetrieveFragment and returns the same fixed container id
 * used by RegisterActivity and WebActivity.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;

import com.lorrotor.ralnolix.base.BaseFragmentActivity;
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveFragment;

@DefaultFirstFragment(value = RetrieveFragment.class)
public final class RetrieveActivity extends BaseFragmentActivity {

    @Override
    public final int getContainerId() {
        return 2131296346;
    }
}

package com.lorrotor.ralnolix.ui.activity;

import annotation.BindFragment;

import com.lorrotor.ralnolix.base.BaseFragmentActivity;
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveFragment;

@BindFragment(value = RetrieveFragment.class)
public final class RetrieveActivity extends BaseFragmentActivity {

    /**
     * Matches the container value returned by RegisterActivity and WebActivity.
     */
    @Override
    public final int getContainerId() {
        return 2131296346;
    }
}

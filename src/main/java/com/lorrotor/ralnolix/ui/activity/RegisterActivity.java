/*
 * Fragment host activity that opens with RegisterFragment and reports the same fixed container id
 * as DeviceActivity and the other hosts.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;

import com.lorrotor.ralnolix.base.BaseFragmentActivity;
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment;

@DefaultFirstFragment(value = RegisterFragment.class)
public final class RegisterActivity extends BaseFragmentActivity {

    @Override
    public final int getContainerId() {
        return 2131296346;
    }
}

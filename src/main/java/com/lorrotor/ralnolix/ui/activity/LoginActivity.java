/*
 * Fragment host activity that opens with LoginFragment; it does not override getContainerId, so
 * the inherited one applies.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;

import com.lorrotor.ralnolix.base.BaseFragmentActivity;
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment;

@DefaultFirstFragment(value = LoginFragment.class)
public final class LoginActivity extends BaseFragmentActivity {
}

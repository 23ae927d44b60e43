/*
 * Fragment host activity that opens with PrivacyAndAgreementFragment and reports the shared fixed
 * container id also returned by DeviceActivity.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;

import com.lorrotor.ralnolix.base.BaseFragmentActivity;
import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment;

@DefaultFirstFragment(value = PrivacyAndAgreementFragment.class)
public final class WebActivity extends BaseFragmentActivity {

    @Override
    public final int getContainerId() {
        return 2131296346;
    }
}

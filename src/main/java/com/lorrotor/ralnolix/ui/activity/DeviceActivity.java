/*
 * Fragment host activity that opens with GatewayFragment and reports a fixed container id, the
 * same value that FragmentActivity, RegisterActivity, RetrieveActivity and WebActivity return.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;

import com.lorrotor.ralnolix.base.BaseFragmentActivity;
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment;

@DefaultFirstFragment(value = GatewayFragment.class)
public final class DeviceActivity extends BaseFragmentActivity {

    @Override
    public final int getContainerId() {
        return 2131296346;
    }
}

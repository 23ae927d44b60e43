/*
 * Fragment host activity with no default first fragment, reporting the shared fixed container id.
 */
package com.lorrotor.ralnolix.ui.activity;

import com.lorrotor.ralnolix.base.BaseFragmentActivity;

public final class FragmentActivity extends BaseFragmentActivity {

    @Override
    public final int getContainerId() {
        return 2131296346;
    }
}

package com.lorrotor.ralnolix.smartPlus.ui.fragment

// R8 copy of QMUIPopup's builder fields and show(), moved verbatim out of
// SpPlanFragment.initListener (the settings button), which now shows the served QMUIPopup.
// Not compiled (build-excluded.txt).

private fun showPopupInlined(fragment: SpPlanFragment, contentView: android.view.View, holder: Int) {
            val popup = mg.c(hostContext).also {
                it.w = 1
                it.B = contentView
                it.k = 0
                it.j = 0
                it.l = holder
                it.m = 0
                it.e = 0.6f
                it.i = 3
            }
            popup.e(settingsButton)
}

package app.view

import app.mvp.ViewRef

/** The screen of DeviceStatePresenter (the flow meter page); it needs only what ViewRef gives. */
interface DeviceStateView : ViewRef

package contract

import app.base.SubDeviceView

/** The sensor pages as SubDeviceRequestPresenter (whose view is a SubDeviceView) sees them. */
interface SubDeviceRequestView : SubDeviceView

package app.base

import app.mvp.ViewRef

/** A sub-device page as its presenters see it; they only use what ViewRef and the fragment give. */
interface SubDeviceView : ViewRef

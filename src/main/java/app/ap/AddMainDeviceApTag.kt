package app.ap

/**
 * A tag object the presenters and holders create and keep (store, apTag, deviceTag); in the app's
 * own code nothing reads members from it.
 */
class AddMainDeviceApTag

package contract

/** The background picker page as its presenter (ApiClientHolder) sees it. */
interface BackgroundSelectView

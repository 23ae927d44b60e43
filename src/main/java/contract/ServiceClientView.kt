package contract

/** The weather-station page as its presenter (ServiceClientPresenterB) sees it. */
interface ServiceClientView

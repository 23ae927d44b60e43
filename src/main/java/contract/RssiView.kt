package contract

/** A page that asks its device to report its signal strength (RssiPresenter's view). */
interface RssiView

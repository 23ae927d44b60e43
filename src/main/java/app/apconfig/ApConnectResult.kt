package app.apconfig

/**
 * A device's answer to the AP-mode configuration (GatewayConnector): its model, its iotId and the
 * result code (0 success; 1 to 3 the failures ApConfigHandler names).
 */
class ApConnectResult(val model: String, val iotId: String, val resultCode: Int)

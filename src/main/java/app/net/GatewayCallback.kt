package app.net

// Marker type of the gateway helper routines (GatewayHelper); it declares no members.
interface GatewayCallback

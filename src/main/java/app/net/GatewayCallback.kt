package app.net

// Marker type of the gateway helper routines (e_2); it declares no members.
interface GatewayCallback

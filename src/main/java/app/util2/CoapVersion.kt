/*
 * Pairs two version strings, labelled ble and coap, as one value.
 */
package app.util2

data class CoapVersion(val ble: String, val coap: String)

package com.garmin.health

/**
 * The pairing state machine's side facing the app.
 */
interface PairingStateHandler {

    /**
     * Told by pairing when the device asks for a passkey and when it has authenticated.
     */
    interface PairingCallback {
        fun requestPasskey(macAddress: String, timeout: Int)

        fun onAuthenticated(macAddress: String, ediv: ByteArray, rand: ByteArray, ltk: ByteArray)
    }
}

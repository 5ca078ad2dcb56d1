package com.garmin.health

import android.content.Context
import android.os.Bundle

/**
 * Default implementation of a PairingCallback interface which broadcasts the pairing events
 * @param context the application context
 */
open class DefaultAuthStateCallback(protected val context: Context) :
    PairingStateHandler.PairingCallback {

    /**
     * Broadcasts that a passkey is required to establish a connection with the device
     */
    override fun requestPasskey(macAddress: String, timeout: Int) {
        // The timeout is forwarded unchanged, in whatever unit the caller supplied.
        val extras = Bundle()
        extras.putInt("com.garmin.android.gdi.EXTRA_PAIRING_PASSKEY_TIMEOUT", timeout)
        extras.putString("com.garmin.android.gdi.EXTRA_REMOTE_DEVICE_MAC_ADDRESS", macAddress)

        // The result callback is tied to this instance and the MAC address so replies can be
        // matched to the device.
        BroadcastHelper.send(
            "com.garmin.android.gdi.ACTION_PAIRING_PASSKEY_REQUIRED",
            extras,
            ResultCallbackFactory.create("GDI#", "DefaultAuthStateCallback", this, macAddress),
            context,
        )
    }

    /**
     * Broadcasts that pairing has been established with the device
     */
    override fun onAuthenticated(macAddress: String, ediv: ByteArray, rand: ByteArray, ltk: ByteArray) {
        // Each pairing value goes in its own extra next to the MAC address, so receivers can link
        // them to one device.
        val extras = Bundle()
        extras.putString("com.garmin.android.gdi.EXTRA_REMOTE_DEVICE_MAC_ADDRESS", macAddress)
        extras.putByteArray("com.garmin.android.gdi.EXTRA_LONG_TERM_KEY", ltk)
        extras.putByteArray("com.garmin.android.gdi.EXTRA_ENCRYPTED_DIVERSIFIER", ediv)
        extras.putByteArray("com.garmin.android.gdi.EXTRA_RANDOM_NUMBER", rand)

        BroadcastHelper.send(
            "com.garmin.android.gdi.ACTION_DEVICE_AUTHENTICATED",
            extras,
            ResultCallbackFactory.create("GDI#", "DefaultAuthStateCallback", this, macAddress),
            context
        )
    }
}

package com.garmin.health

import com.garmin.device.pairing.devices.DeviceInfoDTO

/**
 * Interface to notify the client app about different device related events mentioned below.
 */
interface DeviceRegistrationListener {

    /**
     * A method to be called when a watch is ready to be paired.
     *
     * @param deviceUnitId Long
     * @return true If the client App wants to proceed with pairing
     *         false If the client App do not want to proceed with pairing
     */
    fun isAuthorized(deviceUnitId: Long): Boolean = true

    /**
     * A Callback which gets trigger upon device pairing process is completed.
     *
     * @param device The paired device info details.
     * @param deviceXMLBytes The device XML bytes.
     * @param jsonResponse The JSON response, if any
     */
    fun onPairingComplete(device: DeviceInfoDTO, deviceXMLBytes: ByteArray, jsonResponse: String?) = Unit
}

package com.garmin.health

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * What the device told about itself during the handshake. connectionId is the device's MAC
 * address.
 */
interface DeviceInfo {
    val connectionId: String
    val unitId: Long
    val productNumber: Int
    val softwareVersion: Int
    val deviceName: String
    val maxPacketSize: Int

    fun isDualBluetoothConnection(): Boolean
}

data class ConnectedDeviceInfo(
    override val connectionId: String,
    val protocolVersion: Int,
    override val productNumber: Int,
    override val unitId: Long,
    override val softwareVersion: Int,
    override val maxPacketSize: Int,
    private val dualBluetooth: Boolean,
    override val deviceName: String,
) : DeviceInfo {

    override fun isDualBluetoothConnection() = dualBluetooth

    companion object {
        /**
         * Reads the device information message: protocol version, product number, unit id,
         * software version and largest packet (little-endian), a flags byte (bit 0: dual
         * Bluetooth), then the length-prefixed UTF-8 name. Throws BufferUnderflowException when
         * the payload is too short.
         */
        fun parse(connectionId: String, payload: ByteArray): ConnectedDeviceInfo {
            val buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN)
            return ConnectedDeviceInfo(
                connectionId = connectionId,
                protocolVersion = buffer.getUInt16(),
                productNumber = buffer.getUInt16(),
                unitId = buffer.getUInt32(),
                softwareVersion = buffer.getUInt16(),
                maxPacketSize = buffer.getUInt16(),
                dualBluetooth = buffer.getUInt8() and 1 != 0,
                deviceName = buffer.getUtf8String(buffer.getUInt8()),
            )
        }
    }
}

// Part of the watch stand-in (see Watch.kt): its Multi-Link service.
package watch

import android.bluetooth.BluetoothGattCharacteristic
import com.garmin.health.MultiLinkUtils
import com.garmin.health.RegisterResponse
import com.garmin.health.CloseHandleResponse
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

/**
 * The watch's Multi-Link service: it answers the control channel (version, service list,
 * registration, closing handles), hands out handles 0x81 to 0x87 to the services it offers,
 * keeps what the phone sends on each handle and sends packets on them.
 */
class WatchMultiLink internal constructor(private val watch: Watch) {
    @Volatile var protocolVersion = 1
    @Volatile var registrationOptions = 0

    private val offered = CopyOnWriteArrayList<Int>()
    private val handles = ConcurrentHashMap<Int, Int>()
    private val received = ConcurrentHashMap<Int, MutableList<ByteArray>>()
    private val listeners = ConcurrentHashMap<Int, Consumer<ByteArray>>()
    private val legacyInfo = Watch.characteristic(MultiLinkUtils.LEGACY_INFO_UUID, BluetoothGattCharacteristic.PROPERTY_READ)

    internal fun install() {
        watch.addService(
            Watch.service(MultiLinkUtils.SERVICE_UUID,
                Watch.characteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                Watch.characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE),
                legacyInfo)
        )
        watch.onWrite(WRITE) { onPacket(it) }
        updateLegacyInfo()
    }

    /** The watch offers the service from now on. */
    fun offer(serviceId: Int) {
        offered.addIfAbsent(serviceId)
        updateLegacyInfo()
    }

    /** Payloads the phone sent to the service, in order. */
    fun received(serviceId: Int): List<ByteArray> = received[serviceId]?.toList() ?: emptyList()

    fun onPayload(serviceId: Int, listener: Consumer<ByteArray>) {
        listeners[serviceId] = listener
    }

    fun handleOf(serviceId: Int): Int? = handles.entries.firstOrNull { it.value == serviceId }?.key

    /** Sends the payload on the service's handle; false when the service has none. */
    fun send(serviceId: Int, payload: ByteArray): Boolean {
        val handle = handleOf(serviceId) ?: return false
        return sendPacket(handle, payload)
    }

    /** Sends one packet with the given handle byte. */
    fun sendPacket(handleByte: Int, payload: ByteArray): Boolean =
        watch.notify(MultiLinkUtils.SERVICE_UUID, READ, byteArrayOf(handleByte.toByte()) + payload)

    /** The watch closes the service's handle and tells the phone. */
    fun closeHandle(serviceId: Int) {
        val handle = handleOf(serviceId) ?: return
        handles.remove(handle)
        control(MultiLinkUtils.HANDLE_CLOSED, handle)
    }

    private fun onPacket(packet: ByteArray) {
        if (packet.isEmpty()) return
        val handle = packet[0].toInt() and 0xFF
        if (handle == 0) {
            onControl(packet)
            return
        }
        val serviceId = handles[handle]
        if (serviceId == null) {
            control(MultiLinkUtils.HANDLE_ERROR, handle)
            return
        }
        val payload = packet.copyOfRange(1, packet.size)
        received.getOrPut(serviceId) { CopyOnWriteArrayList() }.add(payload)
        listeners[serviceId]?.accept(payload)
    }

    private fun onControl(packet: ByteArray) {
        if (packet.size < 2) return
        when (packet[1].toInt()) {
            MultiLinkUtils.VERSION_REQUEST -> control(MultiLinkUtils.VERSION_RESPONSE, protocolVersion, registrationOptions)
            MultiLinkUtils.SERVICE_INFO_REQUEST -> control(MultiLinkUtils.SERVICE_INFO_RESPONSE, *serviceList())
            MultiLinkUtils.REGISTER_REQUEST -> if (packet.size >= 5) register(uint16(packet, 2))
            MultiLinkUtils.CLOSE_HANDLE_REQUEST -> if (packet.size >= 5) {
                val serviceId = uint16(packet, 2)
                val handle = packet[4].toInt() and 0xFF
                val status = if (handles.remove(handle, serviceId)) CloseHandleResponse.SUCCESS else CloseHandleResponse.UNKNOWN_HANDLE
                control(MultiLinkUtils.CLOSE_HANDLE_RESPONSE, serviceId and 0xFF, serviceId shr 8, handle, status)
            }
        }
    }

    private fun register(serviceId: Int) {
        val free = (0x81..0x87).firstOrNull { !handles.containsKey(it) }
        val status = when {
            serviceId !in offered -> RegisterResponse.UNKNOWN_SERVICE
            serviceId in handles.values -> RegisterResponse.ALREADY_REGISTERED
            free == null -> RegisterResponse.NO_HANDLE_AVAILABLE
            else -> RegisterResponse.SUCCESS
        }
        val handle = if (status == RegisterResponse.SUCCESS) free!!.also { handles[it] = serviceId } else 0
        val maxPacket = watch.mtu - 3
        // the watch has no reliable mode, so it never grants one
        control(MultiLinkUtils.REGISTER_RESPONSE, serviceId and 0xFF, serviceId shr 8, status, handle, 0, maxPacket and 0xFF, maxPacket shr 8)
    }

    private fun serviceList(): IntArray =
        intArrayOf(offered.size) + offered.flatMap { listOf(it and 0xFF, it shr 8) }

    private fun updateLegacyInfo() {
        @Suppress("DEPRECATION")
        legacyInfo.value = serviceList().map { it.toByte() }.toByteArray()
    }

    private fun control(type: Int, vararg fields: Int) {
        watch.notify(MultiLinkUtils.SERVICE_UUID, READ, byteArrayOf(0, type.toByte()) + fields.map { it.toByte() }.toByteArray())
    }

    private fun uint16(data: ByteArray, offset: Int) = (data[offset].toInt() and 0xFF) or (data[offset + 1].toInt() and 0xFF shl 8)

    companion object {
        @JvmField
        val READ: UUID = UUID.fromString("0e4ba446-8009-4599-91b2-41376f878fea")

        @JvmField
        val WRITE: UUID = UUID.fromString("a6c556c4-465e-45eb-b1f9-6c4fbe8b708b")
    }
}

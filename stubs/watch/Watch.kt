// Stands in for the watch: one device that answers the library over the transports it uses,
// a pair of byte streams for GFDI and GATT characteristics (GFDI, Multi-Link, and whatever
// services other parts add), computing every answer from what it is sent.
package watch

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.garmin.android.deviceinterface.DeviceConfiguration
import com.garmin.android.deviceinterface.Gdi
import com.garmin.health.Checksum
import com.garmin.health.GattClient
import com.garmin.health.GattConnector
import com.garmin.health.GattException
import com.garmin.health.GattLink
import com.garmin.health.Notification
import com.garmin.health.SmartEnvelopeMapper
import com.garmin.proto.generated.GDISmartProto
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.protobuf.ExtensionRegistryLite
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import java.util.zip.DataFormatException
import java.util.zip.Inflater

/** Answers a protobuf request in a Smart envelope, or returns null to leave it to others. */
fun interface SmartHandler {
    fun handle(request: GDISmartProto.Smart): GDISmartProto.Smart?
}

/** Told when the phone turns notifications of a characteristic on or off. */
fun interface SubscriptionListener {
    fun onSubscription(service: UUID, characteristic: UUID, enabled: Boolean)
}

/**
 * The watch stand-in. State the phone can learn (unit id, product, name, software version,
 * capabilities) is plain properties; `bonded` selects whether it authenticates on connect and
 * `bleBonded` whether it accepts notification subscriptions. Other parts plug in through
 * addProtobufHandler, addUploadListener, addService / onWrite / notify and multiLink.
 */
class Watch @JvmOverloads constructor(val macAddress: String = "F0:00:00:00:00:01") : GattConnector {
    @Volatile var unitId = 3_987_654_321L
    @Volatile var productNumber = 9047
    @Volatile var name = "Stand-in watch"
    @Volatile var softwareVersion = 1200
    @Volatile var maxPacketSize = 4096
    @Volatile var dualBluetooth = false
    @Volatile var mtu = 247

    /** True once the watch shares session keys with the phone; an unbonded watch authenticates first. */
    @Volatile var bonded = true

    /**
     * Without a BLE bond the watch refuses a notification subscription (insufficient
     * authentication); the refusal starts bonding, so a retry succeeds unless bonding is refused.
     */
    @Volatile var bleBonded = true
    @Volatile var bleBondingAllowed = true

    /** The passkey on the watch's screen during the last authentication. */
    @Volatile var passkey = -1
        internal set

    val capabilities: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    /** Every upload (file-data packets) the watch inflated to the end, in order. */
    val uploads: MutableList<ByteArray> = CopyOnWriteArrayList()

    /** Every phone notification the watch was sent, decoded (without extras), in order. */
    val notifications: MutableList<Notification> = CopyOnWriteArrayList()

    val extensionRegistry: ExtensionRegistryLite = ExtensionRegistryLite.newInstance().also {
        SmartEnvelopeMapper.registerExtensions(it)
    }

    val multiLink = WatchMultiLink(this)

    private val protobufHandlers = CopyOnWriteArrayList<SmartHandler>()
    private val uploadListeners = CopyOnWriteArrayList<Consumer<ByteArray>>()
    private val services = CopyOnWriteArrayList<BluetoothGattService>()
    private val writeHandlers = ConcurrentHashMap<UUID, Consumer<ByteArray>>()
    private val subscriptions = ConcurrentHashMap.newKeySet<BluetoothGattCharacteristic>()
    private val subscriptionListeners = CopyOnWriteArrayList<SubscriptionListener>()

    /** The GFDI link in use, if any. */
    @Volatile
    var gfdi: WatchGfdi? = null
        private set

    @Volatile private var gattPipe: BytePipe? = null
    @Volatile private var bluetoothGatt: BluetoothGatt? = null
    @Volatile private var client: GattClient? = null

    // upload in progress
    private var inflater: Inflater? = null
    private val received = ByteArrayOutputStream()
    private var receivedCrc = 0
    private var expectedCounter = 0

    init {
        addService(
            service(DeviceConfiguration.GFDI_SERVICE,
                characteristic(DeviceConfiguration.GFDI_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                characteristic(DeviceConfiguration.GFDI_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE))
        )
        onWrite(DeviceConfiguration.GFDI_WRITE) { gattPipe?.output?.write(it) }
        addSubscriptionListener { service, characteristic, enabled ->
            if (service == DeviceConfiguration.GFDI_SERVICE && characteristic == DeviceConfiguration.GFDI_READ) {
                if (enabled) startGattGfdi() else stopGfdi()
            }
        }
        multiLink.install()
    }

    fun addProtobufHandler(handler: SmartHandler) {
        protobufHandlers.add(handler)
    }

    fun addUploadListener(listener: Consumer<ByteArray>) {
        uploadListeners.add(listener)
    }

    internal fun handleProtobuf(request: GDISmartProto.Smart): GDISmartProto.Smart? =
        protobufHandlers.firstNotNullOfOrNull { it.handle(request) }

    /** Sends a protobuf request from the watch over the current GFDI link. */
    fun sendProtobuf(request: GDISmartProto.Smart): ListenableFuture<GDISmartProto.Smart> =
        gfdi?.sendProtobuf(request) ?: Futures.immediateFailedFuture(IllegalStateException("No GFDI link"))

    /**
     * Starts a GFDI link on byte pipes and returns the phone's ends: what the phone reads, what
     * it writes.
     */
    fun streams(): Pair<InputStream, OutputStream> {
        val toPhone = BytePipe()
        val toWatch = BytePipe()
        startGfdi(WatchGfdi(this, toWatch.input, toPhone.output))
        return Pair(toPhone.input, toWatch.output)
    }

    private fun startGfdi(link: WatchGfdi) {
        gfdi?.close()
        gfdi = link
        link.start()
    }

    fun stopGfdi() {
        gfdi?.close()
        gfdi = null
        gattPipe = null
    }

    // ---- GATT ----

    /** Makes the library's Gdi reach this watch for GATT connections. */
    fun install(context: Context) {
        Gdi.getInstance(context).gattConnector = this
    }

    override fun connect(context: Context, macAddress: String): ListenableFuture<GattClient> =
        if (macAddress == this.macAddress) {
            Futures.immediateFuture(connectGatt(context))
        } else {
            Futures.immediateFailedFuture(GattException(BluetoothGatt.GATT_FAILURE, "No device $macAddress"))
        }

    /**
     * A GATT connection to this watch: Android's BluetoothGatt with the watch answering as the
     * peer through the connection's callback.
     */
    fun connectGatt(context: Context): GattClient {
        val device = context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(macAddress)
        val link = Link()
        val gatt = device.connectGatt(context, false, link)
        val client = GattClient(gatt, services)
        link.client = client
        bluetoothGatt = gatt
        this.client = client
        client.onMtuChanged(gatt, mtu, BluetoothGatt.GATT_SUCCESS)
        return client
    }

    /** The watch drops the GATT connection. */
    fun disconnect() {
        stopGfdi()
        subscriptions.clear()
        val gatt = bluetoothGatt ?: return
        val dropped = client
        // cleared first: the phone may reconnect from within the callback
        client = null
        bluetoothGatt = null
        dropped?.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
    }

    fun addService(service: BluetoothGattService) {
        services.add(service)
    }

    /** Writes of the phone to the characteristic go to handler. */
    fun onWrite(characteristic: UUID, handler: Consumer<ByteArray>) {
        writeHandlers[characteristic] = handler
    }

    fun addSubscriptionListener(listener: SubscriptionListener) {
        subscriptionListeners.add(listener)
    }

    fun isNotifying(service: UUID, characteristic: UUID) =
        subscriptions.any { it.uuid == characteristic && it.service.uuid == service }

    /** Sends a notification if the phone subscribed to the characteristic; false otherwise. */
    fun notify(service: UUID, characteristic: UUID, value: ByteArray): Boolean {
        val target = subscriptions.firstOrNull { it.uuid == characteristic && it.service.uuid == service } ?: return false
        val gatt = bluetoothGatt ?: return false
        client?.onCharacteristicChanged(gatt, target, value) ?: return false
        return true
    }

    private fun startGattGfdi() {
        val pipe = BytePipe()
        gattPipe = pipe
        val notifications = object : OutputStream() {
            override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

            override fun write(b: ByteArray, off: Int, len: Int) {
                var offset = off
                while (offset < off + len) {
                    val size = minOf(mtu - 3, off + len - offset)
                    notify(DeviceConfiguration.GFDI_SERVICE, DeviceConfiguration.GFDI_READ, b.copyOfRange(offset, offset + size))
                    offset += size
                }
            }
        }
        startGfdi(WatchGfdi(this, pipe.input, notifications))
    }

    /** The radio between the phone's BluetoothGatt and the watch: it delivers writes, subscriptions and reads. */
    private inner class Link : GattLink() {
        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            characteristic.value?.let { value -> writeHandlers[characteristic.uuid]?.accept(value.copyOf()) }
            super.onCharacteristicWrite(gatt, characteristic, status)
        }

        @Suppress("DEPRECATION")
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (!bleBonded) {
                bleBonded = bleBondingAllowed
                super.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION)
                return
            }
            val characteristic = descriptor.characteristic
            val enabled = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            if (enabled) subscriptions.add(characteristic) else subscriptions.remove(characteristic)
            super.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS)
            subscriptionListeners.forEach { it.onSubscription(characteristic.service.uuid, characteristic.uuid, enabled) }
        }
    }

    // ---- file transfer ----

    /**
     * One file-data packet (counter, flags, data offset u32, CRC u16, deflated data): a packet
     * without the append flag (bit 0) and no stream open starts a new file; otherwise the counter
     * must follow the last one. The data is inflated; at the end of a batch (bit 1) the offset and
     * CRC must match what was inflated so far. Answers counter and status (0 OK, 2 CRC, 3
     * decompression); at the end of the stream the file goes to uploads and the listeners.
     */
    @Synchronized
    internal fun receiveFilePacket(packet: ByteArray): ByteArray {
        if (packet.size < 8) return byteArrayOf(expectedCounter.toByte(), 3)
        val counter = packet[0].toInt() and 0xFF
        val flags = packet[1].toInt()
        if (inflater == null && flags and 1 == 0) {
            expectedCounter = counter
            received.reset()
            receivedCrc = 0
        }
        if (counter != expectedCounter) return byteArrayOf(expectedCounter.toByte(), 0)
        val stream = inflater ?: Inflater().also { inflater = it }
        val buffer = ByteArray(4096)
        try {
            stream.setInput(packet, 8, packet.size - 8)
            while (true) {
                val count = stream.inflate(buffer)
                if (count == 0) break
                received.write(buffer, 0, count)
                for (i in 0 until count) receivedCrc = Checksum.update(receivedCrc, buffer[i])
            }
        } catch (e: DataFormatException) {
            endStream()
            return byteArrayOf(counter.toByte(), 3)
        }
        expectedCounter = (counter + 1) % 256
        val offset = (packet[2].toLong() and 0xFF or (packet[3].toLong() and 0xFF shl 8) or
            (packet[4].toLong() and 0xFF shl 16) or (packet[5].toLong() and 0xFF shl 24))
        val crc = packet[6].toInt() and 0xFF or (packet[7].toInt() and 0xFF shl 8)
        if (flags and 2 != 0 && (offset != received.size().toLong() || crc != receivedCrc)) {
            endStream()
            return byteArrayOf(counter.toByte(), 2)
        }
        if (stream.finished()) {
            endStream()
            val file = received.toByteArray()
            uploads.add(file)
            uploadListeners.forEach { it.accept(file) }
        }
        return byteArrayOf(counter.toByte(), 0)
    }

    private fun endStream() {
        inflater?.end()
        inflater = null
    }

    companion object {
        @JvmStatic
        fun service(uuid: UUID, vararg characteristics: BluetoothGattCharacteristic) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                characteristics.forEach { addCharacteristic(it) }
            }

        /** A characteristic with the given properties; a notifying one gets its configuration descriptor. */
        @JvmStatic
        fun characteristic(uuid: UUID, properties: Int) =
            BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE).apply {
                if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                    addDescriptor(BluetoothGattDescriptor(GattClient.CLIENT_CONFIGURATION,
                        BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
                }
            }
    }
}

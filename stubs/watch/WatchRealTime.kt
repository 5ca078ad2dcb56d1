// Part of the watch stand-in (see Watch.kt): the watch's real-time service. One notifying
// characteristic per real-time type; the phone writes the accelerometer's sampling rate to its
// characteristic. sample(time) sends what the watch's sensors read at that time to every
// characteristic the phone subscribed to, in the format RealTimeParser reads.
package watch

import android.bluetooth.BluetoothGattCharacteristic
import com.garmin.device.realtime.RealTimeDataType
import com.garmin.device.realtime.util.RealTimeUuidDefinition
import com.garmin.internal.util.GarminTime
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin

class WatchRealTime(private val watch: Watch) {
    private val service = RealTimeUuidDefinition.REAL_TIME_SERVICE_UUID

    /** Accelerometer samples per second, as the phone last wrote it (0 = never written). */
    @Volatile var accelerometerRate = 0

    init {
        watch.addService(Watch.service(service, *RealTimeDataType.values().map {
            Watch.characteristic(RealTimeUuidDefinition.REAL_TIME_DATA_TYPE_TO_UUID.getValue(it),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_WRITE)
        }.toTypedArray()))
        watch.onWrite(uuid(RealTimeDataType.ACCELEROMETER)) { accelerometerRate = it[0].toInt() and 0xFF }
    }

    fun isStreaming(type: RealTimeDataType) = watch.isNotifying(service, uuid(type))

    /**
     * Sends the readings of the second starting at unixMillis (whole seconds) to the subscribed
     * types; the accelerometer sends that second's samples at its rate, as many per notification
     * as the MTU holds. Returns the number of notifications sent.
     */
    fun sample(unixMillis: Long): Int {
        val seconds = GarminTime.toGarminTime(unixMillis, TimeUnit.MILLISECONDS, TimeUnit.SECONDS)
        val heartRate = 60 + (seconds % 40).toInt()
        var sent = 0
        for (type in RealTimeDataType.values()) {
            if (!isStreaming(type)) continue
            val packets = when (type) {
                RealTimeDataType.HEART_RATE -> listOf(packet(seconds, 1) { put(heartRate.toByte()) })
                RealTimeDataType.HEART_RATE_VARIABILITY -> listOf(packet(seconds, 2) { putShort((60000 / heartRate).toShort()) })
                RealTimeDataType.STEPS -> listOf(packet(seconds, 4) { putInt((seconds / 2).toInt()) })
                RealTimeDataType.STRESS -> listOf(packet(seconds, 1) { put((seconds % 100).toByte()) })
                RealTimeDataType.SPO2 -> listOf(packet(seconds, 1) { put((95 + seconds % 5).toByte()) })
                RealTimeDataType.RESPIRATION -> listOf(packet(seconds, 1) { put((12 + seconds % 8).toByte()) })
                RealTimeDataType.ACCELEROMETER -> accelerometerPackets(seconds)
            }
            packets.forEach { if (watch.notify(service, uuid(type), it)) sent++ }
        }
        return sent
    }

    /** Samples of {x, y, z} in milli-g: gravity on z and a 1 Hz swing on x. */
    private fun accelerometerPackets(seconds: Long): List<ByteArray> {
        val rate = accelerometerRate.coerceAtLeast(1)
        val perPacket = (watch.mtu - 3 - 7) / 6
        return (0 until rate step perPacket).map { first ->
            val count = minOf(perPacket, rate - first)
            packet(seconds, 3 + count * 6) {
                putShort((first * 1000 / rate).toShort())
                put(count.toByte())
                for (i in first until first + count) {
                    putShort((500 * sin(2 * PI * i / rate)).toInt().toShort())
                    putShort(0)
                    putShort(1000)
                }
            }
        }
    }

    private fun packet(seconds: Long, size: Int, body: ByteBuffer.() -> Unit): ByteArray =
        ByteBuffer.allocate(4 + size).order(ByteOrder.LITTLE_ENDIAN).apply {
            putInt(seconds.toInt())
            body()
        }.array()

    private fun uuid(type: RealTimeDataType) = RealTimeUuidDefinition.REAL_TIME_DATA_TYPE_TO_UUID.getValue(type)
}

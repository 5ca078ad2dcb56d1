// Part of the watch stand-in (see Watch.kt): the watch's end of one GFDI link.
package watch

import com.garmin.health.AesEncryptor
import com.garmin.health.Checksum
import com.garmin.health.ConnectionAuthHandler
import com.garmin.health.Encryptor
import com.garmin.health.MessageTypes2.MessageType
import com.garmin.health.NoEncryptor
import com.garmin.health.Notification
import com.garmin.health.Notifications.NotificationState
import com.garmin.health.SessionKeys
import com.garmin.proto.generated.GDISmartProto
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.protobuf.InvalidProtocolBufferException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.GeneralSecurityException
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * The watch's side of one GFDI link, written from the frame format alone (COBS between zero
 * delimiters; length, header, payload and CRC-16 little-endian; short header = type - 5000 and
 * 0x80 | sequence). On start a bonded watch sends its device information; an unbonded one first
 * authenticates (5111 with its X25519 key, a passkey on its screen) and turns encryption on.
 * It answers configuration, protobuf, file-data and notification requests.
 */
class WatchGfdi internal constructor(
    private val watch: Watch,
    private val input: InputStream,
    private val output: OutputStream,
) {
    private val pending = ConcurrentHashMap<Int, (Int, ByteArray) -> Unit>()
    private val nextSequence = AtomicInteger()

    @Volatile
    private var encryptor: Encryptor = NoEncryptor()

    @Volatile
    var closed = false
        private set

    /** The host's name from its answer to the device information. */
    @Volatile
    var hostName: String? = null
        private set

    private var reader: Thread? = null

    internal fun start() {
        reader = thread(name = "watch GFDI ${watch.macAddress}", isDaemon = true) {
            try {
                if (watch.bonded) sendDeviceInformation() else authenticate()
                while (!closed) {
                    val frame = readFrame() ?: break
                    onFrame(frame)
                }
            } catch (e: InterruptedIOException) {
                // closed by the watch
            } catch (e: IOException) {
                // the link broke
            } finally {
                close()
            }
        }
    }

    /** Ends the link: the phone's reader sees the stream end. */
    fun close() {
        if (closed) return
        closed = true
        reader?.takeIf { it != Thread.currentThread() }?.interrupt()
        try {
            output.close()
        } catch (e: IOException) {
            // already gone
        }
    }

    /** Sends a protobuf request from the watch; completes with the phone's reply. */
    fun sendProtobuf(request: GDISmartProto.Smart): ListenableFuture<GDISmartProto.Smart> {
        val reply = SettableFuture.create<GDISmartProto.Smart>()
        request(MessageType.PROTOBUF_REQUEST.id, request.toByteArray()) { status, data ->
            if (status == ACK) {
                reply.set(GDISmartProto.Smart.parseFrom(data, watch.extensionRegistry))
            } else {
                reply.setException(IOException("Phone answered status $status"))
            }
        }
        return reply
    }

    private fun sendDeviceInformation() {
        val name = watch.name.toByteArray(Charsets.UTF_8)
        val payload = ByteBuffer.allocate(15 + name.size).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(PROTOCOL_VERSION.toShort())
            .putShort(watch.productNumber.toShort())
            .putInt(watch.unitId.toInt())
            .putShort(watch.softwareVersion.toShort())
            .putShort(watch.maxPacketSize.toShort())
            .put((if (watch.dualBluetooth) 1 else 0).toByte())
            .put(name.size.toByte())
            .put(name)
            .array()
        request(MessageType.DEVICE_INFORMATION.id, payload) { status, data ->
            if (status == ACK && data.size >= 5) {
                hostName = String(data, 5, data[4].toInt() and 0xFF, Charsets.UTF_8)
            }
        }
    }

    private fun authenticate() {
        val keyPair = KeyPairGenerator.getInstance(ConnectionAuthHandler.KEY_ALGORITHM).generateKeyPair()
        val passkey = SecureRandom().nextInt(1_000_000)
        watch.passkey = passkey
        val watchPublic = keyPair.public.encoded
        request(MessageType.AUTH_NEGOTIATION.id, watchPublic) { status, data ->
            val keys = try {
                check(status == ACK && data.size == watchPublic.size + 16)
                val hostPublic = data.copyOf(watchPublic.size)
                SessionKeys.derive(SessionKeys.agree(keyPair.private, hostPublic), passkey, watchPublic, hostPublic)
                    .takeIf { MessageDigest.isEqual(it.confirm, data.copyOfRange(watchPublic.size, data.size)) }
            } catch (e: IllegalStateException) {
                null
            } catch (e: GeneralSecurityException) {
                null
            }
            if (keys == null) {
                // wrong passkey or refused: the watch drops the link (over GATT, the connection)
                if (watch.gfdi === this) watch.disconnect() else close()
            } else {
                encryptor = AesEncryptor(keys.key, keys.iv, keys.mac, sendDirection = 1)
                watch.bonded = true
                sendDeviceInformation()
            }
        }
    }

    private fun request(type: Int, payload: ByteArray, onResponse: (Int, ByteArray) -> Unit) {
        val sequence = nextSequence.getAndIncrement() and 0x7F
        pending[sequence] = onResponse
        send(type, sequence, payload)
    }

    private fun respond(requestType: Int, sequence: Int?, status: Int, data: ByteArray) {
        val payload = ByteArrayOutputStream().apply {
            write(requestType and 0xFF)
            write(requestType shr 8)
            write(status)
            write(data)
        }.toByteArray()
        send(MessageType.RESPONSE.id, sequence, payload)
    }

    private fun onFrame(frame: ByteArray) {
        val header = frame.uint16(2)
        val sequence = if (header and 0x8000 != 0) header shr 8 and 0x7F else null
        val type = if (sequence != null) 5000 + (header and 0xFF) else header
        val payload = frame.copyOfRange(4, frame.size - 2)
        if (type == MessageType.RESPONSE.id) {
            if (payload.size >= 3 && sequence != null) {
                pending.remove(sequence)?.invoke(payload[2].toInt() and 0xFF, payload.copyOfRange(3, payload.size))
            }
            return
        }
        val (status, reply) = when (type) {
            MessageType.CONFIGURATION.id -> ACK to configuration(payload)
            MessageType.FILE_TRANSFER_DATA.id -> ACK to watch.receiveFilePacket(payload)
            MessageType.PROTOBUF_REQUEST.id -> protobuf(payload)
            MessageType.NOTIFICATION.id -> ACK to notification(payload)
            else -> UNSUPPORTED to ByteArray(0)
        }
        respond(type, sequence, status, reply)
    }

    /** Answers with the capabilities the phone listed that the watch has too. */
    private fun configuration(payload: ByteArray): ByteArray {
        val buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN)
        val common = (0 until (buffer.short.toInt() and 0xFFFF)).map { buffer.int }.filter { it in watch.capabilities }
        return ByteBuffer.allocate(2 + 4 * common.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            putShort(common.size.toShort())
            common.forEach { putInt(it) }
        }.array()
    }

    private fun protobuf(payload: ByteArray): Pair<Int, ByteArray> {
        val request = try {
            GDISmartProto.Smart.parseFrom(payload, watch.extensionRegistry)
        } catch (e: InvalidProtocolBufferException) {
            return NACK to ByteArray(0)
        }
        val reply = watch.handleProtobuf(request) ?: return UNSUPPORTED to ByteArray(0)
        return ACK to reply.toByteArray()
    }

    /** Keeps the notification: state, event flags, category, category count, then the id (u32). */
    private fun notification(payload: ByteArray): ByteArray {
        val buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN)
        val bytes = IntArray(4) { buffer.get().toInt() and 0xFF }
        watch.notifications.add(Notification(NotificationState.values()[bytes[0]], bytes[1], bytes[2], bytes[3],
            buffer.int.toLong() and 0xFFFFFFFFL, null))
        return ByteArray(0)
    }

    private fun send(type: Int, sequence: Int?, payload: ByteArray) {
        val frame = ByteArray(payload.size + 6)
        frame.putUInt16(0, frame.size)
        if (sequence != null) {
            frame[2] = (type - 5000).toByte()
            frame[3] = (0x80 or sequence).toByte()
        } else {
            frame.putUInt16(2, type)
        }
        payload.copyInto(frame, 4)
        frame.putUInt16(frame.size - 2, crc(frame, frame.size - 2))
        val encoded = cobsEncode(encryptor.encrypt(frame))
        try {
            synchronized(output) {
                output.write(encoded)
                output.flush()
            }
        } catch (e: IOException) {
            close()
        }
    }

    /** The next frame that decodes, decrypts and has the right length and CRC; null at the end. */
    private fun readFrame(): ByteArray? {
        val encoded = ByteArrayOutputStream()
        while (true) {
            val value = input.read()
            if (value < 0) return null
            if (value != 0) {
                encoded.write(value)
                continue
            }
            if (encoded.size() == 0) continue
            val frame = try {
                encryptor.decrypt(cobsDecode(encoded.toByteArray()))
            } catch (e: GeneralSecurityException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
            encoded.reset()
            if (frame != null && frame.size >= 6 && frame.uint16(0) == frame.size &&
                crc(frame, frame.size - 2) == frame.uint16(frame.size - 2)
            ) {
                return frame
            }
        }
    }

    private companion object {
        const val PROTOCOL_VERSION = 1
        const val ACK = 0
        const val NACK = 1
        const val UNSUPPORTED = 2

        fun ByteArray.uint16(offset: Int) = (this[offset].toInt() and 0xFF) or (this[offset + 1].toInt() and 0xFF shl 8)

        fun ByteArray.putUInt16(offset: Int, value: Int) {
            this[offset] = value.toByte()
            this[offset + 1] = (value shr 8).toByte()
        }

        fun crc(bytes: ByteArray, length: Int) = (0 until length).fold(0) { crc, i -> Checksum.update(crc, bytes[i]) }

        fun cobsEncode(data: ByteArray): ByteArray {
            val out = ByteArrayOutputStream()
            out.write(0)
            val block = ByteArrayOutputStream()
            for (b in data) {
                if (b.toInt() == 0) {
                    out.write(block.size() + 1)
                    block.writeTo(out)
                    block.reset()
                    continue
                }
                block.write(b.toInt())
                if (block.size() == 254) {
                    out.write(0xFF)
                    block.writeTo(out)
                    block.reset()
                }
            }
            out.write(block.size() + 1)
            block.writeTo(out)
            out.write(0)
            return out.toByteArray()
        }

        fun cobsDecode(data: ByteArray): ByteArray {
            val out = ByteArrayOutputStream()
            var index = 0
            while (index < data.size) {
                val code = data[index++].toInt() and 0xFF
                require(code != 0 && index + code - 1 <= data.size)
                out.write(data, index, code - 1)
                index += code - 1
                if (code < 0xFF && index < data.size) out.write(0)
            }
            return out.toByteArray()
        }
    }
}

/*
 * Writes GFDI frames with MessageWriter into a byte array and reads them back with MessageReader,
 * checking header forms, COBS framing, response layout, encryption and CRC checks. write() runs a
 * suspending block against a fresh writer and returns everything it put on the wire. The fixed
 * key, iv and mac build matching AesEncryptor instances, with sendDirection 0 for the writer and 1
 * for the decrypting reader.
 */
package com.garmin.health

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: coroutines touch android.os.Build, which only its sandbox can load
@RunWith(RobolectricTestRunner::class)
class MessageFramesTest {
    private val key = ByteArray(16) { it.toByte() }
    private val iv = ByteArray(16) { (it * 3).toByte() }
    private val mac = ByteArray(32) { (it * 7).toByte() }

    private fun write(block: suspend (MessageWriter) -> Unit): ByteArray {
        val wire = ByteArrayOutputStream()
        runBlocking { block(MessageWriter(wire)) }
        return wire.toByteArray()
    }

    @Test
    fun requestsRoundTripWithShortAndLongHeader() {
        // 300 bytes, enough to need the long header form that the three-byte payload does not.
        val long = ByteArray(300) { (it % 7).toByte() }
        val wire = write {
            it.sendRequest(TransactionId(5), 5054, byteArrayOf(1, 0, 2))
            it.sendRequest(TransactionId(null), 5024, long)
        }
        // COBS leaves no zero inside a frame: only the two delimiters of each frame
        assertEquals(4, wire.count { it.toInt() == 0 })

        val reader = MessageReader(ByteArrayInputStream(wire))
        val first = reader.read()!!
        assertEquals(5054, first.messageType)
        assertEquals(5, first.transactionId.sequenceNumber())
        assertArrayEquals(byteArrayOf(1, 0, 2), first.payload)
        val second = reader.read()!!
        assertEquals(5024, second.messageType)
        assertNull(second.transactionId.sequenceNumber())
        assertArrayEquals(long, second.payload)
        // At the end of the stream read returns null instead of throwing.
        assertNull(reader.read())
    }

    @Test
    fun responsesCarryRequestTypeAndStatusAndOnly5111StaysUnencrypted() {
        val wire = write {
            it.setEncryptor(AesEncryptor(key, iv, mac, sendDirection = 0))
            // An encryptor is set, yet only the type 5111 response goes out in clear; the 5060 one
            // is encrypted.
            it.sendResponse(TransactionId(1), 5111, ResponseStatus.ACK, byteArrayOf(9))
            it.sendResponse(TransactionId(2), 5060, ResponseStatus.NACK, byteArrayOf(8))
        }

        // without the keys only the 5111 response can be read
        val plain = MessageReader(ByteArrayInputStream(wire))
        val auth = plain.read()!!
        assertEquals(5000, auth.messageType)
        // A response goes out as type 5000 with the request type first, little-endian: 5111 is
        // 0x13F7, giving F7 13, then status 0 for ACK and the data byte 9.
        assertArrayEquals(byteArrayOf(0xF7.toByte(), 0x13, 0, 9), auth.payload)
        // Without the keys the encrypted frame does not read as a valid frame, so the plain reader
        // reaches the end.
        assertNull(plain.read())

        // with them the encrypted one decrypts to a frame whose CRC holds
        val decrypting = MessageReader(ByteArrayInputStream(wire)).apply { setDecryptor(AesEncryptor(key, iv, mac, sendDirection = 1)) }
        val other = decrypting.read()!!
        assertEquals(2, other.transactionId.sequenceNumber())
        // 5060 is 0x13C4, giving C4 13, then status 1 for NACK and the data byte 8.
        assertArrayEquals(byteArrayOf(0xC4.toByte(), 0x13, 1, 8), other.payload)
    }

    @Test
    fun framesWithWrongCrcAreSkipped() {
        val first = write { it.sendRequest(TransactionId(1), 5050, byteArrayOf(1, 2, 3)) }
        val second = write { it.sendRequest(TransactionId(2), 5050, byteArrayOf(4)) }
        // Changes the byte two places before the trailing delimiter so the first frame fails its
        // CRC check.
        val wrongCrc = first.copyOf().also { it[it.size - 3] = (it[it.size - 3] + 1).toByte() }

        val reader = MessageReader(ByteArrayInputStream(wrongCrc + second))
        // The bad frame is dropped without an error and the reader goes on to the next one.
        assertArrayEquals(byteArrayOf(4), reader.read()!!.payload)
        assertNull(reader.read())
    }
}

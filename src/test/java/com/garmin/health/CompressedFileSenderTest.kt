/*
 * Tests the compressed file sender against the in-process fake watch, which inflates what it
 * receives, and against a stub messenger that only acknowledges. Each test instance connects a
 * fresh Watch in its field initialisers, and stop ends that connection after each test. Failures
 * are expected as FailureReason exceptions carrying an error code.
 */
package com.garmin.health

import java.io.ByteArrayInputStream
import java.util.Random
import java.util.function.IntConsumer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import watch.Watch

@RunWith(RobolectricTestRunner::class)
class CompressedFileSenderTest {
    private val watch = Watch()
    private val device = runBlocking {
        val (input, output) = watch.streams()
        // requiresAuth answers false, so any passkey request is unexpected and fails the test.
        GfdiDevice2.connect(input, output, watch.macAddress, HostConfiguration("phone", 1, object : ConnectionHandle {
            override fun requiresAuth(connectionId: String) = false
            override fun requestPasskey(connectionId: String, onPasskey: IntConsumer) = fail()
        }))
    }
    private val messenger = device.findHandler(DefaultProfile::class)!!.messenger!!

    // incompressible, so the deflated file spans several batches and packets
    private val file = ByteArray(20000).also { Random(1).nextBytes(it) }

    private fun sender(data: ByteArray) =
        CompressedFileSender(messenger, FileDataSource(ByteArrayInputStream(data), data.size), 15, bufferSize = 4096)

    /**
     * fail throws an AssertionError, which the catch for FailureReason does not take, so a
     * transfer that finishes normally still fails the test.
     */
    private fun assertFails(code: FailureReason.ErrorCode, send: suspend () -> Unit) {
        try {
            runBlocking { send() }
            fail("transfer did not fail")
        } catch (e: FailureReason) {
            assertEquals(code, e.errorCode)
        }
    }

    @After
    fun stop() = device.stop()

    @Test
    fun watchInflatesTheFileBack() {
        val sender = sender(file)
        val result = runBlocking { sender.sendCompressedData(0, 0, false, null) }

        // A successful send returns no failure, the CRC of the whole file and false, and the watch
        // holds exactly one upload equal to the original bytes.
        assertEquals(Triple(null, file.crc(0, file.size), false), result)
        assertArrayEquals(file, watch.uploads.single())
        assertEquals(true, sender.bytesSent > file.size)
    }

    @Test
    fun nextCounterStatusWrapsAfter255() {
        // status 4 carries the next expected counter, which follows 255 with 0
        val counters = mutableListOf<Int>()
        val device = object : GfdiMessenger {
            // Packets carry at most 16 bytes, so the deflated 20000 bytes need far more than the
            // 257 packets the check below reads.
            override val maxPayloadSize = 16
            override suspend fun sendMessage(messageType: Int, payload: ByteArray): ByteArray {
                // Masking with 0xFF reads the counter byte as 0..255, so a wrap shows as 255 then
                // 0 rather than -1 then 0.
                counters.add(payload[0].toInt() and 0xFF)
                // Adding 1 to the byte -1 that carries 255 gives 0, so the reply names the wrapped
                // counter as the next one.
                return byteArrayOf(payload[0], 4, (payload[0] + 1).toByte())
            }
            override fun registerHandler(messageType: Int, handler: MessageHandler) = fail()
            override fun unregisterHandler(messageType: Int, handler: MessageHandler) = fail()
            override fun sendResponse(message: Message, status: ResponseStatus, payload: ByteArray) = fail()
        }
        runBlocking { CompressedFileSender(device, FileDataSource(ByteArrayInputStream(file), file.size), 15).sendCompressedData(0, 0, false, null) }
        assertEquals(listOf(255, 0), counters.subList(255, 257))
    }

    @Test
    fun wrongCounterAndCrcStatusFailTheTransfer() {
        runBlocking { sender(file).sendCompressedData(0, 0, false, null) }
        // appending continues the watch's packet count, which a fresh sender does not know
        assertFails(FailureReason.ErrorCode.UNEXPECTED_PACKET_COUNTER) {
            sender(byteArrayOf(1, 2, 3)).sendCompressedData(0, file.crc(0, file.size), true, null)
        }
        // a wrong starting CRC makes the watch answer INCORRECT_CRC at the first batch end
        assertFails(FailureReason.ErrorCode.CRC_MISMATCH) {
            sender(file).sendCompressedData(0, 0x1234, false, null)
        }
        // The two failed transfers leave no upload behind; only the first, successful one is kept.
        assertEquals(1, watch.uploads.size)
    }
}

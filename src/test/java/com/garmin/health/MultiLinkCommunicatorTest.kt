package com.garmin.health

import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import watch.Watch

@RunWith(RobolectricTestRunner::class)
class MultiLinkCommunicatorTest {
    private val watch = Watch()
    private val communicator = MultiLinkCommunicator(watch.connectGatt(RuntimeEnvironment.getApplication()), 2000)
    private val service = MultiLinkService(7)
    private val data = LinkedBlockingQueue<ByteArray>()
    private val callback = object : MultiLinkCommunicator.Callback {
        override fun onServiceRegistered(service: MultiLinkService) {}
        override fun onServiceData(service: MultiLinkService, payload: ByteArray) {
            data.add(payload)
        }
    }

    private fun cause(future: java.util.concurrent.Future<*>): Throwable =
        try {
            future.get()
            throw AssertionError("no failure")
        } catch (e: ExecutionException) {
            e.cause!!
        }

    @Test
    fun discoversRegistersSendsReceivesAndUnregisters() {
        watch.multiLink.offer(7)
        assertEquals(listOf(service), communicator.discoverServices(null).get().services)

        val handle = communicator.registerService(service, callback, false).get().info.handle
        assertEquals(watch.multiLink.handleOf(7), handle)

        val large = ByteArray(600) { it.toByte() }
        communicator.sendPayload(service, byteArrayOf(1, 2, 3)).get()
        communicator.sendPayloadSync(service, large, 0)
        val received = watch.multiLink.received(7)
        assertArrayEquals(byteArrayOf(1, 2, 3), received[0])
        assertArrayEquals(large, received.drop(1).reduce { a, b -> a + b })
        assertTrue(received.drop(1).all { it.size <= watch.mtu - 4 })

        watch.multiLink.send(7, byteArrayOf(9, 8))
        // a handle byte with the handle in bits 4-6 reaches the same service
        watch.multiLink.sendPacket(0x80 or (handle and 0x07 shl 4) or 0x05, byteArrayOf(4))
        assertArrayEquals(byteArrayOf(9, 8), data.poll())
        assertArrayEquals(byteArrayOf(4), data.poll())

        communicator.unregister(service).get()
        assertNull(watch.multiLink.handleOf(7))
        assertTrue(cause(communicator.sendPayload(service, byteArrayOf(1))) is IOException)

        communicator.register(service, callback).get()
        communicator.close()
        watch.multiLink.send(7, byteArrayOf(5))
        assertNull(data.poll())
    }

    @Test
    fun errorsTheCodeNames() {
        assertEquals("No supported services.", cause(communicator.discoverServices(null)).message)

        watch.multiLink.offer(7)
        communicator.discoverServices(null).get()
        val unknown = cause(communicator.register(MultiLinkService(8), callback))
        assertEquals("Register returned a bad status: UNKNOWN_SERVICE", unknown.message)
        try {
            communicator.sendPayload(service, ByteArray(0))
            fail("empty payload sent")
        } catch (e: IllegalArgumentException) {
            assertEquals("payload is invalid", e.message)
        }
        try {
            communicator.sendPayloadSync(service, byteArrayOf(1), 0)
            fail("unregistered service sent")
        } catch (e: IOException) {
            assertEquals("Service [$service] not registered", e.message)
        }
    }
}

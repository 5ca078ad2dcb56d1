/*
 * Drives MultiLinkCommunicator over a GATT connection to an in-process Watch whose multiLink side
 * offers, registers and exchanges data for numbered services. Tests wait on the futures from
 * discovery, registration and sends with get(), and cause() unwraps the ExecutionException so its
 * type and message can be checked. The callback records registrations and queues incoming
 * payloads. A service must be registered before sendPayloadSync accepts data for it.
 */
package com.garmin.health

import android.bluetooth.BluetoothGattCharacteristic
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.AppenderBase
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CountDownLatch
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
import org.slf4j.LoggerFactory
import watch.Watch

@RunWith(RobolectricTestRunner::class)
class MultiLinkCommunicatorTest {
    private val watch = Watch()
    private val communicator = MultiLinkCommunicator(watch.connectGatt(RuntimeEnvironment.getApplication()), 2000)
    private val service = MultiLinkService(7)
    private val data = LinkedBlockingQueue<ByteArray>()
    private val registered = mutableListOf<MultiLinkService>()
    private val callback = object : MultiLinkCommunicator.Callback {
        override fun onServiceRegistered(service: MultiLinkService) {
            registered.add(service)
        }
        override fun onServiceData(service: MultiLinkService, payload: ByteArray) {
            data.add(payload)
        }
    }

    /**
     * Fails the test if the future succeeds; otherwise returns the exception the task failed with.
     */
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
        watch.multiLink.offer(9)
        // Discovery lists the services the watch offered, in the order they were offered.
        assertEquals(listOf(service, MultiLinkService(9)), communicator.discoverServices(null).get().services)

        // This call with true and the plain register call below both end in onServiceRegistered,
        // as the registered list shows.
        val handle = communicator.registerService(service, callback, true).get().info.handle
        // The handle the communicator got matches the one the watch assigned to service 7.
        assertEquals(watch.multiLink.handleOf(7), handle)
        communicator.register(MultiLinkService(9), callback).get()
        assertEquals(listOf(service, MultiLinkService(9)), registered)

        val large = ByteArray(600) { it.toByte() }
        communicator.sendPayload(service, byteArrayOf(1, 2, 3)).get()
        // The 600 bytes are split into packets no larger than the MTU minus 4; joining every
        // packet after the first small send gives the payload back.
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
        // After unregistering, the watch holds no handle for 7, and a send to it fails through its
        // future with IOException.
        assertTrue(cause(communicator.sendPayload(service, byteArrayOf(1))) is IOException)

        communicator.register(service, callback).get()
        // close() stops delivery, so nothing the watch sends afterwards is queued.
        communicator.close()
        watch.multiLink.send(7, byteArrayOf(5))
        assertNull(data.poll())
    }

    @Test
    fun errorsTheCodeNames() {
        // With nothing offered, discovery fails instead of returning an empty list.
        assertEquals("No supported services.", cause(communicator.discoverServices(null)).message)

        watch.multiLink.offer(7)
        communicator.discoverServices(null).get()
        // Service 8 was never offered, so the watch answers UNKNOWN_SERVICE and the callback hears
        // of no registration.
        val unknown = cause(communicator.register(MultiLinkService(8), callback))
        assertEquals("Register returned a bad status: UNKNOWN_SERVICE", unknown.message)
        assertTrue(registered.isEmpty())
        try {
            // An empty payload is rejected with IllegalArgumentException thrown at the call
            // itself, before any future exists, even though the service is not registered.
            communicator.sendPayload(service, ByteArray(0))
            fail("empty payload sent")
        } catch (e: IllegalArgumentException) {
            assertEquals("payload is invalid", e.message)
        }
        try {
            // The synchronous send checks registration and throws IOException directly.
            communicator.sendPayloadSync(service, byteArrayOf(1), 0)
            fail("unregistered service sent")
        } catch (e: IOException) {
            assertEquals("Service [$service] not registered", e.message)
        }
    }

    @Test
    fun discoveryCompletesOnAnotherThreadOnlyAfterTheChannelsAreSetUp() {
        // a write the watch holds keeps the GATT queue busy, so discovery finishes on the writer's thread
        val slow = UUID.randomUUID()
        val writing = CountDownLatch(1)
        val release = CountDownLatch(1)
        // A separate Watch with an extra writable characteristic whose write blocks until release
        // opens.
        val watch = Watch()
        watch.addService(Watch.service(slow, Watch.characteristic(slow, BluetoothGattCharacteristic.PROPERTY_WRITE)))
        watch.onWrite(slow) { writing.countDown(); release.await() }
        watch.multiLink.offer(7)
        val gatt = watch.connectGatt(RuntimeEnvironment.getApplication())
        val communicator = MultiLinkCommunicator(gatt, 2000)
        // the set-up after discovery lingers on its log line
        val root = LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
        val lingering = object : AppenderBase<ILoggingEvent>() {
            override fun append(event: ILoggingEvent) {
                // Sleeping on this log line delays the set-up after discovery, so a discovery
                // future that completed too early would let register or send run before the
                // channels exist.
                if (event.message.startsWith("Multi-Link registered")) Thread.sleep(300)
            }
        }
        lingering.start()
        root.addAppender(lingering)
        try {
            // The write runs on its own thread and is held on the watch until release is counted
            // down.
            Thread { gatt.write(slow, slow, byteArrayOf(1)) }.start()
            writing.await()
            // Requested while the write occupies the GATT queue, so discovery cannot finish on
            // this thread.
            val discovered = communicator.discoverServices(null)
            release.countDown()
            discovered.get()
            communicator.registerService(service, callback, false).get()
            communicator.sendPayload(service, byteArrayOf(1)).get()
            assertArrayEquals(byteArrayOf(1), watch.multiLink.received(7)[0])
        } finally {
            // The appender sits on the shared root logger, so it is removed even when the test
            // fails.
            root.detachAppender(lingering)
        }
    }
}

/*
 * Runs the Gdi singleton's full connect path against a Watch installed into the Robolectric
 * application and checks the events it publishes through EventManager. The listener feeds a queue
 * that nextEvent reads in arrival order, so the assertions follow the event sequence. setUp gives
 * the singleton a host configuration that never asks for authentication. tearDown removes the
 * listener so that later tests do not feed this queue.
 */
package com.garmin.health

import com.garmin.android.deviceinterface.EventManager
import com.garmin.android.deviceinterface.Gdi
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.function.IntConsumer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import watch.Watch

@RunWith(RobolectricTestRunner::class)
class GfdiServiceSubscriberTest {
    private val gdi = Gdi.getInstance(RuntimeEnvironment.getApplication())
    private val watch = Watch()
    private val events = LinkedBlockingQueue<Event>()
    private val listener = EventListener { events.add(it) }

    @Before
    fun setUp() {
        watch.install(RuntimeEnvironment.getApplication())
        gdi.hostConfiguration = HostConfiguration("phone", 1, object : ConnectionHandle {
            override fun requiresAuth(connectionId: String) = false
            override fun requestPasskey(connectionId: String, onPasskey: IntConsumer) {}
        })
        EventManager.addListener(listener)
    }

    @After
    fun tearDown() = EventManager.removeListener(listener)

    /**
     * Waits up to 10 seconds for the next event; on timeout poll returns null and the !! fails the
     * test.
     */
    private fun nextEvent() = events.poll(10, TimeUnit.SECONDS)!!

    @Test
    fun connectsAttachesAndClosesWhenTheWatchDropsTheLink() {
        // the first subscription is refused until the link is bonded; the retry succeeds
        watch.bleBonded = false
        gdi.connect(watch.macAddress).get()

        assertEquals(Event.Type.BONDED, nextEvent().type)
        val profile = nextEvent()
        assertEquals(Event.Type.PROFILE_RECEIVED, profile.type)
        assertEquals(watch.unitId, profile.profile!!.unitId)
        val device = gdi.deviceRegistry.getDevice(watch.macAddress)!!
        assertNotNull(device.protobuf)

        // Dropping the link from the watch side must publish DISCONNECTED, remove the device from
        // the registry and clear its connection.
        watch.disconnect()
        assertEquals(Event.Type.DISCONNECTED, nextEvent().type)
        assertNull(gdi.deviceRegistry.getDevice(watch.macAddress))
        assertNull(device.connection)
    }

    @Test
    fun refusedNotificationsReportSubscribeFailed() {
        watch.bleBonded = false
        // Bonding is also refused, so the first event is SUBSCRIBE_FAILED and its message carries
        // the status the watch returned.
        watch.bleBondingAllowed = false
        gdi.connect(watch.macAddress).get()

        val failed = nextEvent()
        assertEquals(Event.Type.SUBSCRIBE_FAILED, failed.type)
        assertTrue(failed.message!!.contains("status 5"))
    }
}

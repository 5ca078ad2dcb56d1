/*
 * Drives GfdiDevice2.connect against an in-process Watch over its stream pair and checks what the
 * handshake produces: device info, attached profiles, capability exchange, authentication and
 * shutdown. host() builds a HostConfiguration whose ConnectionHandle (Handle) enters passkeys from
 * the watch. Its one profile is a Recorder that keeps the attach, detach and protobuf calls it
 * gets. Each test sets the shared watch field, for example bonded, before calling connect(),
 * because the handshake reads that state.
 */
package com.garmin.health

import java.util.function.IntConsumer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import watch.BytePipe
import watch.Watch
import com.garmin.proto.generated.GDIDeviceStatus
import com.garmin.proto.generated.GDIDeviceStatusExtension

@RunWith(RobolectricTestRunner::class)
class GfdiDevice2Test {
    /**
     * Capability 99 is offered only by the watch, so it drops out of the negotiated set checked in
     * the first test.
     */
    private val watch = Watch().apply { capabilities.addAll(listOf(3, 22, 99)) }

    /** Requires auth when told to, and enters the passkey the watch shows (plus [passkeyError]). */
    private class Handle(private val watch: Watch, private val auth: Boolean, private val passkeyError: Int = 0) : ConnectionHandle {
        override fun requiresAuth(connectionId: String) = auth
        override fun requestPasskey(connectionId: String, onPasskey: IntConsumer) = onPasskey.accept(watch.passkey + passkeyError)
    }

    /**
     * Stands in for a profile: it stores what GfdiDevice2 hands it so tests can check attach,
     * detach and protobuf wiring, and it declares support for message type 22 only.
     */
    private class Recorder : DeviceSessionHandler, ProtobufAware {
        var attached: DeviceInfo? = null
        var detached: String? = null
        var protobuf: ProtobufHandler? = null
        override fun attachProtobuf(handler: ProtobufHandler, extensionRegistry: com.google.protobuf.ExtensionRegistryLite) { protobuf = handler }
        override fun attach(deviceInfo: DeviceInfo, messenger: GfdiMessenger) { attached = deviceInfo }
        override fun detach(connectionId: String) { detached = connectionId }
        override fun supportedMessageTypes() = setOf(22)
    }

    /**
     * The recorder is a parameter so a test can keep a reference to the same instance the profile
     * factory returns.
     */
    private fun host(auth: Boolean, passkeyError: Int = 0, recorder: Recorder = Recorder()) =
        HostConfiguration("phone", 7, Handle(watch, auth, passkeyError)).apply {
            addCapabilityIds(listOf(3, 4))
            addProfile { recorder }
        }

    private fun connect(host: DeviceInfoProvider): GfdiDevice2 = runBlocking {
        val (input, output) = watch.streams()
        GfdiDevice2.connect(input, output, watch.macAddress, host)
    }

    @Test
    fun connectsToBondedWatchAndStops() {
        val recorder = Recorder()
        val device = connect(host(auth = false, recorder = recorder))

        assertEquals(watch.unitId, device.deviceInfo.unitId)
        assertEquals(watch.name, device.deviceInfo.deviceName)
        assertEquals(watch.productNumber, device.deviceInfo.productNumber)
        assertEquals(device.deviceInfo, recorder.attached)
        val profile = device.findHandler(DefaultProfile::class)!!
        assertNull(profile.authKey)
        assertNotNull(recorder.protobuf)
        // the watch answers the capabilities both sides have: host ids and the protobuf-aware profile's
        val capabilities = runBlocking { device.findHandler(SupportedMessagesHandler::class.java)!!.deviceCapabilities.await() }
        // Watch 3, 22, 99 against host 3, 4 plus profile 22: only 3 and 22 appear on both sides.
        assertEquals(setOf(3, 22), capabilities)
        // the host's answer to the device information names it
        repeat(100) { if (watch.gfdi!!.hostName == null) Thread.sleep(20) }
        assertEquals("phone", watch.gfdi!!.hostName)
        assertNull(device.findHandler(DualBluetoothHandler::class))

        // Taken before stop, because stop clears the profile's messenger, as asserted below.
        val messenger = profile.messenger!!
        device.stop()
        assertEquals(watch.macAddress, recorder.detached)
        assertNull(profile.messenger)
        try {
            // A send on the kept messenger after stop must fail with TransactionError instead of
            // reaching the watch.
            runBlocking { messenger.sendMessage(MessageTypes2.MessageType.CONFIGURATION.id, ByteArray(2)) }
            fail("stopped connection still sends")
        } catch (e: TransactionError) {
            // expected
        }
    }

    @Test
    fun unbondedWatchAuthenticatesAndLinkIsEncrypted() {
        // Bonding is cleared before connect so the handshake has to go through passkey
        // authentication.
        watch.bonded = false
        // The watch answers device-status protobuf requests with a battery status response and
        // returns null for everything else.
        watch.addProtobufHandler { request ->
            if (request.hasExtension(GDIDeviceStatusExtension.deviceStatusService)) {
                SmartEnvelopeMapper.wrapInSmart(GDIDeviceStatus.RemoteDeviceBatteryStatusResponse.newBuilder())
            } else {
                null
            }
        }
        val device = connect(host(auth = true))

        assertTrue(watch.bonded)
        assertNotNull(device.findHandler(DefaultProfile::class)!!.authKey)
        val protobuf = device.findHandler(DefaultProfile::class)!!.protobuf!!
        // The request goes through the default profile's protobuf handler over the authenticated
        // link, and get() blocks for the watch's reply.
        val reply = protobuf.sendRequest(SmartEnvelopeMapper.wrapInSmart(GDIDeviceStatus.RemoteDeviceBatteryStatusRequest.newBuilder())!!).get()
        assertTrue(SmartEnvelopeMapper.unwrapSmart(reply) is GDIDeviceStatus.RemoteDeviceBatteryStatusResponse)
        device.stop()
    }

    @Test
    fun authenticationFailures() {
        watch.bonded = false
        try {
            // The entered passkey is off by one from the one the watch shows, so connect fails
            // with a GfdiException that is not GarminAuthStartedException.
            connect(host(auth = true, passkeyError = 1))
            fail("wrong passkey connected")
        } catch (e: GfdiException) {
            assertTrue(e !is GarminAuthStartedException)
        }
        try {
            // The watch is still unbonded, but this handle reports that no auth is needed, so
            // connect throws GarminAuthStartedException.
            connect(host(auth = false))
            fail("bonded host accepted authentication")
        } catch (e: GarminAuthStartedException) {
            // expected
        }
    }

    @Test
    fun silentWatchEndsInGfdiException() {
        // Nothing is ever written to toPhone, and the phone's output goes to a pipe nobody reads,
        // so the watch never sends a message.
        val toPhone = BytePipe()
        try {
            runBlocking { GfdiDevice2.connect(toPhone.input, BytePipe().output, watch.macAddress, host(auth = false)) }
            fail("silent watch connected")
        } catch (e: GfdiException) {
            assertEquals("Device failed to start sending messages", e.message)
        }
    }
}
